package br.com.meldaria.place.commons.infrastructure;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Adapter para o gerenciador de transações
 *
 */
public class TransactionManagerAdapter extends DataSourceTransactionManager{

	/**
	 * Construtor. Seta o dataSource utilizado.
	 * @param dataSource
	 */
	public TransactionManagerAdapter(DriverManagerDataSource dataSource) {
		// Spring transactions cover JdbcTemplate work only when both use this same data source
		// instance.
		this.setDataSource(dataSource);
	}

}
