package br.com.meldaria.place.commons.spring;

import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jdom2.Element;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.SessionScope;

/**
 * Dados do usuário logado no ERP (Meldaria-W), um por sessão HTTP: lidos na primeira consulta,
 * pelo contato cujo EMAIL é o nome do usuário. Sem esse contato, todos são null.
 *
 */
@Component
@SessionScope
public class HttpContextSession {

	/**
	 * Usuário para o qual os dados foram lidos; null enquanto não lidos.
	 */
	private String loadedUser;

	private String codParc;

	private String codContato;

	private String codParcMatriz;

	private String dtAtual;

	/**
	 * @return o CODPARC do contato do usuário
	 */
	public String getSKW_CODPARC() {
		load();
		return codParc;
	}

	/**
	 * @return o CODCONTATO do contato do usuário
	 */
	public String getSKW_CODCONTATO() {
		load();
		return codContato;
	}

	/**
	 * @return o CODPARCMATRIZ do parceiro do contato
	 */
	public String getSKW_CODPARCMATRIZ() {
		load();
		return codParcMatriz;
	}

	/**
	 * @return a data do servidor (dd/MM/yyyy) do momento da leitura
	 */
	public String getSKW_DTATUAL() {
		load();
		return dtAtual;
	}

	/**
	 * Lê os dados do ERP uma vez para o usuário logado. Uma falha do ERP sobe e a próxima
	 * consulta tenta de novo.
	 */
	private synchronized void load() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		String user = auth == null || auth.getPrincipal() == null ? null : auth.getPrincipal().toString();
		if (user != null && user.equals(loadedUser))
			return;

		codParc = null;
		codContato = null;
		codParcMatriz = null;
		dtAtual = null;
		loadedUser = null;
		if (!StringUtils.isNotEmpty(user))
			return;

		SWServiceHelper contatoHelper = new SWServiceHelper();
		contatoHelper.setEntity("Contato");
		contatoHelper.setCriterio("EMAIL", user);
		contatoHelper.findFields(new String[] { "CODCONTATO", "CODPARC" });
		List<Element> contatos = contatoHelper.callCrudFind();

		if (!contatos.isEmpty()) {
			String contato = text(contatos.get(0), "CODCONTATO");
			String parceiro = text(contatos.get(0), "CODPARC");
			String matriz = null;
			if (parceiro != null) {
				SWServiceHelper parceiroHelper = new SWServiceHelper();
				parceiroHelper.setEntity("Parceiro");
				parceiroHelper.setCriterio("CODPARC", parceiro);
				parceiroHelper.findFields(new String[] { "CODPARCMATRIZ" });
				List<Element> parceiros = parceiroHelper.callCrudFind();
				if (!parceiros.isEmpty())
					matriz = text(parceiros.get(0), "CODPARCMATRIZ");
			}
			codContato = contato;
			codParc = parceiro;
			codParcMatriz = matriz;
			dtAtual = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		}
		loadedUser = user;
	}

	/**
	 * @return o texto do campo, ou null se ausente ou vazio
	 */
	private static String text(Element entidade, String campo) {
		String value = entidade.getChildTextTrim(campo);
		return StringUtils.isNotEmpty(value) ? value : null;
	}
}
