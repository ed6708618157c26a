/*
 * Builds the shared template base class on the DataSourceAuth data source and registers it as bean
 * ConnectionTemplateAuth, which JdbcUsuarioDao reaches through the static getTemplate.
 */
package br.com.meldaria.place.auth.infrastructure;

import br.com.meldaria.place.commons.infrastructure.ConnectionTemplateFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class used to abstract the connection to BD
 */
@Component("ConnectionTemplateAuth")
public class ConnectionTemplate extends ConnectionTemplateFactory {

    @Autowired
    public ConnectionTemplate(DataSourceAuth dataSource) {
        super(dataSource);
    }

}
