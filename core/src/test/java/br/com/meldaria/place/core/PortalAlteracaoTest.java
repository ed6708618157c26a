package br.com.meldaria.place.core;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.meldaria.place.commons.utils.SWServiceHelper;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The portal services that change ERP data, with what they changed read back.
 */
class PortalAlteracaoTest extends WebTestSupport {

	private static final String SUCESSO = "success=\"true\"";

	private MockHttpSession sessao;

	@BeforeEach
	void entra() throws Exception {
		// Recreated before every test with instance "*", so this user may execute every service,
		// and it maps to the same partner 1001 and contact 1 that the read tests see.
		usuario(PortalLeituraTest.USUARIO, "segredo", "*");
		sessao = login(PortalLeituraTest.USUARIO, "segredo");
	}

	/**
	 * The first row of the ERP's entity whose field has the value, or null.
	 */
	private static Element erp(String entidade, String campo, String valor) {
		// Looks the entity up by one field criterion through the CRUD find and keeps only the
		// first row, so callers search by values that pick a single row, such as a NUFIN.
		SWServiceHelper helper = new SWServiceHelper();
		helper.setEntity(entidade);
		helper.setCriterio(campo, valor);
		List<Element> linhas = helper.callCrudFind();
		return linhas.isEmpty() ? null : linhas.get(0);
	}

	private static String parametros(String conteudo) {
		// Services read their arguments from requestBody/parametros, so each body sent to them is
		// wrapped this way.
		return "<requestBody><parametros>" + conteudo + "</parametros></requestBody>";
	}

	@Test
	void buscaTitulosParceiroEmAberto() throws Exception {
		String titulos = servico(sessao, "BuscaTitulosParceiroService", "<requestBody/>");
		// Open titles come back as entidade rows keyed by NUFIN. 6008 is missing because it is
		// settled, and 6009 because it belongs to another partner.
		assertEquals("Licença de Uso", entidade(titulos, "NUFIN", "6001").getChildText("NATUREZA"));
		assertEquals("Outros", entidade(titulos, "NUFIN", "6002").getChildText("NATUREZA"));
		assertNull(entidade(titulos, "NUFIN", "6008"), "baixado");
		assertNull(entidade(titulos, "NUFIN", "6009"), "de outro parceiro");
	}

	@Test
	void regrasDeVencimentoERenegociacao() throws Exception {
		String titulos = servico(sessao, "BuscaTitulosParceiroService", "<requestBody/>");
		// Each row holds a NUFIN, the expected IS_VENCIDO and the expected IS_RENEGOCIAVEL. A
		// title due today is not yet overdue. 29 days overdue is still renegotiable but 30 days is
		// not, and the legal title 6005 is overdue but not renegotiable.
		String[][] esperado = {
			{ "6001", "false", "true" },	// vence hoje
			{ "6002", "true", "true" },		// venceu há 5 dias
			{ "6003", "true", "true" },		// há 29 dias
			{ "6004", "true", "false" },	// há 30 dias
			{ "6005", "true", "false" } };	// título jurídico
		for (String[] titulo : esperado) {
			Element linha = entidade(titulos, "NUFIN", titulo[0]);
			assertEquals(titulo[1], linha.getChildText("IS_VENCIDO"), titulo[0]);
			assertEquals(titulo[2], linha.getChildText("IS_RENEGOCIAVEL"), titulo[0]);
		}
	}

	@Test
	void chaveBoleto() throws Exception {
		// The ERP session id is read from contato/MGESESSION of the contact answer and sent as
		// jsessionid in every ChaveBoletoService call below.
		String contato = servico(sessao, "BuscaInfosContatoService?requireMgeSession=true", "<requestBody/>");
		String jsessionid = new SAXBuilder().build(new StringReader(contato)).getRootElement().getChild("contato").getChildText("MGESESSION");
		String corpo = "<gerarNumeroBoleto>%s</gerarNumeroBoleto><nuFin>%s</nuFin><jsessionid>" + jsessionid + "</jsessionid>";

		// Without generation, title 6007 answers with its existing nossoNumero 607. With
		// generation it gets 1001, which is then found both in the title's NOSSONUM and in bank
		// account 5's ULTNOSSONUM.
		assertThat(servico(sessao, "ChaveBoletoService", parametros(String.format(corpo, "false", "6007"))), containsString("<nossoNumero>607</nossoNumero>"));
		assertThat(servico(sessao, "ChaveBoletoService", parametros(String.format(corpo, "true", "6007"))), containsString("<nossoNumero>1001</nossoNumero>"));
		assertEquals("1001", erp("Financeiro", "NUFIN", "6007").getChildText("NOSSONUM"));
		assertEquals("1001", erp("ContaBancaria", "CODCTABCOINT", "5").getChildText("ULTNOSSONUM"));
		// The overdue title 6002 is refused with the message asking for renegotiation, while 6009,
		// of another partner, gets the generic "Ação inválida".
		assertThat(servico(sessao, "ChaveBoletoService", parametros(String.format(corpo, "false", "6002"))),
			containsString("mensagem=\"Título vencido, renegocie-o ou entre em contato com a central Meldaria.\""));
		assertThat(servico(sessao, "ChaveBoletoService", parametros(String.format(corpo, "false", "6009"))), containsString("mensagem=\"Ação inválida\""));
	}

	@Test
	void renegociaBoletoVencido() throws Exception {
		// Title 6006, due five days ago, is renegotiated once; the expected values are then
		// derived from today's date.
		assertThat(servico(sessao, "RenegociaBoletoVencidoService", parametros("<nuFin>6006</nuFin>")), containsString(SUCESSO));

		LocalDate hoje = LocalDate.now();
		LocalDate vencimento = hoje.minusDays(5);
		// The new due date is the next business day: Friday moves 3 days, Saturday 2 and any other
		// day 1, so a Sunday run lands on Monday.
		LocalDate proximoDiaUtil = hoje.plusDays(hoje.getDayOfWeek() == DayOfWeek.FRIDAY ? 3 : hoje.getDayOfWeek() == DayOfWeek.SATURDAY ? 2 : 1);
		// Interest is 0.08% a day on 1000.00 over the days from the old due date to the new one,
		// rounded half-up to cents. From Monday to Thursday or on a Sunday that is 6 days, giving
		// 4.80; on a Friday 8 days, giving 6.40; on a Saturday 7 days, giving 5.60.
		BigDecimal juro = new BigDecimal("1000.00").multiply(new BigDecimal("0.0008"))
			.multiply(BigDecimal.valueOf(ChronoUnit.DAYS.between(vencimento, proximoDiaUtil))).setScale(2, RoundingMode.HALF_UP);
		DateTimeFormatter data = DateTimeFormatter.ofPattern("dd/MM/yyyy");

		Element titulo = erp("Financeiro", "NUFIN", "6006");
		assertEquals(juro.toPlainString(), titulo.getChildText("VLRJURO"));
		assertEquals("20.00", titulo.getChildText("VLRMULTA"));
		// DTVENC reads back as dd/MM/yyyy with a midnight time, and HISTORICO keeps the original
		// due date.
		assertEquals(proximoDiaUtil.format(data) + " 00:00:00", titulo.getChildText("DTVENC"));
		assertEquals("T6 VENC. ORIGINAL " + vencimento.format(data), titulo.getChildText("HISTORICO"));
		assertEquals("S", titulo.getChildText("AD_RENEGSKPLACE"));
		assertEquals("1", titulo.getChildText("AD_CONTATORENEG"));

		// Calling again for the title just renegotiated is refused with "Ação inválida".
		assertThat(servico(sessao, "RenegociaBoletoVencidoService", parametros("<nuFin>6006</nuFin>")), containsString("mensagem=\"Ação inválida\""));

		// juros já gravados: nenhum cálculo volta, e o título fica como estava
		assertThat(servico(sessao, "RenegociaBoletoVencidoService", parametros("<nuFin>6010</nuFin>")),
			containsString("mensagem=\"Não foi possível calcular os juros e a multa do título.\""));
		// The unchanged DTVENC is compared with the same five-days-ago date used for 6006, so the
		// fixture gives 6010 that due date.
		Element comJuros = erp("Financeiro", "NUFIN", "6010");
		assertEquals(vencimento.format(data) + " 00:00:00", comJuros.getChildText("DTVENC"));
		assertEquals("", comJuros.getChildText("AD_RENEGSKPLACE"));
	}

	@Test
	void solicitaAlteracaoInfoCadastral() throws Exception {
		// The partner 1001 and contact 1 stored with the request come from the logged-in user, not
		// from the body. SIMPLES_CHANGED, sent as an empty element, is stored as "S", while
		// RAMO_CHANGED, not sent, is stored as "N".
		assertThat(servico(sessao, "SolicitaAlteracaoInfoCadastralService",
			parametros("<ENDERECO>Rua Teste</ENDERECO><CIDADE>Londrina</CIDADE><SIMPLES>S</SIMPLES><SIMPLES_CHANGED/>")), containsString(SUCESSO));
		Element solicitacao = erp("SolicAlterCadParc", "ENDERECO", "Rua Teste");
		assertEquals("1001", solicitacao.getChildText("CODPARC"));
		assertEquals("1", solicitacao.getChildText("CODCONTATO"));
		assertEquals("Londrina", solicitacao.getChildText("CIDADE"));
		assertEquals("S", solicitacao.getChildText("SIMPLES_CHANGED"));
		assertEquals("N", solicitacao.getChildText("RAMO_CHANGED"));
	}

	@Test
	void solicitacaoCnpjsLicenciados() throws Exception {
		// The CNPJ is sent with punctuation and accepted. The rejected one below differs only in
		// its last check digit.
		String nova = "<tipoSolic>nova</tipoSolic><cnpjCpf>11.444.777/0001-61</cnpjCpf><razaoSocial>Filial Ltda</razaoSocial>";
		assertThat(servico(sessao, "SolicitacaoCNPJsLicenciadosService", parametros(nova)), containsString(SUCESSO));
		assertThat(servico(sessao, "SolicitacaoCNPJsLicenciadosService", parametros("<tipoSolic>inativar</tipoSolic><cnpjCpf>44.555.666/0001-81</cnpjCpf><razaoSocial>Exemplo Comércio Ltda</razaoSocial>")), containsString(SUCESSO));
		assertThat(servico(sessao, "SolicitacaoCNPJsLicenciadosService", parametros("<tipoSolic>nova</tipoSolic><cnpjCpf>11.444.777/0001-62</cnpjCpf>")),
			containsString("mensagem=\"CNPJ Inválido\""));

		// The stored requests are listed back keyed by CNPJCPF: tipoSolic "nova" appears as
		// "Licenciar" and "inativar" as "Inativar".
		String solicitacoes = servico(sessao, "BuscaSolicitacoesCNPJService", "<requestBody/>");
		Element licenciar = entidade(solicitacoes, "CNPJCPF", "11.444.777/0001-61");
		assertEquals("Licenciar", licenciar.getChildText("TIPOSOLIC"));
		assertEquals("Filial Ltda", licenciar.getChildText("RAZAOSOCIAL"));
		Element inativar = entidade(solicitacoes, "CNPJCPF", "44.555.666/0001-81");
		assertEquals("Inativar", inativar.getChildText("TIPOSOLIC"));
		// corpo application/xml sem charset, lido como UTF-8
		assertEquals("Exemplo Comércio Ltda", inativar.getChildText("RAZAOSOCIAL"));

		// The cancel uses the CODSOLIC generated for the new request, after which that request is
		// no longer listed. Code 99 is refused as not belonging to this partner.
		String cancelar = "<tipoSolic>cancelar</tipoSolic><codSolic>" + licenciar.getChildText("CODSOLIC") + "</codSolic>";
		assertThat(servico(sessao, "SolicitacaoCNPJsLicenciadosService", parametros(cancelar)), containsString(SUCESSO));
		assertNull(entidade(servico(sessao, "BuscaSolicitacoesCNPJService", "<requestBody/>"), "CNPJCPF", "11.444.777/0001-61"));
		assertThat(servico(sessao, "SolicitacaoCNPJsLicenciadosService", parametros("<tipoSolic>cancelar</tipoSolic><codSolic>99</codSolic>")),
			containsString("mensagem=\"Solicitação inexistente para este parceiro.\""));
	}

	@Test
	void solicitacaoContatosAutorizados() throws Exception {
		// Action words are stored as one-letter codes: novo becomes N and editar becomes E. The
		// new request is active and records contact 1, the logged-in user's contact, in
		// CODCONTATOSOLIC.
		assertThat(servico(sessao, "SolicitacaoContatosAutorizadosService",
			parametros("<TIPOSOLIC>novo</TIPOSOLIC><NOMECONTATO>Contato Novo</NOMECONTATO><DTNASC>01/02/1990</DTNASC>")), containsString(SUCESSO));
		Element novo = erp("SolicAutContato", "NOMECONTATO", "Contato Novo");
		assertEquals("N", novo.getChildText("TIPOSOLIC"));
		assertEquals("S", novo.getChildText("ATIVO"));
		assertEquals("1", novo.getChildText("CODCONTATOSOLIC"));
		assertEquals("01/02/1990", novo.getChildText("DTNASC"));

		assertThat(servico(sessao, "SolicitacaoContatosAutorizadosService",
			parametros("<TIPOSOLIC>editar</TIPOSOLIC><CODCONTATO>2</CODCONTATO><NOMECONTATO>Contato Editado</NOMECONTATO>")), containsString(SUCESSO));
		Element editar = erp("SolicAutContato", "NOMECONTATO", "Contato Editado");
		assertEquals("E", editar.getChildText("TIPOSOLIC"));
		assertEquals("2", editar.getChildText("CODCONTATO"));

		// Each pair is an action on contact 2 and the IS_ATIVOW that BuscaContatosParceiroService
		// must then show for it. Running ativar first and inativar second shows the flag move from
		// S to N within the test.
		for (String[] acao : new String[][] { { "ativar", "S" }, { "inativar", "N" } }) {
			assertThat(servico(sessao, "SolicitacaoContatosAutorizadosService",
				parametros("<TIPOSOLIC>" + acao[0] + "</TIPOSOLIC><CODCONTATO>2</CODCONTATO>")), containsString(SUCESSO));
			assertEquals(acao[1], entidade(servico(sessao, "BuscaContatosParceiroService", "<requestBody/>"), "CODCONTATO", "2").getChildText("IS_ATIVOW"));
		}
	}
}
