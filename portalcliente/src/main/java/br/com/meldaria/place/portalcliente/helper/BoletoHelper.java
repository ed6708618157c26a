/*
 * Loads one financial record by NUFIN and answers due-date questions about it against a fixed
 * dd/MM/yyyy "today" string. The constructor copies the record's child elements into a map, and
 * isTituloVencido and isRenegociavel read DTVENC and CODTIPTIT from that map, so every answer
 * reflects the record as it was when the helper was built.
 */
package br.com.meldaria.place.portalcliente.helper;

import br.com.meldaria.place.commons.utils.SWServiceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

public class BoletoHelper {

	private final String[] fieldsToFind = { "CODEMP", "CODBCO", "CODCTABCOINT", "NOSSONUM", "DTVENC", "CODTIPTIT", "CODPARC" };
	
	private static List<String> TIPOS_JURIDICO = Arrays.asList("19", "27", "30", "31");
	
	private Map<String, String> mapInfoFinanceiro;
	
	private String dtHoje;
	
	/**
	 * Takes the first record returned for the NUFIN criterion; dtHoje must follow the dd/MM/yyyy
	 * pattern that the date checks parse.
	 */
	public BoletoHelper(String dtHoje, String nuFin) {
		this.dtHoje = dtHoje;
		mapInfoFinanceiro = new HashMap<>();
		
		SWServiceHelper serviceHelper = new SWServiceHelper();
		
		serviceHelper.setEntity("Financeiro");
		serviceHelper.setCriterio("NUFIN", nuFin);
		serviceHelper.findFields(fieldsToFind);
		
		Element entidade = serviceHelper.callCrudFind().get(0);
		
		List<Element> listFields = entidade.getChildren();
		
		for (Element field : listFields) {
			mapInfoFinanceiro.put(field.getName(), field.getValue());
		}
	}
	
	public Map<String,String> getInfoFinanceiro() {
		return this.mapInfoFinanceiro;
	}
	
	/**
	 * Overdue only when DTVENC is strictly before dtHoje; a due date of today, a later date or an
	 * unparseable value all give false.
	 */
	public boolean isTituloVencido() {
		SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy");
		
		try{
			String dtVenc = mapInfoFinanceiro.get("DTVENC");
			
			Date today = dtf.parse(dtHoje);
			Date dataVenc = dtf.parse(dtVenc);

			if(dataVenc.after(today)){
				return false;
			}else if(dataVenc.equals(today)){
				return false;
			}else if(dataVenc.before(today)){
				return true;
			}
			
		}catch(ParseException e){
			e.printStackTrace();
		}

		return false;
	}
	
	private boolean isVencimentoMenor30Dias() {
		SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy");
		
		try{
			String dtVenc = mapInfoFinanceiro.get("DTVENC");
			
			Date today = dtf.parse(dtHoje);
			Date dataVenc = dtf.parse(dtVenc);
			
			Calendar calendar = new GregorianCalendar();
			
			calendar.setTime(today);
			calendar.add(Calendar.DATE, -30);
			
			// Formatting and reparsing through the date pattern keeps only the day, so the strict
			// after() check compares whole dates: a due date 29 days before dtHoje qualifies, one
			// exactly 30 days before does not.
			Date lastMonth = dtf.parse(dtf.format(calendar.getTime())); 
			
			if(dataVenc.after(lastMonth)){
				return true;
			}				
				
		}catch(ParseException e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	public boolean isRenegociavel() {
		boolean renegVenc = false;
		
		if(isVencimentoMenor30Dias()){
			renegVenc = true;
		}
		
		boolean renegJur = false;
		// A missing CODTIPTIT is not in the list, so it does not block renegotiation.
		if(!TIPOS_JURIDICO.contains(mapInfoFinanceiro.get("CODTIPTIT"))){
			renegJur = true;
		}
		
		if(renegVenc && renegJur){
			return true;
		}
		return false;
	}
}
