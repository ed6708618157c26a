/*
 * Handles POST requests to /services/{module}/{serviceName}. It parses the XML body, finds the
 * service bean for the module and name, collects the query parameters, and runs the service only
 * if the user holds the matching HTTPSERVICE role. The result goes inside a responseBody root with
 * a success attribute. Any exception is turned into success="false" plus a mensagem attribute
 * rather than being thrown.
 */
package br.com.meldaria.place.commons.infrastructure;

import br.com.meldaria.place.commons.authz.Role;
import br.com.meldaria.place.commons.authz.SecurityRoleCheck;
import br.com.meldaria.place.commons.definitions.Instances;
import br.com.meldaria.place.commons.definitions.Resources;
import br.com.meldaria.place.commons.http.XMLService;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Classe controller que redireciona a requisição para o serviço adequado.
 *
 */
@Controller
@RequestMapping("/services")
public class XMLServiceBroker {

  /**
   * Executa o serviço conforme passado na requisição.
   * @param requestBodyAsString O XML da requisição.
   * @param module O módulo do serviço a ser executado.
   * @param serviceName O nome do serviço.
   * @return XML de resposta.
   */
  @RequestMapping(value = "/{module}/{serviceName}", method = { RequestMethod.POST }, consumes = {
      "application/xml" }, produces = { "application/xml" })
  public @ResponseBody
  Response broker(@RequestBody(required = false) String requestBodyAsString, @PathVariable String module,  @PathVariable String serviceName,
      HttpServletRequest request, HttpServletResponse response) {
    Document responseDoc;
    Element responseBody;
    responseDoc = new Document();
    responseBody = new Element("responseBody");

    responseDoc.setRootElement(responseBody);

    System.out.println("a");
    try {
      System.out.println("b");
      Document requestDoc = null;

      // A missing or empty body becomes an empty root element, so requestDoc always has a root for
      // getRootElement below.
      if ((requestBodyAsString == null) || (requestBodyAsString.isEmpty())) {
        requestBodyAsString = "<requestBody/>";
      }
      try {
        SAXBuilder builder = new SAXBuilder();
        // Impede a resolução de entidades e DTDs externos no XML recebido
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        requestDoc = builder.build(new StringReader(requestBodyAsString));

      } catch (Exception e) {
        // The original parse error is kept as the cause. The outer catch then sends this message
        // back to the caller as mensagem.
        RuntimeException ex = new RuntimeException("Não foi possível parsear o arquivo XML de entrada. Formato de entrada inválido. Serviço: " + serviceName);
        ex.initCause(e);
        throw ex;
      }

      // The bean name is module@serviceName. The lookup runs before the role check, so its failure
      // is reported even to users without access.
      XMLService service = (XMLService) AppContext.getBean(module + "@" + serviceName);
      Element responseElem = null;

      // Each parameter name maps to a list of all its values in request order. For example,
      // ?a=1&a=2 gives a → [1, 2].
      Map<String, LinkedList<String>> queryParams = new HashMap<String, LinkedList<String>>();
      request.getParameterMap().forEach((name, values) -> queryParams.put(name, new LinkedList<String>(Arrays.asList(values))));
      Element requestBody = requestDoc.getRootElement();

      // The two-argument Role constructor defaults the action to EXECUTE. For example, serviceName
      // "testeService" requires HTTPSERVICE_TESTESERVICE_EXECUTE. A name with no matching
      // Instances constant makes valueOf throw IllegalArgumentException, which is reported through
      // the outer catch.
      Role requiredRole = new Role(Resources.HTTPSERVICE, Instances.valueOf(serviceName.toUpperCase()));

      System.out.println(requiredRole.getAuthority());

      if(SecurityRoleCheck.hasRole(requiredRole)) {
        System.out.println("c");
        responseElem = service.doPost(request, response, requestBody, queryParams);
        System.out.println("tem acesso");
        // A null result from the service still counts as success and gives an empty responseBody.
        if (responseElem != null) {
          responseBody.addContent(responseElem);
        }
        responseBody.setAttribute("success", "true");
      } else {
        System.out.println("d");
        System.out.println("nao tem acesso");
        responseBody.removeContent();
        responseBody.setAttribute("success", "false");
        responseBody.setAttribute("mensagem", "Usuário não tem acesso a esse serviço.");

      }
      
    } catch (Exception ex) {
      System.out.println("e");
      ex.printStackTrace();
      // Clearing the content drops anything added to responseBody before the failure, so only the
      // error attributes are sent.
      responseBody.removeContent();
      responseBody.setAttribute("success", "false");
      StringBuffer erro;
      // Exceptions without a message fall back to their toString. For example, a bare
      // NullPointerException gives "Erro Interno: java.lang.NullPointerException".
      if (ex.getMessage() == null) {
        erro = new StringBuffer("Erro Interno: ").append(ex.toString());
        } else {
        erro = new StringBuffer(ex.getMessage());
      }

      responseBody.setAttribute("mensagem", erro.toString());
    }

    Format f = Format.getPrettyFormat();
    XMLOutputter outputter = new XMLOutputter(f);
    // The HTTP status is always OK, even for errors or denied access. Callers must read the
    // success attribute to tell the outcomes apart.
    return Response.status(Response.Status.OK).entity(outputter.outputString(responseDoc)).type("application/xml").build();
  }


}
