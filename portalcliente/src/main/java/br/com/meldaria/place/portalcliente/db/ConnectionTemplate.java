/*
 * Registers the portal client connection template as a Spring bean named
 * ConnectionTemplatePortalCliente, built by the shared factory over DataSourcePortalCliente.
 */
package br.com.meldaria.place.portalcliente.db;

import br.com.meldaria.place.commons.infrastructure.ConnectionTemplateFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("ConnectionTemplatePortalCliente")
public class ConnectionTemplate extends ConnectionTemplateFactory {
	
	@Autowired
	public ConnectionTemplate(DataSourcePortalCliente dataSource) {
		super(dataSource);
	}

}
