/*
 * Returns the session's partner and contact codes as a small contato element, optionally with the
 * current SKW session when the caller asks for it. Both codes must be present, or a
 * RuntimeException is thrown. Unlike the other services here, it sets no request context or
 * module.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.StringUtils;

import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PORCLI@BuscaInfosContatoService")
public class BuscaInfosContatoService extends XMLService {

	@Autowired
	private HttpContextSession contextSession;
	       
	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params) {
		SWServiceHelper serviceHelper = new SWServiceHelper();

		String codParc = contextSession.getSKW_CODPARC();
		String codContato = contextSession.getSKW_CODCONTATO();

		if (StringUtils.isNotEmpty(codParc) && StringUtils.isNotEmpty(codContato)) {			
			Element contatoElem = new Element("contato");
			
			Element codParcElem = new Element("CODPARC");
			codParcElem.setText(contextSession.getSKW_CODPARC());
			contatoElem.addContent(codParcElem);
			
			Element codContatoElem = new Element("CODCONTATO");
			codContatoElem.setText(contextSession.getSKW_CODCONTATO());
		
			contatoElem.addContent(codContatoElem);
			
			// Only the first requireMgeSession value is checked, and poll() removes it from the
			// parameter list; any other value, an empty list or a missing key leaves MGESESSION
			// out.
			if(params != null && params.containsKey("requireMgeSession") && "true".equals(params.get("requireMgeSession").poll())) {
				Element mgeSessionElem = new Element("MGESESSION");
				mgeSessionElem.setText(serviceHelper.getSKWSession());
				
				contatoElem.addContent(mgeSessionElem);
			}
			
			return contatoElem;
		}else {
			throw new RuntimeException("Não foi possível identificar parceiro e/ou contato vinculado à sua conta.");
		}
	}

}
