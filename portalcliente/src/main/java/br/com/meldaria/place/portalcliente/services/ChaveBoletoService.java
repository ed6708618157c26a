/*
 * Produces a boleto preview for one title of the session partner. doPost reads nuFin,
 * gerarNumeroBoleto and jsessionid from parametros, and uses BoletoHelper to confirm that the
 * title belongs to the session partner and is not overdue. It then builds a configBoleto document
 * and sends it to BoletoSP.buildPreVisualizacao with the caller's jsessionid, returning the
 * detached boleto element. When a new number is to be generated, getNossoNumComecando first makes
 * a separate BoletoSP.getUltimoRemBco call for the account's starting nosso número. An overdue
 * title, a missing server date or a failed remote call each ends in a RuntimeException.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.SWServiceInvoker;
import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.StringUtils;
import br.com.meldaria.place.portalcliente.helper.BoletoHelper;

import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PORCLI@ChaveBoletoService")
public class ChaveBoletoService extends XMLService {

	@Autowired
	private HttpContextSession contextSession;
	/**
	 * One invoker per instance, used by both doPost and getNossoNumComecando.
	 */
	private final SWServiceInvoker serviceInvoker = new SWServiceInvoker("http://app01.example:8080/mge", "SUP", "");

	public ChaveBoletoService() {
		authorizedRequestContext.add("boleto");
		moduleContext = Resources.SKW;
	}

	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params) {
		Element parametros = requestBody.getChild("parametros");
		String gerarNumeroBoleto = parametros.getChildText("gerarNumeroBoleto");
		String nuFin = parametros.getChildText("nuFin");
		String jsessionid = parametros.getChildText("jsessionid");

		// The server date feeds BoletoHelper's overdue check; without it no title is looked up.
		final String dtAtual = contextSession.getSKW_DTATUAL();
		if (StringUtils.isNotEmpty(dtAtual)) {
			BoletoHelper boletoHelper = new BoletoHelper(dtAtual, nuFin);
			// Ownership check: the CODPARC of the title's financial record must equal the session
			// partner, otherwise the request fails with "Ação inválida".
			if (!boletoHelper.getInfoFinanceiro().get("CODPARC").equals(contextSession.getSKW_CODPARC()))
				throw new RuntimeException("Ação inválida");
			// Only titles not yet overdue get a preview; an overdue title ends in an error telling
			// the user to renegotiate it.
			if (!boletoHelper.isTituloVencido()) {
				Map<String, String> mapInfoFinanceiro = boletoHelper.getInfoFinanceiro();
				Document doc = new Document();
				Element configBoleto = new Element("configBoleto");
				doc.addContent(configBoleto);
				configBoleto.setAttribute("ordenacaoParceiro", "1");
				configBoleto.setAttribute("dupRenegociadas", "false");
				configBoleto.setAttribute("gerarNumeroBoleto", gerarNumeroBoleto);
				configBoleto.setAttribute("alterarTipoTitulo", "false");
				configBoleto.setAttribute("tipoTitulo", "-1");
				configBoleto.setAttribute("bcoIgualConta", "false");
				configBoleto.setAttribute("empIgualConta", "false");
				configBoleto.setAttribute("registraConta", "false");
				configBoleto.setAttribute("codigoRelatorio", "101");
				Element boleto = new Element("boleto");
				configBoleto.addContent(boleto);
				// Only the exact text "true" takes the generating branch; any other value takes
				// the reprint branch.
				if ("true".equals(gerarNumeroBoleto)) {
					// Generating branch: account, bank and company come from the title's financial
					// record, and the starting number comes from the last bank remittance of that
					// account. binicial and bfinal are left empty.
					configBoleto.setAttribute("agrupamentoBoleto", "1");
					String codConta = mapInfoFinanceiro.get("CODCTABCOINT");
					String codBco = mapInfoFinanceiro.get("CODBCO");
					String codEmp = mapInfoFinanceiro.get("CODEMP");
					configBoleto.setAttribute("codigoConta", codConta);
					configBoleto.setAttribute("codBco", codBco);
					configBoleto.setAttribute("codEmp", codEmp);
					configBoleto.setAttribute("nossoNumComecando", getNossoNumComecando(codConta));
					configBoleto.setAttribute("reimprimir", "false");
					configBoleto.setAttribute("codCtaBcoInt", codConta);
					boleto.setAttribute("binicial", "");
					boleto.setAttribute("bfinal", "");
				} else {
					// Reprint branch: the account fields are blanked and codCtaBcoInt is "0".
					// binicial and bfinal are both set to the title's own NOSSONUM, so the range
					// covers only that number.
					configBoleto.setAttribute("agrupamentoBoleto", "4");
					configBoleto.setAttribute("codigoConta", "");
					configBoleto.setAttribute("codBco", "");
					configBoleto.setAttribute("codEmp", "");
					configBoleto.setAttribute("nossoNumComecando", "");
					configBoleto.setAttribute("reimprimir", "true");
					configBoleto.setAttribute("codCtaBcoInt", "0");
					String nossoNumero = mapInfoFinanceiro.get("NOSSONUM");
					boleto.setAttribute("binicial", nossoNumero);
					boleto.setAttribute("bfinal", nossoNumero);
				}
				// titulo carries the NUFIN of the single title, appended after the boleto element.
				Element titulo = new Element("titulo");
				titulo.setText(nuFin);
				configBoleto.addContent(titulo);
				try {
					// call2 forwards the jsessionid from the request, unlike the plain call used
					// by getNossoNumComecando.
					Document responseDoc = serviceInvoker.call2("BoletoSP.buildPreVisualizacao", "mge", serviceInvoker.docToString(doc), jsessionid);
					Element serviceResponse = responseDoc.getRootElement();
					Element responseBody = serviceResponse.getChild("responseBody");
					return responseBody.getChild("boleto").detach();
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage(), e);
				}
			} else {
				throw new RuntimeException("Título vencido, renegocie-o ou entre em contato com a central Meldaria.");
			}
		} else {
			throw new RuntimeException("Não foi possível identificar a data atual do servidor.");
		}
	}
	
	/**
	 * Sends a criterio with CONTABANCARIA to BoletoSP.getUltimoRemBco and returns the text of
	 * responseBody/rembco. A failure is printed and rethrown as a RuntimeException, which aborts
	 * doPost before the preview call.
	 */
	private String getNossoNumComecando(String contaBancaria) {
		String nossoNumComecando = "";
		Document doc = new Document();
		Element criterio = new Element("criterio");
		criterio.setAttribute("CONTABANCARIA", contaBancaria);
		doc.addContent(criterio);
		try {
			Document responseDoc = serviceInvoker.call("BoletoSP.getUltimoRemBco", "mge", serviceInvoker.docToString(doc));
			Element serviceResponse = responseDoc.getRootElement();
			Element responseBody = serviceResponse.getChild("responseBody");
			Element rembco = responseBody.getChild("rembco");
			nossoNumComecando = rembco.getText();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		return nossoNumComecando;
	}

}
