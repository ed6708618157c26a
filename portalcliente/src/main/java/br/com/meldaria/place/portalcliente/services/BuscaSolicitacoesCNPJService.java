/*
 * Lists the active CNPJ requests of the head-office partner (CODPARCMATRIZ) taken from the
 * session. It queries SolicCnpjLicenciados through SWServiceHelper with a CODPARC criterion and an
 * ATIVO = 'S' criterion. It replaces each TIPOSOLIC code with its label from mapTipoSolic and
 * formats the rows with presentationFields. Both static tables are filled once when the class
 * loads and are shared by every request. The constructor limits the service to the "cnpjlic"
 * request context of the SKW module.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PORCLI@BuscaSolicitacoesCNPJService")
public class BuscaSolicitacoesCNPJService extends XMLService {

	@Autowired
	private HttpContextSession contextSession;
	/**
	 * Columns handed to prepareResponseForList; static, so every instance and request shares the
	 * one list built in the static block.
	 */
	private static List<SWServiceHelper.PresentationField> presentationFields = new ArrayList<>();
	/**
	 * Display labels for TIPOSOLIC codes: "I" becomes Inativar and "N" becomes Licenciar.
	 */
	private static Map<String, String> mapTipoSolic = new HashMap<>();

	static {
		mapTipoSolic.put("I", "Inativar");
		mapTipoSolic.put("N", "Licenciar");

		presentationFields.add(new SWServiceHelper.PresentationField("CODSOLIC", "Código da Solicitação", false));
		presentationFields.add(new SWServiceHelper.PresentationField("TIPOSOLIC", "Tipo"));
		presentationFields.add(new SWServiceHelper.PresentationField("DHSOLIC", "Data Solic.")) ;
		presentationFields.add(new SWServiceHelper.PresentationField("CNPJCPF", "CNPJ")) ;
		presentationFields.add(new SWServiceHelper.PresentationField("RAZAOSOCIAL", "Razão Social")) ;
		presentationFields.add(new SWServiceHelper.PresentationField("NOMEFANTASIA", "Nome")) ;
	}

	public BuscaSolicitacoesCNPJService() {
		authorizedRequestContext.add("cnpjlic");
		moduleContext = Resources.SKW;
	}

	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params) {
		SWServiceHelper serviceHelper = new SWServiceHelper();
		final String codParcMatriz = this.contextSession.getSKW_CODPARCMATRIZ();
		// Without a head-office partner in the session no query is made and the request fails with
		// a message to the user.
		if (StringUtils.isNotEmpty(codParcMatriz)) {
			serviceHelper.setEntity("SolicCnpjLicenciados");
			serviceHelper.setCriterio("CODPARC", codParcMatriz);

			serviceHelper.setCriterio("ATIVO", "S");
			List<Element> listEntidades = serviceHelper.callCrudFind();
			for (Element entidade : listEntidades) {
				// Example: a row with TIPOSOLIC "N" leaves this loop with the text Licenciar; the
				// swap happens before prepareResponseForList, so the response shows the label
				// rather than the code.
				String tipoSolic = mapTipoSolic.get(entidade.getChildText("TIPOSOLIC"));
				entidade.getChild("TIPOSOLIC").setText(tipoSolic);
			}
			serviceHelper.prepareResponseForList(presentationFields, listEntidades);
			return serviceHelper.getResponse();
		} else {
			throw new RuntimeException("Não foi possível identificar o parceiro vinculado à sua conta.");
		}
	}
}
