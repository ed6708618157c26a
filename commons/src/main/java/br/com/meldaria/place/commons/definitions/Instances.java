package br.com.meldaria.place.commons.definitions;

/**
 * Lista de instancias. Representa a intância sobre o objeto no banco de dados.
 *
 */
public enum Instances {
	/**
	 * Define que a ação selecionada pode ser tomada em qualquer instância.
	 */
	ALL,
	/**
	 * Define a instância priorizada do TesteService
	 */
	TESTESERVICE,
	/**
	 * Instâncias dos serviços do Portal do Cliente (módulo PORCLI)
	 */
	BUSCACONTATOSPARCEIROSERVICE,
	BUSCAEMPRESASLICENCIADASSERVICE,
	BUSCAINFOSCONTATOSERVICE,
	BUSCAINFOSPARCEIROSERVICE,
	BUSCAPERFILCONTATOSERVICE,
	BUSCASOLICITACOESCNPJSERVICE,
	BUSCATITULOSPARCEIROSERVICE,
	CHAVEBOLETOSERVICE,
	RENEGOCIABOLETOVENCIDOSERVICE,
	SOLICITAALTERACAOINFOCADASTRALSERVICE,
	SOLICITACAOCNPJSLICENCIADOSSERVICE,
	SOLICITACAOCONTATOSAUTORIZADOSSERVICE

}
