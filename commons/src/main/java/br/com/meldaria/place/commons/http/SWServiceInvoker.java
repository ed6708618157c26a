package br.com.meldaria.place.commons.http;

import br.com.meldaria.place.commons.utils.StringUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Chama os serviços do ERP (Meldaria-W) por HTTP: POST de um serviceRequest XML em
 * &lt;url sem o último segmento&gt;/&lt;módulo&gt;/service.sbr?serviceName=&lt;serviço&gt;.
 *
 */
public class SWServiceInvoker {

	/**
	 * Propriedade de sistema que, quando definida, substitui a url do ERP.
	 */
	public static final String URL_PROPERTY = "skw.url";

	/**
	 * Propriedades de sistema que, quando definidas, substituem o usuário e a senha do ERP.
	 */
	public static final String USER_PROPERTY = "skw.user";

	public static final String PASSWORD_PROPERTY = "skw.password";

	private final String url;

	private final String user;

	private final String password;

	/**
	 * Sessão do ERP deste invoker, obtida no primeiro call.
	 */
	private String jsessionid;

	/**
	 * @param url endereço do ERP, como http://app01.example:8080/mge (a propriedade skw.url o substitui)
	 * @param user usuário do ERP (a propriedade skw.user o substitui)
	 * @param password senha do usuário (a propriedade skw.password a substitui)
	 */
	public SWServiceInvoker(String url, String user, String password) {
		String configured = System.getProperty(URL_PROPERTY);
		this.url = StringUtils.isNotEmpty(configured) ? configured : url;
		this.user = System.getProperty(USER_PROPERTY, user == null ? "" : user);
		this.password = System.getProperty(PASSWORD_PROPERTY, password == null ? "" : password);
	}

	/**
	 * Executa o serviço na sessão deste invoker, fazendo o login na primeira vez.
	 * @param serviceName nome do serviço, ex.: crud.find
	 * @param module módulo do ERP, ex.: mge
	 * @param body XML do requestBody
	 * @return o serviceResponse
	 * @throws Exception com a statusMessage do ERP quando o serviço falha
	 */
	public Document call(String serviceName, String module, String body) throws Exception {
		return post(serviceName, module, body, getSessionId());
	}

	/**
	 * Executa o serviço na sessão dada.
	 * @param jsessionid sessão do ERP enviada no cookie JSESSIONID
	 * @throws Exception com a statusMessage do ERP quando o serviço falha
	 */
	public Document call2(String serviceName, String module, String body, String jsessionid) throws Exception {
		return post(serviceName, module, body, jsessionid);
	}

	/**
	 * @return a sessão do ERP deste invoker, fazendo o login se ainda não houver
	 * @throws Exception quando o login falha
	 */
	public synchronized String getSessionId() throws Exception {
		if (jsessionid == null) {
			Element login = new Element("login");
			login.setAttribute("usuario", user);
			login.setAttribute("senha", password);
			Document response = post("LoginSP.login", "mge", docToString(new Document(login)), null);
			Element responseBody = response.getRootElement().getChild("responseBody");
			String id = responseBody == null ? null : responseBody.getChildTextTrim("jsessionid");
			if (!StringUtils.isNotEmpty(id))
				throw new Exception("O ERP não devolveu a sessão (jsessionid) no login.");
			jsessionid = id;
		}
		return jsessionid;
	}

	/**
	 * @return o elemento raiz como texto XML, sem declaração
	 */
	public String docToString(Document doc) {
		return new XMLOutputter(Format.getRawFormat()).outputString(doc.getRootElement());
	}

	/**
	 * Acrescenta &lt;field name=""/&gt; ao elemento.
	 */
	public void createField(Element parent, String name) {
		Element field = new Element("field");
		field.setAttribute("name", name);
		parent.addContent(field);
	}

	/**
	 * Acrescenta &lt;campo nome=""&gt;valor&lt;/campo&gt; à entidade; valor nulo fica vazio.
	 */
	public void createCampo(Element entity, String name, String value) {
		Element campo = new Element("campo");
		campo.setAttribute("nome", name);
		if (value != null)
			campo.setText(value);
		entity.addContent(campo);
	}

	/**
	 * Acrescenta &lt;entity path=""&gt;&lt;fieldset list=""/&gt;&lt;/entity&gt; ao dataSet.
	 */
	public void createEntity(Element dataSet, String path, String list) {
		Element fieldset = new Element("fieldset");
		fieldset.setAttribute("list", list);
		Element entity = new Element("entity");
		entity.setAttribute("path", path);
		entity.addContent(fieldset);
		dataSet.addContent(entity);
	}

	/**
	 * Envia o serviceRequest e devolve o serviceResponse de status 1; outro status vira exceção
	 * com a statusMessage.
	 */
	private Document post(String serviceName, String module, String body, String sessionId) throws Exception {
		XMLOutputter outputter = new XMLOutputter();
		String request = "<serviceRequest serviceName=\"" + outputter.escapeAttributeEntities(serviceName) + "\"><requestBody>"
				+ (body == null ? "" : body) + "</requestBody></serviceRequest>";
		byte[] bytes = request.getBytes(StandardCharsets.UTF_8);

		URL endpoint = new URL(baseUrl() + "/" + module + "/service.sbr?serviceName=" + URLEncoder.encode(serviceName, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		if (StringUtils.isNotEmpty(sessionId))
			connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
		connection.setFixedLengthStreamingMode(bytes.length);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(bytes);
		}

		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null)
			throw new Exception("O ERP respondeu HTTP " + status + " ao serviço " + serviceName + ".");
		Document response;
		try (InputStream stream = in) {
			response = new SAXBuilder().build(stream);
		} catch (JDOMException e) {
			throw new Exception("Resposta inválida do ERP (HTTP " + status + ") ao serviço " + serviceName + ".", e);
		}

		Element root = response.getRootElement();
		if (!"1".equals(root.getAttributeValue("status"))) {
			String message = root.getChildTextTrim("statusMessage");
			throw new Exception(StringUtils.isNotEmpty(message) ? message : "O ERP recusou o serviço " + serviceName + ".");
		}
		return response;
	}

	/**
	 * @return a url sem o último segmento: http://host:8080/mge dá http://host:8080
	 */
	private String baseUrl() {
		String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		int slash = base.lastIndexOf('/');
		return slash > base.indexOf("//") + 1 ? base.substring(0, slash) : base;
	}
}
