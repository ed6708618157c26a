/*
 * Returns the PerfilContato records for one contact of a partner, after checking that the
 * requested partner code matches the partner in the session. doPost reads codParc and codContato
 * from the parametros child and builds a crud.find request with one criterio for each code. The
 * request asks for the fields in fieldsToFind and adds a referenceFetch on Perfil for
 * DESCRTIPPARC. It sends the request through serviceInvoker and returns the detached entidades
 * element. A failure in the remote call is printed and rethrown as a RuntimeException.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.SWServiceInvoker;
import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;

import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PORCLI@BuscaPerfilContatoService")
public class BuscaPerfilContatoService extends XMLService {

	@Autowired
	private HttpContextSession contextSession;
	private final SWServiceInvoker serviceInvoker = new SWServiceInvoker("http://app01.example:8080/mge", "SUP", "");
	/**
	 * Fields requested from PerfilContato; each name becomes a child of the fields element through
	 * createField.
	 */
	private final String[] fieldsToFind = {"CODTIPPARC", "DTCERTIF"};

	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response,
			Element requestBody, Map<String, LinkedList<String>> params) {
		Element parametros = requestBody.getChild("parametros");
		String codParc = parametros.getChildText("codParc");
		String codContato = parametros.getChildText("codContato");
		// A missing codParc, or one that differs from the session partner, rejects the request, so
		// a client reads only its own partner's contacts; codContato is passed on unchecked.
		if (codParc == null || !codParc.equals(contextSession.getSKW_CODPARC()))
			throw new RuntimeException("Ação inválida");
		Document doc = new Document();
		Element entity = new Element("entity");
		entity.setAttribute("name", "PerfilContato");
		doc.addContent(entity);
		Element criterio1 = new Element("criterio");
		criterio1.setAttribute("nome", "CODPARC");
		criterio1.setAttribute("valor", codParc);
		entity.addContent(criterio1);
		Element criterio2 = new Element("criterio");
		criterio2.setAttribute("nome", "CODCONTATO");
		criterio2.setAttribute("valor", codContato);
		entity.addContent(criterio2);
		Element fieldsElem = new Element("fields");
		entity.addContent(fieldsElem);
		for (String fieldName : this.fieldsToFind) {
			serviceInvoker.createField(fieldsElem, fieldName);
		}
		Element referenceFetch = new Element("referenceFetch");
		referenceFetch.setAttribute("name", "Perfil");
		entity.addContent(referenceFetch);
		serviceInvoker.createField(referenceFetch, "DESCRTIPPARC");
		try {
			Document responseDoc = serviceInvoker.call("crud.find", "mge", serviceInvoker.docToString(doc));
			Element serviceResponse = responseDoc.getRootElement();
			Element responseBody = serviceResponse.getChild("responseBody");
			Element entidades = responseBody.getChild("entidades");
			// detach takes entidades out of the response document so the caller can attach it
			// elsewhere; JDOM refuses to add an element that still has a parent.
			return entidades.detach();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}
