package br.com.meldaria.place.commons.infrastructure;

import br.com.meldaria.place.commons.authz.Role;
import br.com.meldaria.place.commons.authz.SecurityRoleCheck;
import br.com.meldaria.place.commons.definitions.Instances;
import br.com.meldaria.place.commons.definitions.Modules;
import br.com.meldaria.place.commons.definitions.Resources;

import java.io.StringReader;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/services")
public class XMLServiceBroker {
	
	@RequestMapping(value = "/{module}/{serviceName}",
			method = RequestMethod.POST,
			consumes = {MediaType.APPLICATION_XML_VALUE},
			produces = {MediaType.APPLICATION_XML_VALUE})
	@ResponseBody
	public Response broker(String requestBodyAsString, @PathVariable String module, @PathVariable String serviceName) {
		
		Document responseDoc = new Document();
		
		Element responseBody = new Element("responseBody");
		
		responseDoc.setRootElement(responseBody);
		
		System.out.println("a");
		
		try{
			
			System.out.println("b");
			
			Document requestDoc = null;

			// A missing or empty body becomes an empty root, so the service gets an empty
			// requestBody element.
			requestBodyAsString = ((requestBodyAsString == null) || (requestBodyAsString.isEmpty()))?"<requestBody/>":requestBodyAsString;

			try {
				SAXBuilder sax = new SAXBuilder();
				// Reject DOCTYPE declarations so external entities cannot be resolved
				sax.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				sax.setExpandEntities(false);
				requestDoc = sax.build(new StringReader(requestBodyAsString));
			} catch (Exception e) {
				// Rethrown with the service name; the outer catch turns it into a success="false"
				// reply.
				RuntimeException ex = new RuntimeException("Não foi possível parsear o arquivo XML de entrada. Formato de entrada inválido. Serviço: " + serviceName);
				ex.initCause(e);
				throw ex;
			}
			
			// Bean name is the Modules constant followed by serviceName; an unknown module throws
			// IllegalArgumentException.
			XMLService service = (XMLService) AppContext.getBean(Modules.valueOf(module) + serviceName);
			
			Element responseElem = null;
			// Never filled: doPost always receives null query parameters.
			MultivaluedMap<String, String> queryParams = null;
			Element requestBody = requestDoc.getRootElement(); 
			
			// A serviceName without a matching Instances constant throws here; the role takes the
			// default EXECUTE action.
			Role requiredRole = new Role(Resources.HTTPSERVICE, Instances.valueOf(serviceName));
			
			if(SecurityRoleCheck.hasRole(requiredRole)){
				
				System.out.println("c");
				
				responseElem = service.doPost(requestBody, queryParams);
				
				System.out.println("tem acesso");
				
				if(responseElem != null)
					responseBody.addContent(responseElem);
				
				responseBody.setAttribute("success", "true");
				
			}else{
				
				System.out.println("d");
				
				System.out.println("nao tem acesso");
				
				responseBody.removeContent();
				responseBody.setAttribute("success", "false");
				responseBody.setAttribute("mensagem", "Usuário não tem acesso a esse serviço.");
			}
			
		}catch(Exception ex){
			
			System.out.println("e");
			
			ex.printStackTrace();
			
			// Clears any partial output so a failed reply carries only the error attributes.
			responseBody.removeContent();
			
			responseBody.setAttribute("success", "false");
			
			StringBuffer erro;
			
			// Some exceptions carry no message; toString then still names the exception type.
			if(ex.getMessage() == null)
				erro = new StringBuffer("Erro Interno: ").append(ex.toString());
			else
				erro = new StringBuffer(ex.getMessage());
			
			responseBody.setAttribute("mensagem", erro.toString());
		}
		
		Format f = Format.getPrettyFormat();
		XMLOutputter outputter = new XMLOutputter(f);
		// Always HTTP 200; callers must read the success attribute.
		return Response.status(200).entity(outputter.outputString(responseDoc)).type(MediaType.APPLICATION_XML_VALUE).build();
	}
}
