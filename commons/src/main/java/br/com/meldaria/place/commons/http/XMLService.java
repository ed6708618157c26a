package br.com.meldaria.place.commons.http;

import br.com.meldaria.place.commons.types.Resources;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Element;

/**
 * Classe que deve ser herdada por qualquer serviço que receba uma requisição XML
 *
 */
public abstract class XMLService {

	/**
	 * Contextos de requisição autorizados para o serviço.
	 */
	protected List<String> authorizedRequestContext = new ArrayList<String>();

	/**
	 * Sistema com o qual o serviço trabalha.
	 */
	protected Resources moduleContext;

	/**
	 * Método que deve ser implementado para execução da funcionalidade do serviço.
	 * @param request
	 * @param response
	 * @param requestBody
	 * @param params parâmetros da query string da requisição
	 * @return XML de resposta
	 */
	public abstract Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params);
}
