package br.com.meldaria.place.commons.infrastructure;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

/**
 * Classe factory de template de conexões de banco de dados.
 *
 */
@Component("ConnectionTemplateFactory")
public class ConnectionTemplateFactory {
  /**
   * Instancia de template de conexão a banco de dados.
   */
  private static JdbcTemplate template;

  public ConnectionTemplateFactory() {

  }

  public ConnectionTemplateFactory(DriverManagerDataSource dataSource) {
    // The template is static, so only the first data source passed here is used. Later ones are
    // ignored.
    if (template == null) {

      template = new JdbcTemplate(dataSource);
    }
  }

  /**
   * Returns null until the data-source constructor has run once.
   */
  public static JdbcTemplate getTemplate() {
    return template;
  }
}
