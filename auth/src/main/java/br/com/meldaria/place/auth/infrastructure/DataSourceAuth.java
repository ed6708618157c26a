package br.com.meldaria.place.auth.infrastructure;

import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

/**
 * Data source of the authentication tables (MariaDB). The system properties place.db.url,
 * place.db.user and place.db.password replace the defaults of this machine.
 */
@Component
public class DataSourceAuth extends DriverManagerDataSource {

	public DataSourceAuth() {
		super(System.getProperty("place.db.url", "jdbc:mariadb://localhost:3306/place"),
				System.getProperty("place.db.user", "place"),
				System.getProperty("place.db.password", "place"));
		setDriverClassName("org.mariadb.jdbc.Driver");
	}
}
