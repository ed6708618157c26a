package br.com.meldaria.place.commons.utils;

/**
 * Utilitários de texto.
 *
 */
public class StringUtils {

	/**
	 * @return true, se o texto não é nulo nem vazio
	 */
	public static boolean isNotEmpty(String value) {
		return value != null && !value.isEmpty();
	}
}
