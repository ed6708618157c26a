package br.com.meldaria.place.commons.definitions;

/**
 * Lista de objetos. Representa o objeto no banco de dados que será utilizado.
 *
 */
public enum Resources {
	/**
	 * Define que o objeto possa ser utilizado em qualquer recurso.
	 */
	ALL,
	/**
	 * Recuro menu do sistema
	 */
	MENU,
	/**
	 * Recurso serviço http
	 */
	HTTPSERVICE

}
