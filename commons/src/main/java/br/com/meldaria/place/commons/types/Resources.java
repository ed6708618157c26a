package br.com.meldaria.place.commons.types;

/**
 * Sistemas externos com os quais um serviço trabalha.
 *
 */
public enum Resources {
	/**
	 * ERP da empresa (Meldaria-W)
	 */
	SKW

}
