/*
 * Builds the transaction manager base class on the DataSourceAuth data source and registers it as
 * bean TransactionManagerAuth, the name that the TransactionalAuth annotation selects.
 */
package br.com.meldaria.place.auth.infrastructure;

import br.com.meldaria.place.commons.infrastructure.TransactionManagerAdapter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class used to abstract the transactions of BD
 */
@Component("TransactionManagerAuth")
public class TransactionManager extends TransactionManagerAdapter {

    @Autowired
    public TransactionManager(DataSourceAuth dataSource) {
        super(dataSource);
    }

}
