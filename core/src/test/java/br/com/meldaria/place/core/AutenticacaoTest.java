/*
 * Drives form login and the protected endpoints through MockMvc with the application's real
 * security chain. Before each test, the user is recreated with EXECUTE on every HTTPSERVICE
 * instance. The tests cover the login page view, the redirect to /place on success and to
 * /login?error on failure, a permission held only through a group, the redirect of unauthenticated
 * requests to the login page, and the broker's error answers for malformed XML and for an unknown
 * service.
 */
package br.com.meldaria.place.core;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;

import br.com.meldaria.place.auth.infrastructure.ConnectionTemplate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.core.context.SecurityContext;

class AutenticacaoTest extends WebTestSupport {

	private static final String USUARIO = "teste.login@exemplo.com.br";

	@BeforeEach
	void criaUsuario() {
		usuario(USUARIO, "segredo", "*");
	}

	@Test
	void loginComSenhaCertaLevaAoPlace() throws Exception {
		mvc.perform(get("/login")).andExpect(forwardedUrl("/WEB-INF/views/login.jsp"));
		mvc.perform(formLogin("/login").user(USUARIO).password("segredo")).andExpect(redirectedUrl("/place"));
		// A second login yields a session whose stored SecurityContext names the user, so the
		// session itself is authenticated, not merely redirected.
		SecurityContext contexto = (SecurityContext) login(USUARIO, "segredo").getAttribute("SPRING_SECURITY_CONTEXT");
		assertEquals(USUARIO, contexto.getAuthentication().getName());
	}

	@Test
	void permissaoDoSegundoGrupoDoUsuario() throws Exception {
		JdbcTemplate jdbc = ConnectionTemplate.getTemplate();
		Integer codigo = jdbc.queryForObject("SELECT cod_sujeito FROM sec_sujeito WHERE usuario = ?", Integer.class, USUARIO);
		jdbc.update("DELETE FROM sec_perm WHERE cod_sujeito = ?", codigo);
		jdbc.update("INSERT INTO sec_lig_suj_grupo (cod_sujeito, cod_grupo) VALUES (?, ?)", codigo, 2000 + codigo);
		jdbc.update("INSERT INTO sec_perm (cod_grupo, resource, instance, action) VALUES (?, 'HTTPSERVICE', '*', 'EXECUTE')", 2000 + codigo);
		mvc.perform(formLogin("/login").user(USUARIO).password("segredo")).andExpect(redirectedUrl("/place"));
	}

	@Test
	void senhaErradaOuUsuarioDesconhecidoVoltamAoLogin() throws Exception {
		mvc.perform(formLogin("/login").user(USUARIO).password("errada")).andExpect(redirectedUrl("/login?error"));
		mvc.perform(formLogin("/login").user("ninguem@exemplo.com.br").password("segredo")).andExpect(redirectedUrl("/login?error"));
	}

	@Test
	void portalPedeLoginEDepoisMostraPortalCliente() throws Exception {
		// The pattern accepts any scheme and host in front of /login in the redirect target.
		mvc.perform(get("/portal")).andExpect(redirectedUrlPattern("**/login"));
		MockHttpSession sessao = login(USUARIO, "segredo");
		mvc.perform(get("/portal").session(sessao)).andExpect(forwardedUrl("/WEB-INF/views/PortalCliente.jsp"));
	}

	@Test
	void brokerExigeLoginERespondeErros() throws Exception {
		mvc.perform(post("/services/PORCLI/BuscaInfosContatoService").contentType(MediaType.APPLICATION_XML).content("<requestBody/>"))
			.andExpect(redirectedUrlPattern("**/login"));

		MockHttpSession sessao = login(USUARIO, "segredo");
		// An unclosed requestBody fails XML parsing, and the answer names the service. An unknown
		// name fails the bean lookup of "PORCLI@" plus that name, and the exception text is sent
		// back as the mensagem.
		assertThat(servico(sessao, "BuscaInfosContatoService", "<requestBody>"),
			containsString("success=\"false\" mensagem=\"Não foi possível parsear o arquivo XML de entrada. Formato de entrada inválido. Serviço: BuscaInfosContatoService\""));
		assertThat(servico(sessao, "ServicoInexistente", "<requestBody/>"),
			containsString("success=\"false\" mensagem=\"No bean named 'PORCLI@ServicoInexistente' available\""));
	}
}
