/*
 * Shows the registration data of the partner stored in the session. doPost finds that Parceiro
 * record with its own fields, plus the city, state, address type and neighbourhood names fetched
 * through references. It then adds a readable main-segment label and has the helper shape the
 * single record with the presentation fields. Without a partner code it throws a RuntimeException.
 * When the query does not return exactly one record, the helper's response is returned without the
 * record.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.SWServiceHelper.PresentationField;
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

@Service("PORCLI@BuscaInfosParceiroService")
public class BuscaInfosParceiroService extends XMLService {

	@Autowired
	private HttpContextSession contextSession;

	/**
	 * AD_SEG_PRINC is fetched only so that doPost can derive SEG_PRINC from it.
	 */
	private final String[] fieldsToFind = {"CGC_CPF","NUMEND","CEP","COMPLEMENTO","DTNASC","AD_ATACADO","AD_VAREJO","AD_INDUSTRIA","AD_SERVICO","AD_SEG_PRINC", "RAZAOSOCIAL", "SIMPLES"};

	private static List<PresentationField> presentationFields = new ArrayList<>();

	private static Map<String, String> SEGMENTOS = new HashMap<>();

	static{
		SEGMENTOS.put("S", "Servi\u00E7os");
		SEGMENTOS.put("A", "Atacado Distribuidor");
		SEGMENTOS.put("I", "Ind\u00FAstria");
		SEGMENTOS.put("V", "Varejo");

		presentationFields.add(new PresentationField("RAZAOSOCIAL", "RAZAOSOCIAL", "Raz\u00E3o Social"));
		presentationFields.add(new PresentationField("CGC_CPF", "CNPJ", "CNPJ"));
		presentationFields.add(new PresentationField("DTNASC", "DTFUNDACAO", "Data de Funda\u00E7\u00E3o"));
		presentationFields.add(new PresentationField("Endereco_AD_TIPONOMEEND", "ENDERECO", "Endere\u00E7o"));
		presentationFields.add(new PresentationField("NUMEND", "NUMEND", "N\u00FAmero"));
		presentationFields.add(new PresentationField("COMPLEMENTO", "COMPLEMENTO", "Complemento"));
		presentationFields.add(new PresentationField("Bairro_NOMEBAI", "BAIRRO", "Bairro"));
		presentationFields.add(new PresentationField("CEP", "CEP"));
		presentationFields.add(new PresentationField("Cidade_NOMECID", "CIDADE", "Cidade"));
		presentationFields.add(new PresentationField("Cidade_UnidadeFederativa_UF", "UF", "Estado"));
		// SEG_PRINC is not an entity field but the value added through addResponseObj in doPost.
		presentationFields.add(new PresentationField("SEG_PRINC", "Segmento Principal"));
		presentationFields.add(new PresentationField("AD_ATACADO", "IS_ATACADO", "Atacado Distribuidor"));
		presentationFields.add(new PresentationField("AD_INDUSTRIA", "IS_INDUSTRIA", "Ind\u00FAstria"));
		presentationFields.add(new PresentationField("AD_SERVICO", "IS_SERVICO", "Servi\u00E7o"));
		presentationFields.add(new PresentationField("AD_VAREJO", "IS_VAREJO", "Varejo"));
		presentationFields.add(new PresentationField("Perfil_AD005_DESCRTIPPARC", "ATVPRINC", "Atividade Principal"));
		presentationFields.add(new PresentationField("SIMPLES", "Simples Nacional?"));
		presentationFields.add(new PresentationField("Perfil_AD002_DESCRTIPPARC", "FATURAMENTO", "Faturamento"));
		presentationFields.add(new PresentationField("Perfil_AD003_DESCRTIPPARC", "NUMFUNC", "Quantidade de Funcion\u00E1rios"));
		presentationFields.add(new PresentationField("Perfil_AD004_DESCRTIPPARC", "NVLPROC", "N\u00EDvel de Processos"));
		presentationFields.add(new PresentationField("AMBIENTE", "Banco de Dados"));
	}

	/**
	 * Adds infcad to the authorized request contexts and sets the module context to Resources.SKW.
	 */
	public BuscaInfosParceiroService() {
		authorizedRequestContext.add("infcad");

		moduleContext = Resources.SKW;
	}

	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params) {
		SWServiceHelper serviceHelper = new SWServiceHelper();

		String codParc = contextSession.getSKW_CODPARC();

		if (StringUtils.isNotEmpty(codParc)) {
			serviceHelper.setEntity("Parceiro", true);
			serviceHelper.setCriterio("CODPARC", codParc);
			serviceHelper.findFields(fieldsToFind);
			// The presentation list refers to these fetched values as Cidade_NOMECID,
			// Cidade_UnidadeFederativa_UF, Endereco_AD_TIPONOMEEND and Bairro_NOMEBAI, so a path
			// changed here has to change there too.
			serviceHelper.referenceFetch("Cidade", new String[]{"NOMECID"});
			serviceHelper.referenceFetch("Cidade.UnidadeFederativa", new String[]{"UF"});
			serviceHelper.referenceFetch("Endereco", new String[]{"AD_TIPONOMEEND"});
			serviceHelper.referenceFetch("Bairro", new String[]{"NOMEBAI"});

			List<Element> listEntidades = serviceHelper.callCrudFind();

			// Zero or several matches skip both the segment label and the record formatting.
			if(listEntidades.size() == 1) {
				Element entidade = listEntidades.get(0);

				serviceHelper.addResponseObj("SEG_PRINC", SEGMENTOS.get(entidade.getChildText("AD_SEG_PRINC")));

				serviceHelper.prepareResponseForObject(presentationFields, entidade);
			}

			return serviceHelper.getResponse();
		}else {
			throw new RuntimeException("Não foi possível identificar o parceiro vinculado à sua conta.");
		}
	}
}
