package br.com.meldaria.place.portalcliente.db;

import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

/**
 * Data source of the customer portal (MariaDB, by default the database of the authentication).
 * The system properties place.db.url, place.db.user and place.db.password replace the defaults.
 */
@Component
public class DataSourcePortalCliente extends DriverManagerDataSource {

	public DataSourcePortalCliente() {
		super(System.getProperty("place.db.url", "jdbc:mariadb://localhost:3306/place"),
				System.getProperty("place.db.user", "place"),
				System.getProperty("place.db.password", "place"));
		setDriverClassName("org.mariadb.jdbc.Driver");
	}
}
