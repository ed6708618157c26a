/*
 * Reads each ERP lookup service through the broker as a user who maps to partner 1001 and contact
 * 1 of the ERP test data. Each test picks one entidade row by a key field and checks some of its
 * fields. The last test covers the two refusals on the user's side: a permission on a different
 * instance, and a user with full permission who has no partner link.
 */
package br.com.meldaria.place.core;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.matchesPattern;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jdom2.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The six portal services that read the ERP, through the broker as a logged-in user.
 */
class PortalLeituraTest extends WebTestSupport {

	/**
	 * Package-visible so that PortalAlteracaoTest logs in as the same user and sees the same
	 * partner and contact.
	 */
	static final String USUARIO = "teste.portal@exemplo.com.br";

	private MockHttpSession sessao;

	@BeforeEach
	void entra() throws Exception {
		usuario(USUARIO, "segredo", "*");
		sessao = login(USUARIO, "segredo");
	}

	@Test
	void buscaInfosContatoComSessaoDoErp() throws Exception {
		// With requireMgeSession=true the contact answer also carries an ERP session id. Only its
		// shape is checked, and (?s) lets .* span the newlines of the XML.
		String resposta = servico(sessao, "BuscaInfosContatoService?requireMgeSession=true", "<requestBody/>");
		assertThat(resposta, containsString("<CODPARC>1001</CODPARC>"));
		assertThat(resposta, containsString("<CODCONTATO>1</CODCONTATO>"));
		assertThat(resposta, matchesPattern("(?s).*<MGESESSION>\\w+</MGESESSION>.*"));
	}

	@Test
	void buscaInfosParceiro() throws Exception {
		Element parceiro = entidade(servico(sessao, "BuscaInfosParceiroService", "<requestBody/>"), "CNPJ", "11222333000181");
		assertEquals("Empresa Teste Ltda", parceiro.getChildText("RAZAOSOCIAL"));
		assertEquals("Curitiba", parceiro.getChildText("CIDADE"));
		assertEquals("PR", parceiro.getChildText("UF"));
		assertEquals("Indústria", parceiro.getChildText("SEG_PRINC"));
		assertEquals("Até R$ 4,8 milhões", parceiro.getChildText("FATURAMENTO"));
	}

	@Test
	void buscaPerfilContato() throws Exception {
		String corpo = "<requestBody><parametros><codParc>1001</codParc><codContato>1</codContato></parametros></requestBody>";
		// Profiles are keyed by CODTIPPARC. Asking for partner 2002 instead of the user's 1001 is
		// refused, so codParc must be the user's own partner.
		Element perfil = entidade(servico(sessao, "BuscaPerfilContatoService", corpo), "CODTIPPARC", "10001");
		assertEquals("Usuário chave", perfil.getChildText("Perfil_DESCRTIPPARC"));
		assertThat(servico(sessao, "BuscaPerfilContatoService", corpo.replace("1001", "2002")), containsString("mensagem=\"Ação inválida\""));
	}

	@Test
	void buscaContatosParceiroComUsuariosDoPlace() throws Exception {
		String resposta = servico(sessao, "BuscaContatosParceiroService", "<requestBody/>");
		// Contact 1 has a Place user, shown by IS_ATIVOPLACE "S" and a numeric CODUSU. Contact 2
		// has neither, and its CODUSU comes back as an empty element.
		Element usuario = entidade(resposta, "CODCONTATO", "1");
		assertEquals("S", usuario.getChildText("IS_ATIVOPLACE"));
		assertEquals("S", usuario.getChildText("IS_ATIVOW"));
		assertThat(usuario.getChildText("CODUSU"), matchesPattern("\\d+"));
		Element semEmail = entidade(resposta, "CODCONTATO", "2");
		assertEquals("N", semEmail.getChildText("IS_ATIVOPLACE"));
		assertEquals("N", semEmail.getChildText("IS_ATIVOW"));
		assertEquals("", semEmail.getChildText("CODUSU"));
	}

	@Test
	void buscaEmpresasLicenciadas() throws Exception {
		Element empresa = entidade(servico(sessao, "BuscaEmpresasLicenciadasService", "<requestBody/>"), "CNPJCPF", "44.555.666/0001-81");
		assertEquals("Licenciada Ltda", empresa.getChildText("RAZAOSOCIAL"));
		assertEquals("Licenciada", empresa.getChildText("NOMEEMP"));
	}

	@Test
	void buscaSolicitacoesCnpj() throws Exception {
		Element solicitacao = entidade(servico(sessao, "BuscaSolicitacoesCNPJService", "<requestBody/>"), "CODSOLIC", "1");
		assertEquals("Licenciar", solicitacao.getChildText("TIPOSOLIC"));
		assertEquals("12.345.678/0001-95", solicitacao.getChildText("CNPJCPF"));
	}

	@Test
	void usuarioSemPermissaoOuSemContatoNoErp() throws Exception {
		// A permission on instance TESTESERVICE alone does not let the user run
		// BuscaInfosParceiroService. A user with "*" but no matching ERP contact passes that check
		// and then fails to find a partner.
		usuario("sem.permissao@exemplo.com.br", "segredo", "TESTESERVICE");
		assertThat(servico(login("sem.permissao@exemplo.com.br", "segredo"), "BuscaInfosParceiroService", "<requestBody/>"),
			containsString("success=\"false\" mensagem=\"Usuário não tem acesso a esse serviço.\""));

		usuario("sem.contato@exemplo.com.br", "segredo", "*");
		assertThat(servico(login("sem.contato@exemplo.com.br", "segredo"), "BuscaInfosParceiroService", "<requestBody/>"),
			containsString("success=\"false\" mensagem=\"Não foi possível identificar o parceiro vinculado à sua conta.\""));
	}
}
