package br.com.meldaria.place.core;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import br.com.meldaria.place.auth.infrastructure.ConnectionTemplate;

import java.io.StringReader;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import stubs.skw.SkwStandIn;

/**
 * The application's own configuration and security filter chain under MockMvc, against the
 * MariaDB database of scripts/mariadb.sh and the ERP stand-in (stubs/) with the tests' data,
 * started on a free port before the application's context, which skw.url points at it.
 */
@SpringJUnitWebConfig(WebConfig.class)
abstract class WebTestSupport {

	static {
		try {
			// Port 0 lets the system pick a free port, which getPort reads back for skw.url.
			SkwStandIn erp = SkwStandIn.start(0, "src/test/resources/erp-teste.sql");
			System.setProperty("skw.url", "http://localhost:" + erp.getPort() + "/mge");
		} catch (Exception e) {
			// Rethrowing as ExceptionInInitializerError makes class loading fail, so the tests
			// stop instead of running with skw.url unset.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Autowired
	private WebApplicationContext context;

	protected MockMvc mvc;

	@BeforeEach
	void montaMockMvc() {
		// springSecurity() puts the filter chain in front of the controllers; without it, form
		// login and the redirects to /login would not happen.
		mvc = MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build();
	}

	/**
	 * (Re)creates a Place user in its own group, with the given HTTPSERVICE instance permission.
	 */
	protected static void usuario(String usuario, String senha, String instancia) {
		JdbcTemplate jdbc = ConnectionTemplate.getTemplate();
		// Rows are removed in the order permissions, group links and then the subject, so
		// re-running for an existing user leaves nothing tied to its old cod_sujeito.
		jdbc.update("DELETE FROM sec_perm WHERE cod_sujeito IN (SELECT cod_sujeito FROM sec_sujeito WHERE usuario = ?)", usuario);
		jdbc.update("DELETE FROM sec_lig_suj_grupo WHERE cod_sujeito IN (SELECT cod_sujeito FROM sec_sujeito WHERE usuario = ?)", usuario);
		jdbc.update("DELETE FROM sec_sujeito WHERE usuario = ?", usuario);
		// The password is stored as a BCrypt hash with a fresh salt, so the same password gives a
		// different stored value each time.
		jdbc.update("INSERT INTO sec_sujeito (usuario, senha, ativo) VALUES (?, ?, TRUE)", usuario, new BCryptPasswordEncoder().encode(senha));
		Integer codigo = jdbc.queryForObject("SELECT cod_sujeito FROM sec_sujeito WHERE usuario = ?", Integer.class, usuario);
		// The group code is derived from the new subject code: subject 7 gets group 1007.
		jdbc.update("INSERT INTO sec_lig_suj_grupo (cod_sujeito, cod_grupo) VALUES (?, ?)", codigo, 1000 + codigo);
		// The permission is given to the subject directly rather than to the group; instance "*"
		// is what the tests use for access to every service.
		jdbc.update("INSERT INTO sec_perm (cod_sujeito, resource, instance, action) VALUES (?, 'HTTPSERVICE', ?, 'EXECUTE')", codigo, instancia);
	}

	protected MockHttpSession login(String usuario, String senha) throws Exception {
		// getSession(false) returns the session the login request created without making a new
		// one, and later requests pass it to stay authenticated.
		return (MockHttpSession) mvc.perform(formLogin("/login").user(usuario).password(senha)).andReturn().getRequest().getSession(false);
	}

	protected String servico(MockHttpSession sessao, String servico, String corpo) throws Exception {
		// The body text is returned whatever the status, so tests can assert on error answers as
		// well as successes.
		return mvc.perform(post("/services/PORCLI/" + servico).session(sessao).contentType(MediaType.APPLICATION_XML).content(corpo))
			.andReturn().getResponse().getContentAsString();
	}

	/**
	 * The entidade of a service's answer whose field has the given value, or null.
	 */
	protected static Element entidade(String resposta, String campo, String valor) throws Exception {
		// The answer must have an entidades element under its root; if it has none, getChild gives
		// null and the next line throws NullPointerException.
		Element entidades = new SAXBuilder().build(new StringReader(resposta)).getRootElement().getChild("entidades");
		// valor is compared by equals against the child's text, so a row lacking the field never
		// matches, and the first matching row in document order is returned.
		return entidades.getChildren("entidade").stream().filter(e -> valor.equals(e.getChildText(campo))).findFirst().orElse(null);
	}
}
