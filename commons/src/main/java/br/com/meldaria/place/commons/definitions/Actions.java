package br.com.meldaria.place.commons.definitions;

/**
 * Ações possíveis do sistema sobre um objeto do banco de dados.
 *
 */
public enum Actions {
	/**
	 * Define que qualquer ação pode ser tomada sobre o objeto.
	 */
	ALL,
	/**
	 * Define a ação de criação sobre o objeto.
	 */
	CREATE,
	/**
	 * Define a ação de leitura sobre o objeto.
	 */
	READ,
	/**
	 * Define a ação de atualização sobre o objeto.
	 */
	UPDATE,
	/**
	 * Define a ação de remoção sobre o objeto.
	 */
	DELETE,
	/**
	 * Define a ação de execucação sobre o objeto.
	 */
	EXECUTE

}
