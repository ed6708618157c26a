package br.com.meldaria.place.commons.daointerfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * Objeto genérico devolvido pelos DAOs: valores por nome.
 *
 */
public class GenericObject {

	private Map<String, Object> values = new HashMap<String, Object>();

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	/**
	 * @return o valor como texto, ou null se não houver
	 */
	public String getValueAsString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}
}
