package br.com.meldaria.place.commons.infrastructure;

import br.com.meldaria.place.commons.authz.Role;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

import org.jdom2.Element;

/**
 * Classe que deve ser herdada por qualquer serviço que receba uma requisição XML
 *
 */
public abstract class XMLService {

  /**
   * Seta as permissões necessárias para o serviço.
   * @param permissions
   */
	abstract public void setPermission(List<Role> permissions);
  
  /**
   * Método que deve ser implementado para execução da funcionalidade do serviço.
   * @param requestBody
   * @param queryParams
   * @return XML de resposta
   */
  abstract public Element doPost(Element requestBody, MultivaluedMap<String, String> queryParams);
}
