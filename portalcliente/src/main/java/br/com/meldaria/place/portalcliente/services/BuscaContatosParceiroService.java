/*
 * Lists the contacts of the partner stored in the session and enriches each one with its portal
 * user data. Contacts are fetched once and indexed by e-mail, or by CODCONTATO when there is no
 * e-mail, into ContatoInfo holders. The user DAO is then queried with all the e-mails and its
 * results fill those holders. A second pass over the same contact elements appends CODUSU,
 * IS_ATIVOW and IS_ATIVOPLACE before the helper formats the list. Requests without a partner code
 * fail with a RuntimeException.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.daointerfaces.GenericObject;
import br.com.meldaria.place.commons.daointerfaces.IDao;
import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.SWServiceHelper.PresentationField;
import br.com.meldaria.place.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service("PORCLI@BuscaContatosParceiroService")
public class BuscaContatosParceiroService extends XMLService {

	@Autowired
	private HttpContextSession contextSession;

	@Autowired
	private ApplicationContext context;

	private final String[] fieldsToFind = {"ATIVO", "CODCONTATO", "NOMECONTATO", "CARGO", "EMAIL", "TELEFONE", "DTNASC", "AD_ABREOS", "AD_CHAT", "AD_DOWNLOAD", "POSSUIACESSOBT", "RECEBEBOLETOEMAIL", "RECEBENOTAEMAIL", "AD_RECAVICOB"};

	/**
	 * The last three entries are the elements appended in doPost rather than fields read from the
	 * Contato entity.
	 */
	private static List<PresentationField> presentationFields = new ArrayList<>();

	static{
		presentationFields.add(new PresentationField("NOMECONTATO", "Nome"));
		presentationFields.add(new PresentationField("CODCONTATO", "C\u00F3digo do Contato"));
		presentationFields.add(new PresentationField("CARGO", "Cargo"));
		presentationFields.add(new PresentationField("EMAIL", "E-mail", false));
		presentationFields.add(new PresentationField("TELEFONE", "Telefone"));
		presentationFields.add(new PresentationField("DTNASC", "Data de Nascimento"));
		presentationFields.add(new PresentationField("ATIVO", "Ativo"));
		presentationFields.add(new PresentationField("AD_ABREOS", "ABREOS", "Pode abrir OS?"));
		presentationFields.add(new PresentationField("AD_CHAT", "CHAT", "Pode acessar o chat?"));
		presentationFields.add(new PresentationField("AD_DOWNLOAD", "DOWNLOAD", "Pode fazer download?"));
		presentationFields.add(new PresentationField("POSSUIACESSOBT", "Possui Acesso Banco Talento?"));
		presentationFields.add(new PresentationField("RECEBEBOLETOEMAIL", "Recebe boleto por e-mail?"));
		presentationFields.add(new PresentationField("RECEBENOTAEMAIL", "Recebe Nota por e-mail?"));
		presentationFields.add(new PresentationField("AD_RECAVICOB", "RECAVICOB", "Recebe aviso de cobran\u00E7a?"));
		presentationFields.add(new PresentationField("CODUSU", "C\u00F3digo de Usu\u00E1rio"));
		presentationFields.add(new PresentationField("IS_ATIVOW", "Ativo no Meldaria-W ?"));
		presentationFields.add(new PresentationField("IS_ATIVOPLACE", "Ativo no Meldaria Place ?"));
	}

	/**
	 * Adds cttaut to the authorized request contexts and sets the module context to Resources.SKW.
	 */
	public BuscaContatosParceiroService() {
		authorizedRequestContext.add("cttaut");
		moduleContext = Resources.SKW;
	}

	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params) {
		IDao usuarioDao = (IDao) context.getBean("usuarioDao");

		String codParc = contextSession.getSKW_CODPARC();

		if (StringUtils.isNotEmpty(codParc)) {
			SWServiceHelper serviceHelper = new SWServiceHelper();	

			serviceHelper.setEntity("Contato");			
			serviceHelper.setCriterio("CODPARC", codParc);
			serviceHelper.findFields(fieldsToFind);

			List<Element> listEntidades = serviceHelper.callCrudFind();

			// Every contact's e-mail goes into the key list, including empty or missing ones,
			// while the map key falls back to CODCONTATO.
			Collection<String> usernames = new ArrayList<>();
			Map<String, ContatoInfo> mapUsuarios = new HashMap<>();

			for(Element entidade : listEntidades) {
				String email = entidade.getChildText("EMAIL");
				boolean hasEmail = StringUtils.isNotEmpty(email);

				usernames.add(email);

				ContatoInfo contatoInfo = new ContatoInfo();
				contatoInfo.setAtivoW("S".equals(entidade.getChildText("ATIVO")));

				// Contacts sharing an e-mail map to one holder, so the last one's ATIVO value wins
				// and all of them receive the same CODUSU and flags.
				if(hasEmail) {
					mapUsuarios.put(email, contatoInfo);
				}else {
					mapUsuarios.put(entidade.getChildText("CODCONTATO"), contatoInfo);
				}
			}

			List<GenericObject> listUsuarios = usuarioDao.findByKeys(usernames);

			for(GenericObject object : listUsuarios) {
				String email = object.getValueAsString("email");
				String codUsu = object.getValueAsString("codUsu");
				// Boolean.parseBoolean yields true only for the text true, in any letter case, so
				// a missing ativo value reads as inactive.
				boolean isAtivoPlace = Boolean.parseBoolean(object.getValueAsString("ativo"));

				// Users are matched back to contacts by e-mail, which is the map key for every
				// contact that has one.
				ContatoInfo userInfo = mapUsuarios.get(email);
				userInfo.setAtivoPlace(isAtivoPlace);
				userInfo.setCodUsu(codUsu);
			}

			for(Element entidade : listEntidades) {
				String email = entidade.getChildText("EMAIL");
				boolean hasEmail = StringUtils.isNotEmpty(email);

				// Must rebuild the key exactly as the first loop did, or the lookup misses the
				// holder for this contact.
				String key = hasEmail ? entidade.getChildText("EMAIL") : entidade.getChildText("CODCONTATO");

				ContatoInfo contatoInfo = mapUsuarios.get(key);

				// Contacts with no matching user keep the empty default CODUSU and get N for
				// IS_ATIVOPLACE.
				Element codUsuElem = new Element("CODUSU");
				codUsuElem.setText(contatoInfo.getCodUsu());
				entidade.addContent(codUsuElem);

				Element ativoWElem = new Element("IS_ATIVOW");
				ativoWElem.setText(contatoInfo.isAtivoW() ? "S" : "N");
				entidade.addContent(ativoWElem);

				Element ativoPlaceElem = new Element("IS_ATIVOPLACE");
				ativoPlaceElem.setText(contatoInfo.isAtivoPlace() ? "S" : "N");
				entidade.addContent(ativoPlaceElem);
			}

			serviceHelper.prepareResponseForList(presentationFields, listEntidades);

			return serviceHelper.getResponse();
		}else {
			throw new RuntimeException("Não foi possível identificar o parceiro vinculado à sua conta.");
		}
	}

	/**
	 * Per-contact holder that joins the contact's ATIVO flag with the portal user's code and
	 * active state; codUsu starts empty and the setter ignores null, so the appended CODUSU
	 * element always gets a string.
	 */
	private class ContatoInfo {
		private String codUsu = "";

		private boolean isAtivoPlace;

		private boolean isAtivoW;

		public void setAtivoPlace(boolean isAtivo) {
			this.isAtivoPlace = isAtivo;
		}

		public boolean isAtivoPlace() {
			return isAtivoPlace;
		}

		public void setAtivoW(boolean isAtivo) {
			this.isAtivoW = isAtivo;
		}

		public boolean isAtivoW() {
			return isAtivoW;
		}

		public void setCodUsu(String codUsu) {
			if(codUsu != null) {
				this.codUsu = codUsu;
			}
		}

		public String getCodUsu() {
			return this.codUsu;
		}
	}
}
