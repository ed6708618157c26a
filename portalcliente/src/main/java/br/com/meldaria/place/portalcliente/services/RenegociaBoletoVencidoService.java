/*
 * Renegotiates an overdue receivable title for the partner held in the session, working only
 * through remote calls to the ERP. doPost first reads the next business day, then checks that the
 * title belongs to the partner and is eligible, which also records its original due date in
 * dtVenc. It then has the ERP compute interest and fine as of that day and stores them. Next it
 * moves the due date to that day, appending the old date to the history, and finally flags the
 * title as renegotiated by the session contact. Instance fields carry state between steps, and
 * doPost is synchronized so calls on one instance run one at a time.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.SWServiceInvoker;
import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.StringUtils;
import br.com.meldaria.place.portalcliente.helper.BoletoHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PORCLI@RenegociaBoletoVencidoService")
public class RenegociaBoletoVencidoService extends XMLService
{

	@Autowired
	private HttpContextSession contextSession;
	
	/**
	 * Used by every method that builds its own XML request; validaTituloParceiro goes through
	 * SWServiceHelper instead.
	 */
	private final SWServiceInvoker serviceInvoker = new SWServiceInvoker("http://erp.example:8080/mge", "SERVICE_USER", "");
	/**
	 * Filled by calculaJuroMulta with field name to value pairs from the loadRecords response;
	 * only the VLRJUROCALC and VLRMULTACALC entries are read back.
	 */
	private Map<String, String> mapJuroMulta = new HashMap<String, String>();
	/**
	 * These four values are sent both as transaction properties of the calculation load and as
	 * attributes of the save in gravaJurosMultaCalculados, so the calculation and the save use the
	 * same parameters.
	 */
	private final String juro = "0.0800";
	private final String multa = "2.00";
	private final String carencia = "0";
	private final String tipoJuro = "1";
	/**
	 * Original due date of the validated title as dd/MM/yyyy. validaTituloParceiro sets it and
	 * doPost reads it for the history text, so it holds the last value written on this instance.
	 */
	private String dtVenc;
	
	public RenegociaBoletoVencidoService() {
		
		authorizedRequestContext.add("boleto");
		moduleContext = Resources.SKW;
	}

	@Override
	public synchronized Element doPost(HttpServletRequest request, HttpServletResponse response, Element requestBody, Map<String, LinkedList<String>> params)
	{
		// An empty partner code stops the request with an exception before any remote call.
		String codParc = contextSession.getSKW_CODPARC();
		if (StringUtils.isNotEmpty(codParc))
		{
			Element parametros = requestBody.getChild("parametros");
			
			// A request body without a parametros child fails here with a NullPointerException,
			// since getChild returns null.
			String nuFin = parametros.getChildText("nuFin");
			// Computed before validation. The result is both the date the interest is calculated
			// for and the new due date. A failed lookup stops the renegotiation.
			String dtBase = calculaDataBase();
			
			// A false result covers several cases: BoletoHelper rejects the title, NUFIN is not
			// numeric, no row matches, or the due date does not parse. All of them end in the same
			// "Ação inválida" error.
			if(validaTituloParceiro(nuFin))
			{
				// Order matters. validaTituloParceiro sets dtVenc, which atualizaDataVencimento
				// reads. renegociadoMeldariaPlace runs last because its flag makes the title fail
				// validation afterwards. A step that fails throws, so the later steps do not run.
				calculaJuroMulta(nuFin, dtBase);
				atualizaDataVencimento(nuFin, dtVenc, dtBase);
				renegociadoMeldariaPlace(nuFin);
			
			} else
				throw new RuntimeException("Ação inválida");
		} else
			throw new RuntimeException("Não foi possível identificar o parceiro vinculado à sua conta e/ou data atual do servidor.");
		
		// The work is all side effects in the ERP; no response element is built.
		return null;
	}
	
	
	/**
	 * Returns true only when the session date is present, BoletoHelper deems the title
	 * renegotiable, NUFIN is all digits, and a matching Financeiro row with a parsable DTVENC is
	 * found. A missing session date throws instead of returning false. As a side effect it sets
	 * dtVenc.
	 */
	private boolean validaTituloParceiro(String nuFin)
	{
		String dtAtual = contextSession.getSKW_DTATUAL();
		if(StringUtils.isNotEmpty(dtAtual)) {
			
			BoletoHelper boletoHelper = new BoletoHelper(dtAtual, nuFin);
			if(boletoHelper.isRenegociavel())
			{
				// NUFIN is placed literally into the criteria, so only plain numbers are accepted
				if(nuFin == null || !nuFin.matches("\\d+"))
					return false;
				
				SWServiceHelper serviceHelper = new SWServiceHelper();
				serviceHelper.setEntity("Financeiro");
				// The criteria keep only rows with RECDESP = 1, PROVISAO = 'N', a null DHBAIXA, a
				// non-blank NOSSONUM and no 'S' in AD_RENEGSKPLACE, limited to the session partner
				// and this NUFIN. The flag set by renegociadoMeldariaPlace and the NOSSONUM
				// emptied by atualizaDataVencimento both make a renegotiated title drop out here.
				serviceHelper.setLiteralCriteria(
						new StringBuilder()
						.append("(this.RECDESP = 1 AND this.PROVISAO = 'N' AND this.DHBAIXA IS NULL  AND this.NOSSONUM > ' ' AND (this.AD_RENEGSKPLACE = 'N' OR this.AD_RENEGSKPLACE IS NULL) ")
						.append("AND this.CODPARC = ").append(contextSession.getSKW_CODPARC())
						.append(" AND this.NUFIN = ").append(nuFin)
						.append(" AND NOT (this.PROVISAO = 'S' AND this.DHBAIXA IS NOT NULL AND this.ORIGEM = 'E' AND this.AD_RENEGSKPLACE = 'S'))")
						.toString());
						
				List<Element> listEntidades = serviceHelper.callCrudFind(); 
				if(listEntidades.size() > 0)
				{
					Element entidade = serviceHelper.callCrudFind().get(0);
					// DTVENC arrives with hours and minutes; it is reparsed and kept as date only,
					// so the history text gets just the day.
					SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
					try {
						dtVenc = outputFormat.format(inputFormat.parse(entidade.getChildText("DTVENC")));
					
						if(entidade.getChildren().size() > 0)
							return true;
						else
							return false;
					
					} catch (ParseException e) {
						
						// A parse failure is logged and treated like an ineligible title.
						e.printStackTrace();
						return false;
					}
					
				} else
					return false;
					
			} else
				return false;
			
		} else
			
			throw new RuntimeException("Não foi possível identificar a data atual do servidor.");
	}
	
	/**
	 * Loads the computed interest and fine for the title, then stores them. The criteria match
	 * only while VLRMULTA and VLRJURO are both null or zero. When no row comes back, or the load
	 * or the save fails, nothing is stored and the renegotiation stops.
	 */
	private void calculaJuroMulta(String nuFin, String dtBase)
	{
		//XML de requisição
		Document doc = new Document();
		// Request for CRUDServiceProvider.loadRecords on Financeiro; the txProperties added below
		// carry the calculation parameters.
		Element dataSet = new Element("dataSet");
		dataSet.setAttribute("rootEntity", "Financeiro");
		dataSet.setAttribute("crudListener", "br.com.meldaria.mgefin.model.listeners.GerenciaCobrancaCrudListener");
		dataSet.setAttribute("includePresentationFields", "S"); 
		dataSet.setAttribute("parallelLoader", "true");  
		dataSet.setAttribute("disableRowsLimit", "true");  
		dataSet.setAttribute("datasetid", "1406640233404_1"); 
		doc.addContent(dataSet);
		
		Element fieldset = new Element("fieldset");
		// The response metadata lists these fields; VLRJUROCALC and VLRMULTACALC are the values
		// passed on to the save.
		fieldset.setAttribute("list", "NUFIN,VLRDESDOB,VLRJURO,VLRMULTA,VLRJUROCALC,VLRMULTACALC");
		Element entity = new Element("entity");
		entity.setAttribute("path", "");
		entity.addContent(fieldset);
		dataSet.addContent(entity);
		
		Element txProperties = new Element("txProperties");
		dataSet.addContent(txProperties);
		
		Element prop1 = new Element("prop");
		prop1.setAttribute("name", "GerenciaCobranca.juroDia");
		prop1.setAttribute("value", juro);
		txProperties.addContent(prop1);
		
		Element prop2 = new Element("prop");
		prop2.setAttribute("name", "GerenciaCobranca.diasCarencia");
		prop2.setAttribute("value", carencia);
		txProperties.addContent(prop2);
		
		Element prop3 = new Element("prop");
		prop3.setAttribute("name", "GerenciaCobranca.tipoJuro");
		prop3.setAttribute("value", tipoJuro);
		txProperties.addContent(prop3);
		
		Element prop4 = new Element("prop");
		prop4.setAttribute("name", "GerenciaCobranca.multa");
		prop4.setAttribute("value", multa);
		txProperties.addContent(prop4);
		
		Element prop5 = new Element("prop");
		// dtBase, the next business day, is the date the amounts are calculated for; the same
		// value becomes the new due date.
		prop5.setAttribute("name", "GerenciaCobranca.dataBase");
		prop5.setAttribute("value", dtBase);
		txProperties.addContent(prop5);
		
		Element criteria = new Element("criteria");
		dataSet.addContent(criteria);
		
		Element expression = new Element("expression");
		// The ? is bound to the parameter element below, typed N. NUFIN has already passed the
		// digits-only check, so a non-numeric value never reaches this point.
		expression.setText("(this.NUFIN IN (?)) AND (nullValue(VLRMULTA,0.0) = 0.0 AND nullValue(VLRJURO,0.0) = 0.0)");
		criteria.addContent(expression);
		
		Element parameter = new Element("parameter");
		parameter.setAttribute("type", "N");
		parameter.setText(nuFin);
		criteria.addContent(parameter);
		
		try {
			
			//XML de resposta
			Document responseDoc =  serviceInvoker.call("CRUDServiceProvider.loadRecords", "mge", serviceInvoker.docToString(doc));
			Element serviceResponse = responseDoc.getRootElement();
			Element responseBody = serviceResponse.getChild("responseBody");
			Element entities = responseBody.getChild("entities");
			Element metadata = entities.getChild("metadata");
			Element fields = metadata.getChild("fields");
			
			List<Element> listFieldMeta = fields.getChildren();
			Element entityElem = entities.getChild("entity");
			List<Element> listFieldValue = entityElem.getChildren();
			
			// Names and values are paired by position: the n-th metadata field takes the n-th
			// child of the entity row. If the metadata follows the fieldset order, VLRJUROCALC is
			// the fifth name and takes the fifth value.
			int fieldCounter = 0;
			for(Element field : listFieldMeta) {
				
				mapJuroMulta.put(field.getAttributeValue("name"), listFieldValue.get(fieldCounter).getText());
				fieldCounter ++;
			}
			
			// A key absent from the response gives null here.
			gravaJurosMultaCalculados(nuFin, dtBase, mapJuroMulta.get("VLRJUROCALC"), mapJuroMulta.get("VLRMULTACALC"));
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Não foi possível calcular os juros e a multa do título.", e);
		}
	}
	
	/**
	 * Saves the same Financeiro row with a new due date. For a history "VENDA", the saved text
	 * becomes "VENDA VENC. ORIGINAL " followed by dtVenc. DTVENC becomes dtBase, and NOSSONUM is
	 * emptied, which also makes the title fail the NOSSONUM > ' ' check in validaTituloParceiro
	 * afterwards.
	 */
	private void atualizaDataVencimento(String nuFin, String dtVenc, String dtBase) {
		
		Document doc = new Document();
		Element entity = new Element("entity");
		entity.setAttribute("name", "Financeiro");
		doc.addContent(entity);
		
		serviceInvoker.createCampo(entity, "NUFIN", nuFin);
		// buscaHistorico throws rather than returning empty when the lookup fails, so the save
		// does not run with the existing history dropped.
		String historico = buscaHistorico(nuFin);
		historico += " VENC. ORIGINAL " + dtVenc;
		serviceInvoker.createCampo(entity, "HISTORICO", historico);
		serviceInvoker.createCampo(entity, "DTVENC", dtBase);
		serviceInvoker.createCampo(entity, "NOSSONUM", "");
		
		
		try {
			
			serviceInvoker.call("crud.save", "mge", serviceInvoker.docToString(doc));
			
		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}

	}
	
	/**
	 * Throws when the find fails or the title or field is absent.
	 */
	private String buscaHistorico(String nuFin)
	{
		String fieldToFind = "HISTORICO";
		
		Document doc = new Document();
		Element entity = new Element("entity");
		entity.setAttribute("name", "Financeiro");
		doc.addContent(entity);
		
		Element criterio = new Element("criterio");
		criterio.setAttribute("nome", "NUFIN");
		criterio.setAttribute("valor", nuFin);
		entity.addContent(criterio);
		
		Element fields = new Element("fields");
		entity.addContent(fields);
		
		serviceInvoker.createField(fields, fieldToFind);
		
		String historico = "";
		
		try {
			
			Document responseDoc =  serviceInvoker.call("crud.find", "mge", serviceInvoker.docToString(doc));
			Element serviceResponse = responseDoc.getRootElement();
			Element responseBody = serviceResponse.getChild("responseBody");
			Element entidades = responseBody.getChild("entidades");
			Element entidade = entidades.getChild("entidade");
			// getValue returns the element's text content; an empty history yields "".
			historico = entidade.getChild(fieldToFind).getValue();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			throw new RuntimeException("Não foi possível ler o histórico do título.", e);
		}
		
		return historico;
	}
	
	/**
	 * Reads PROXDIAUTIL from TSPDTP. The value comes back as the first field, f0. Throws on any
	 * failure or an empty date.
	 */
	private String calculaDataBase() {
		
		// Starts empty because the catch only logs, so a failed call is detected by the emptiness
		// check below.
		String dataBase = "";
		Document doc = new Document();
		Element dataSet = new Element("dataSet");
		dataSet.setAttribute("rootEntity", "TSPDTP");
		dataSet.setAttribute("includePresentationFields","S");
		dataSet.setAttribute("parallelLoader", "true");
		dataSet.setAttribute("datasetid","1406728979931_1");
		doc.addContent(dataSet);
		
		serviceInvoker.createEntity(dataSet, "", "PROXDIAUTIL");
		try {
			
			Document responseDoc =  serviceInvoker.call("CRUDServiceProvider.loadRecords", "mge", serviceInvoker.docToString(doc));
			Element serviceResponse = responseDoc.getRootElement();
			Element responseBody = serviceResponse.getChild("responseBody");
			Element entities = responseBody.getChild("entities");
			Element entityElem = entities.getChild("entity");
			dataBase = entityElem.getChildText("f0");
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		if (!StringUtils.isNotEmpty(dataBase))
			throw new RuntimeException("Não foi possível identificar o próximo dia útil.");
		
		return dataBase;
	}
	
	/**
	 * Stores the amounts the load computed, together with the same carencia, multa, juro, tipoJuro
	 * and base date, through JurosMultaSP in the mgefin module. A failure is rethrown with its
	 * message and ends the renegotiation.
	 */
	private void gravaJurosMultaCalculados(String nuFin, String dataBase, String juroCalc, String multaCalc) {
		
		Document doc = new Document();
		Element listaTitulos = new Element("listaTitulos");
		listaTitulos.setAttribute("carencia", carencia);
		listaTitulos.setAttribute("multa", multa);
		listaTitulos.setAttribute("juro", juro);
		listaTitulos.setAttribute("tipoJuro", tipoJuro);
		listaTitulos.setAttribute("dataBase", dataBase);
		doc.addContent(listaTitulos);
		Element titulo = new Element("titulo");
		titulo.setAttribute("numeroUnico", nuFin);
		titulo.setAttribute("juro", juroCalc);
		titulo.setAttribute("multa", multaCalc);
		listaTitulos.addContent(titulo);
		
		try {
			
			serviceInvoker.call("JurosMultaSP.gravarJurosMultaCalculados", "mgefin", serviceInvoker.docToString(doc));
		} catch (Exception e) {
			
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Marks the title with AD_RENEGSKPLACE = 'S' and records the session contact in
	 * AD_CONTATORENEG. Once this is saved, the criteria in validaTituloParceiro reject the title,
	 * so a repeat request for it fails with "Ação inválida".
	 */
	private void renegociadoMeldariaPlace(String nuFin) {
		
		Document doc = new Document();
		Element entity = new Element("entity");
		entity.setAttribute("name", "Financeiro");
		doc.addContent(entity);
		
		serviceInvoker.createCampo(entity, "NUFIN", nuFin);
		serviceInvoker.createCampo(entity, "AD_RENEGSKPLACE", "S");
		// The contact code is taken from the session without an emptiness check.
		serviceInvoker.createCampo(entity, "AD_CONTATORENEG", contextSession.getSKW_CODCONTATO());
		
		try {
			
			serviceInvoker.call("crud.save", "mge", serviceInvoker.docToString(doc));
			
		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}

}
