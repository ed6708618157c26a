/*
 * Records a partner's request to change its registration data. doPost takes the partner and
 * contact codes from the session, plus the address, business segment and tax regime fields from
 * the request's parametros element. It saves them as one SolicAlterCadParc record through
 * SWServiceHelper. Two flags state whether the segment and the tax regime were changed.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.SWServiceHelper.Campo;
import br.com.meldaria.place.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PORCLI@SolicitaAlteracaoInfoCadastralService")
public class SolicitaAlteracaoInfoCadastralService extends XMLService {

	@Autowired
	private HttpContextSession contextSession;

	public SolicitaAlteracaoInfoCadastralService() {

		authorizedRequestContext.add("infcad");
		moduleContext = Resources.SKW;
	}

	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params) {

		String codParc = contextSession.getSKW_CODPARC();
		String codContato = contextSession.getSKW_CODCONTATO();

		// Both codes must be present; otherwise nothing is saved and the request ends with an
		// exception.
		if (StringUtils.isNotEmpty(codParc) && StringUtils.isNotEmpty(codContato)) {

			// A body without parametros fails with a NullPointerException at the first
			// getChildText call.
			Element parametros = requestBody.getChild("parametros");
			SWServiceHelper serviceHelper = new SWServiceHelper();
			serviceHelper.setEntity("SolicAlterCadParc");

			List<Campo> listCampos = new ArrayList<SWServiceHelper.Campo>();
			listCampos.add(new Campo("CODPARC", codParc));
			listCampos.add(new Campo("CODCONTATO", codContato));
			// getChildText yields null for an absent child, so a field missing from the request is
			// passed on as null rather than rejected.
			listCampos.add(new Campo("ENDERECO", parametros.getChildText("ENDERECO")));
			listCampos.add(new Campo("ENDNUMERO", parametros.getChildText("ENDNUMERO")));
			listCampos.add(new Campo("COMPLEMENTO", parametros.getChildText("COMPLEMENTO")));
			listCampos.add(new Campo("BAIRRO", parametros.getChildText("BAIRRO")));
			listCampos.add(new Campo("CEP", parametros.getChildText("CEP")));
			listCampos.add(new Campo("CIDADE", parametros.getChildText("CIDADE")));
			listCampos.add(new Campo("UF", parametros.getChildText("UF")));
			listCampos.add(new Campo("SEGPRINC", parametros.getChildText("SEGPRINC")));
			listCampos.add(new Campo("IS_ATACADO", parametros.getChildText("IS_ATACADO")));
			listCampos.add(new Campo("IS_INDUSTRIA", parametros.getChildText("IS_INDUSTRIA")));
			listCampos.add(new Campo("IS_SERVICO", parametros.getChildText("IS_SERVICO")));
			listCampos.add(new Campo("IS_VAREJO", parametros.getChildText("IS_VAREJO")));
			listCampos.add(new Campo("SIMPLES", parametros.getChildText("SIMPLES")));
			// Only the element's presence counts: an empty RAMO_CHANGED element still gives S, and
			// its text is ignored. SIMPLES_CHANGED works the same way.
			listCampos.add(new Campo("RAMO_CHANGED", parametros.getChild("RAMO_CHANGED") == null ? "N" : "S"));
			listCampos.add(new Campo("SIMPLES_CHANGED", parametros.getChild("SIMPLES_CHANGED") == null ? "N" : "S"));

			serviceHelper.callCrudSave(listCampos);

		} else
			throw new RuntimeException("Não foi possível identificar parceiro e/ou contato vinculado à sua conta.");

		// The result is the saved record; no response element is built.
		return null;
	}

}
