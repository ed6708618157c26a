/*
 * Returns the companies licensed to the session's head-office partner. doPost wraps that partner
 * code in a params document and calls the module service
 * LicencaMeldariaSP.getInformacoesAdicionais in mgeos. It then walks infosAdicionais and empresas
 * down to each empresa element and hands those elements to the helper to format with the three
 * presentation fields. Without a head-office partner code it throws a RuntimeException.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.SWServiceHelper.PresentationField;
import br.com.meldaria.place.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PORCLI@BuscaEmpresasLicenciadasService")
public class BuscaEmpresasLicenciadasService extends XMLService {

	@Autowired
	private HttpContextSession contextSession;

	/**
	 * The first argument of each entry names a field of the empresa elements returned by the
	 * module service.
	 */
	private static List<PresentationField> presentationFields = new ArrayList<>();

	static{
		presentationFields.add(new PresentationField("cnpjCpf", "CNPJCPF", "CNPJ"));
		presentationFields.add(new PresentationField("razaoSocial", "RAZAOSOCIAL", "Raz\u00E3o Social"));
		presentationFields.add(new PresentationField("nome", "NOMEEMP", "Nome"));
	}

	public BuscaEmpresasLicenciadasService() {
		authorizedRequestContext.add("cnpjlic");

		moduleContext = Resources.SKW;
	}

	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params) {
		SWServiceHelper serviceHelper = new SWServiceHelper();

		String codParcMatriz = contextSession.getSKW_CODPARCMATRIZ();

		if(StringUtils.isNotEmpty(codParcMatriz)) {
			Document doc = new Document();

			// The partner code travels as the CODPARC attribute of a params root element, and that
			// document is what the module call receives.
			Element paramsElem = new Element("params");
			paramsElem.setAttribute("CODPARC", codParcMatriz);					
			doc.addContent(paramsElem);

			Element responseBody = serviceHelper.callModuleService("LicencaMeldariaSP.getInformacoesAdicionais", "mgeos", doc);

			Element infosAdicionais = responseBody.getChild("infosAdicionais");
			Element empresas = infosAdicionais.getChild("empresas");
			// Only direct empresa children are taken, so any other children of empresas are left
			// out.
			List<Element> listEmpresas = empresas.getChildren("empresa");

			serviceHelper.prepareResponseForList(presentationFields, listEmpresas);

			return serviceHelper.getResponse();
		}else {
			throw new RuntimeException("Não foi possível identificar o parceiro vinculado à sua conta.");
		}			
	}
}
