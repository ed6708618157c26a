/*
 * Registers a Spring bean named TransactionManagerPortalCliente, the shared transaction manager
 * adapter bound to DataSourcePortalCliente, which TransactionalPortalCliente refers to by that
 * name.
 */
package br.com.meldaria.place.portalcliente.db;

import br.com.meldaria.place.commons.infrastructure.TransactionManagerAdapter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("TransactionManagerPortalCliente")
public class TransactionManager extends TransactionManagerAdapter {
	
	@Autowired
	public TransactionManager(DataSourcePortalCliente dataSource) {
		super(dataSource);
	}

}
