package br.com.meldaria.place.commons.utils;

import br.com.meldaria.place.commons.http.SWServiceInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Monta as requisições dos serviços do ERP (crud.find, crud.save, loadRecords e serviços de
 * módulo), executa-as com um SWServiceInvoker próprio e prepara a resposta &lt;entidades&gt;
 * devolvida ao broker.
 *
 */
public class SWServiceHelper {

	/**
	 * Campo apresentado na resposta: nome na linha, nome de saída (alias) e rótulo.
	 */
	public static class PresentationField {

		private final String name;

		private final String alias;

		private final String label;

		private final boolean visible;

		public PresentationField(String name, String label) {
			this(name, null, label, true);
		}

		public PresentationField(String name, String label, boolean visible) {
			this(name, null, label, visible);
		}

		/**
		 * @param alias nome do campo na resposta
		 */
		public PresentationField(String name, String alias, String label) {
			this(name, alias, label, true);
		}

		private PresentationField(String name, String alias, String label, boolean visible) {
			this.name = name;
			this.alias = alias;
			this.label = label;
			this.visible = visible;
		}

		/**
		 * @return o alias, se houver, senão o nome
		 */
		private String outputName() {
			return StringUtils.isNotEmpty(alias) ? alias : name;
		}
	}

	/**
	 * Campo gravado pelo crud.save.
	 */
	public static class Campo {

		private final String nome;

		private final String valor;

		public Campo(String nome, String valor) {
			this.nome = nome;
			this.valor = valor;
		}
	}

	private final SWServiceInvoker serviceInvoker = new SWServiceInvoker("http://app01.example:8080/mge", "SUP", "");

	// crud.find / crud.save
	private String entityName;

	private boolean includePresentationFields;

	private final List<String[]> criterios = new ArrayList<>();

	private String literalCriteria;

	private String[] fields;

	private final Map<String, String[]> referenceFetches = new LinkedHashMap<>();

	// loadRecords
	private Element dataSet;

	// resposta ao broker
	private final Element response = new Element("entidades");

	private final Map<String, String> responseObjs = new HashMap<>();

	/**
	 * Entidade dos próximos crud.find e crud.save.
	 */
	public void setEntity(String entityName) {
		setEntity(entityName, false);
	}

	/**
	 * @param includePresentationFields pede ao crud.find os campos de descrição das relações
	 */
	public void setEntity(String entityName, boolean includePresentationFields) {
		this.entityName = entityName;
		this.includePresentationFields = includePresentationFields;
	}

	/**
	 * Critério de igualdade do crud.find; todos devem valer.
	 */
	public void setCriterio(String nome, String valor) {
		criterios.add(new String[] { nome, valor });
	}

	/**
	 * Expressão do crud.find sobre as colunas da entidade (this.COL).
	 */
	public void setLiteralCriteria(String expression) {
		this.literalCriteria = expression;
	}

	/**
	 * Campos devolvidos pelo crud.find; sem eles vêm todas as colunas.
	 */
	public void findFields(String[] fields) {
		this.fields = fields;
	}

	/**
	 * Campos de uma relação no crud.find, devolvidos como R_R2_CAMPO.
	 * @param path relação, ex.: Cidade.UnidadeFederativa
	 */
	public void referenceFetch(String path, String[] fields) {
		referenceFetches.put(path, fields);
	}

	/**
	 * Executa o crud.find.
	 * @return as &lt;entidade&gt; encontradas, desligadas da resposta
	 */
	public List<Element> callCrudFind() {
		Element entity = new Element("entity");
		entity.setAttribute("name", entityName);
		if (includePresentationFields)
			entity.setAttribute("includePresentationFields", "S");
		for (String[] criterio : criterios) {
			Element elem = new Element("criterio");
			elem.setAttribute("nome", criterio[0]);
			elem.setAttribute("valor", criterio[1] == null ? "" : criterio[1]);
			entity.addContent(elem);
		}
		if (literalCriteria != null) {
			Element expression = new Element("expression");
			expression.setText(literalCriteria);
			entity.addContent(new Element("literalCriteria").addContent(expression));
		}
		if (fields != null) {
			Element fieldsElem = new Element("fields");
			for (String field : fields)
				serviceInvoker.createField(fieldsElem, field);
			entity.addContent(fieldsElem);
		}
		for (Map.Entry<String, String[]> reference : referenceFetches.entrySet()) {
			Element referenceElem = new Element("referenceFetch");
			referenceElem.setAttribute("name", reference.getKey());
			for (String field : reference.getValue())
				serviceInvoker.createField(referenceElem, field);
			entity.addContent(referenceElem);
		}

		List<Element> list = new ArrayList<>();
		Element entidades = call("crud.find", "mge", new Document(entity)).getChild("entidades");
		if (entidades != null) {
			for (Element entidade : new ArrayList<>(entidades.getChildren("entidade")))
				list.add(entidade.detach());
		}
		return list;
	}

	/**
	 * Executa o crud.save na entidade: altera a linha quando as chaves são dadas e ela existe,
	 * senão insere.
	 */
	public void callCrudSave(List<Campo> campos) {
		Element entity = new Element("entity");
		entity.setAttribute("name", entityName);
		for (Campo campo : campos)
			serviceInvoker.createCampo(entity, campo.nome, campo.valor);
		call("crud.save", "mge", new Document(entity));
	}

	/**
	 * Inicia o dataSet do próximo loadRecords.
	 */
	public void setDataSet(String rootEntity, String orderByExpression) {
		dataSet = new Element("dataSet");
		dataSet.setAttribute("rootEntity", rootEntity);
		if (orderByExpression != null)
			dataSet.setAttribute("orderByExpression", orderByExpression);
	}

	/**
	 * @param pathToFieldList caminho da entidade para a lista de campos separados por vírgula; a
	 * própria entidade raiz vai com path ""
	 */
	public void dataSetEntities(Map<String, String> pathToFieldList) {
		String rootEntity = dataSet.getAttributeValue("rootEntity");
		for (Map.Entry<String, String> entry : pathToFieldList.entrySet()) {
			String path = entry.getKey().equals(rootEntity) ? "" : entry.getKey();
			serviceInvoker.createEntity(dataSet, path, entry.getValue());
		}
	}

	/**
	 * Acrescenta o &lt;criteria&gt; ao dataSet.
	 */
	public void dataSetCriteria() {
		criteria();
	}

	/**
	 * Expressão SQL do critério, com ? para os parâmetros.
	 */
	public void dataSetExpression(String expression) {
		criteria().addContent(new Element("expression").setText(expression));
	}

	/**
	 * Valor do próximo ? da expressão.
	 * @param type tipo do parâmetro, ex.: N (numérico)
	 */
	public void dataSetParameter(String type, String value) {
		Element parameter = new Element("parameter");
		parameter.setAttribute("type", type);
		if (value != null)
			parameter.setText(value);
		criteria().addContent(parameter);
	}

	/**
	 * Executa o CRUDServiceProvider.loadRecords.
	 * @return uma &lt;entidade&gt; por linha, com os filhos nomeados pelos campos do metadata
	 */
	public List<Element> callLoadRecords() {
		List<Element> list = new ArrayList<>();
		Element entities = call("CRUDServiceProvider.loadRecords", "mge", new Document(dataSet.clone())).getChild("entities");
		if (entities == null)
			return list;

		List<String> names = new ArrayList<>();
		Element metadata = entities.getChild("metadata");
		Element metadataFields = metadata == null ? null : metadata.getChild("fields");
		if (metadataFields != null) {
			for (Element field : metadataFields.getChildren("field"))
				names.add(field.getAttributeValue("name"));
		}

		for (Element entity : entities.getChildren("entity")) {
			Element entidade = new Element("entidade");
			for (int i = 0; i < names.size(); i++) {
				Element field = new Element(names.get(i));
				String value = entity.getChildText("f" + i);
				if (value != null)
					field.setText(value);
				entidade.addContent(field);
			}
			list.add(entidade);
		}
		return list;
	}

	/**
	 * Executa um serviço de módulo do ERP.
	 * @param doc o requestBody
	 * @return o responseBody
	 */
	public Element callModuleService(String serviceName, String module, Document doc) {
		return call(serviceName, module, doc);
	}

	/**
	 * @return a sessão do ERP (JSESSIONID) deste helper, fazendo o login se preciso
	 */
	public String getSKWSession() {
		try {
			return serviceInvoker.getSessionId();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Prepara a resposta com uma &lt;entidade&gt; por linha.
	 */
	public void prepareResponseForList(List<PresentationField> presentationFields, List<Element> entidades) {
		prepareMetadata(presentationFields);
		for (Element entidade : entidades)
			response.addContent(prepareEntidade(presentationFields, entidade));
	}

	/**
	 * Prepara a resposta com uma só &lt;entidade&gt;.
	 */
	public void prepareResponseForObject(List<PresentationField> presentationFields, Element entidade) {
		prepareMetadata(presentationFields);
		response.addContent(prepareEntidade(presentationFields, entidade));
	}

	/**
	 * Valor de um campo apresentado que a linha não traz.
	 */
	public void addResponseObj(String name, String value) {
		responseObjs.put(name, value);
	}

	/**
	 * @return &lt;entidades&gt; com o &lt;metadata&gt; e as &lt;entidade&gt; preparadas (vazio antes de
	 * qualquer prepare)
	 */
	public Element getResponse() {
		return response;
	}

	/**
	 * Executa o serviço e devolve o responseBody; uma falha vira RuntimeException com a mensagem
	 * do ERP.
	 */
	private Element call(String serviceName, String module, Document doc) {
		try {
			Document responseDoc = serviceInvoker.call(serviceName, module, serviceInvoker.docToString(doc));
			Element responseBody = responseDoc.getRootElement().getChild("responseBody");
			return responseBody == null ? new Element("responseBody") : responseBody.detach();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private Element criteria() {
		Element criteria = dataSet.getChild("criteria");
		if (criteria == null) {
			criteria = new Element("criteria");
			dataSet.addContent(criteria);
		}
		return criteria;
	}

	/**
	 * Refaz o &lt;metadata&gt;: um &lt;campo nome label&gt; por campo apresentado.
	 */
	private void prepareMetadata(List<PresentationField> presentationFields) {
		response.removeChildren("metadata");
		Element metadata = new Element("metadata");
		for (PresentationField field : presentationFields) {
			Element campo = new Element("campo");
			campo.setAttribute("nome", field.outputName());
			campo.setAttribute("label", field.label == null ? "" : field.label);
			if (!field.visible)
				campo.setAttribute("visivel", "N");
			metadata.addContent(campo);
		}
		response.addContent(0, metadata);
	}

	/**
	 * Cada campo apresentado sob o nome de saída: o texto da linha, senão o valor de
	 * addResponseObj, senão vazio.
	 */
	private Element prepareEntidade(List<PresentationField> presentationFields, Element row) {
		Element entidade = new Element("entidade");
		for (PresentationField field : presentationFields) {
			String value = row.getChildText(field.name);
			if (value == null)
				value = responseObjs.containsKey(field.name) ? responseObjs.get(field.name) : responseObjs.get(field.outputName());
			Element elem = new Element(field.outputName());
			if (value != null)
				elem.setText(value);
			entidade.addContent(elem);
		}
		return entidade;
	}
}
