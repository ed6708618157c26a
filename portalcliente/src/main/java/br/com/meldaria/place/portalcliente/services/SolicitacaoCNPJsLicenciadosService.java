/*
 * Handles a partner's requests about licensed CPF/CNPJ numbers, and needs the partner, parent
 * partner and contact codes in the session. A tipoSolic of "cancelar" deactivates an existing
 * request, after checking that it belongs to this partner and parent. Any other value creates a
 * new active request whose number must pass ValidadorCpfCnpj. Both branches end in one
 * callCrudSave on SolicCnpjLicenciados.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.SWServiceHelper.Campo;
import br.com.meldaria.place.commons.utils.StringUtils;
import br.com.meldaria.place.commons.utils.ValidadorCpfCnpj;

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

@Service("PORCLI@SolicitacaoCNPJsLicenciadosService")
public class SolicitacaoCNPJsLicenciadosService extends XMLService {

	@Autowired
	private HttpContextSession contextSession;
	/**
	 * Maps the request type to the stored TIPOSOLIC code, e.g. "inativar" to "I". A type missing
	 * from the map, other than "cancelar", reaches the save with a null TIPOSOLIC.
	 */
	private static final Map<String, String> mapTipoSolic = new HashMap<String, String>();

	static {
		mapTipoSolic.put("inativar", "I");
		mapTipoSolic.put("nova", "N");
	}

	public SolicitacaoCNPJsLicenciadosService() {

		authorizedRequestContext.add("cnpjlic");
		moduleContext = Resources.SKW;
	}

	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params) {

		SWServiceHelper serviceHelper = new SWServiceHelper();
		String codParc = contextSession.getSKW_CODPARC();
		String codParcMatriz = contextSession.getSKW_CODPARCMATRIZ();
		String codContato = contextSession.getSKW_CODCONTATO();

		if (StringUtils.isNotEmpty(codParcMatriz) && StringUtils.isNotEmpty(codParc) && StringUtils.isNotEmpty(codContato)) {

			Element parametros = requestBody.getChild("parametros");
			String tipoSolic = parametros.getChildText("tipoSolic");
			boolean isCancelar = false;

			if ("cancelar".equals(tipoSolic)) {

				// The ownership check runs before any field is built, so an unknown codSolic, or
				// one from another partner, never reaches the save.
				if (!isSolicitacaoValida(parametros.getChildText("codSolic")))
					throw new RuntimeException("Solicitação inexistente para este parceiro.");

				isCancelar = true;
			}

			serviceHelper.setEntity("SolicCnpjLicenciados");
			List<Campo> listCampos = new ArrayList<SWServiceHelper.Campo>();

			if (isCancelar) {

				// Cancelling only switches ATIVO to N on the row named by CODSOLIC; no other
				// fields are sent.
				listCampos.add(new Campo("CODSOLIC", parametros.getChildText("codSolic")));
				listCampos.add(new Campo("ATIVO", "N"));

			} else {

				listCampos.add(new Campo("ATIVO", "S"));
				listCampos.add(new Campo("CODPARC", codParc));
				listCampos.add(new Campo("CODPARCMATRIZ", codParcMatriz));
				listCampos.add(new Campo("CODCONTATO", codContato));
				listCampos.add(new Campo("TIPOSOLIC", mapTipoSolic.get(tipoSolic)));
				// Punctuation is stripped only for validation, e.g. "12.345.678/0001-90" becomes
				// "12345678000190"; the value saved below is the input as typed. An absent cnpjCpf
				// fails here with a NullPointerException.
				String cpfCnpj = parametros.getChildText("cnpjCpf").replace(".", "").replace("/", "").replace("-", "");
				ValidadorCpfCnpj validador = new ValidadorCpfCnpj(cpfCnpj);
				if (validador.isValid()) {

					listCampos.add(new Campo("CNPJCPF", parametros.getChildText("cnpjCpf")));
					listCampos.add(new Campo("RAZAOSOCIAL", parametros.getChildText("razaoSocial")));
					listCampos.add(new Campo("NOMEFANTASIA", parametros.getChildText("nomeFantasia")));

				} else
					throw new RuntimeException("CNPJ Inválido");
			}

			serviceHelper.callCrudSave(listCampos);

		} else
			throw new RuntimeException("Não foi possível identificar o parceiro e/ou contato vinculado à sua conta.");

		return null;
	}

	
	/**
	 * Returns true only if a SolicCnpjLicenciados row with this CODSOLIC also carries the
	 * session's partner and parent partner. The session codes are checked again here, and an empty
	 * one throws rather than returning false.
	 */
	private boolean isSolicitacaoValida(String codSolic) {

		String codParc = contextSession.getSKW_CODPARC();
		String codParcMatriz = contextSession.getSKW_CODPARCMATRIZ();
		if (StringUtils.isNotEmpty(codParc) && StringUtils.isNotEmpty(codParcMatriz)) {

			SWServiceHelper serviceHelper = new SWServiceHelper();
			serviceHelper.setEntity("SolicCnpjLicenciados");
			serviceHelper.setCriterio("CODSOLIC", codSolic);
			serviceHelper.setCriterio("CODPARC", contextSession.getSKW_CODPARC());
			serviceHelper.setCriterio("CODPARCMATRIZ", contextSession.getSKW_CODPARCMATRIZ());

			List<Element> listEntidades = serviceHelper.callCrudFind();
			if (listEntidades.isEmpty())
				return false;

			Element entidade = listEntidades.get(0);
			// A row with no child elements counts as not found.
			if (entidade.getChildren().size() > 0)
				return true;

			else
				return false;

		} else
			throw new RuntimeException("Não foi possível identificar o parceiro vinculado à sua conta.");
	}
}
