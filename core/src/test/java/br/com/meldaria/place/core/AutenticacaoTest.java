package br.com.meldaria.place.core;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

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
	}

	@Test
	void senhaErradaOuUsuarioDesconhecidoVoltamAoLogin() throws Exception {
		mvc.perform(formLogin("/login").user(USUARIO).password("errada")).andExpect(redirectedUrl("/login?error"));
		mvc.perform(formLogin("/login").user("ninguem@exemplo.com.br").password("segredo")).andExpect(redirectedUrl("/login?error"));
	}

	@Test
	void portalPedeLoginEDepoisMostraPortalCliente() throws Exception {
		mvc.perform(get("/portal")).andExpect(redirectedUrlPattern("**/login"));
		MockHttpSession sessao = login(USUARIO, "segredo");
		mvc.perform(get("/portal").session(sessao)).andExpect(forwardedUrl("/WEB-INF/views/PortalCliente.jsp"));
	}

	@Test
	void brokerExigeLoginERespondeErros() throws Exception {
		mvc.perform(post("/services/PORCLI/BuscaInfosContatoService").contentType(MediaType.APPLICATION_XML).content("<requestBody/>"))
			.andExpect(redirectedUrlPattern("**/login"));

		MockHttpSession sessao = login(USUARIO, "segredo");
		assertThat(servico(sessao, "BuscaInfosContatoService", "<requestBody>"),
			containsString("success=\"false\" mensagem=\"Não foi possível parsear o arquivo XML de entrada. Formato de entrada inválido. Serviço: BuscaInfosContatoService\""));
		assertThat(servico(sessao, "ServicoInexistente", "<requestBody/>"),
			containsString("success=\"false\" mensagem=\"No bean named 'PORCLI@ServicoInexistente' available\""));
	}
}
