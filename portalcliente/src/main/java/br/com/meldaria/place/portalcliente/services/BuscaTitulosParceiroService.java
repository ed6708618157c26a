/*
 * Lists the open receivable titles (Financeiro records) of the session partner. Each row gets
 * flags computed by BoletoHelper and a grouped nature label. doPost needs both the partner code
 * and the server date from the session. It sets up a loadRecords dataset over Financeiro with
 * fields from Natureza, TipoTitulo and Contato_AD001, filtered by an expression that takes the
 * partner as its one parameter. It adds IS_VENCIDO, IS_RENEGOCIAVEL and NATUREZA to each row and
 * formats the rows through presentationFields. The constructor limits the service to the "boleto"
 * context of the SKW module.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.StringUtils;
import br.com.meldaria.place.portalcliente.helper.BoletoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PORCLI@BuscaTitulosParceiroService")
public class BuscaTitulosParceiroService extends XMLService {
	
	@Autowired
	private HttpContextSession contextSession;
	/**
	 * Maps the parent nature code (CODNATPAI of the title's Natureza) to a display group; codes
	 * not listed become "Outros" in doPost.
	 */
	private static Map<String, String> mapNaturezas = new HashMap<>();
	private static List<SWServiceHelper.PresentationField> presentationFields = new ArrayList<>();

	static {
		mapNaturezas.put("110100", "Licença de Uso");
		mapNaturezas.put("110200", "Mensalidade");
		mapNaturezas.put("110300", "Customização");
		mapNaturezas.put("110400", "Implantação");
		mapNaturezas.put("110500", "Serviços");
		mapNaturezas.put("110600", "Treinamento/Ead");
		mapNaturezas.put("110800", "Comissões Parcerias");
		mapNaturezas.put("140000", "Horas Cruzadas");
		mapNaturezas.put("220000", "Viagem");

		presentationFields.add(new SWServiceHelper.PresentationField("NUFIN", "Número Único"));
		presentationFields.add(new SWServiceHelper.PresentationField("DTVENC", "Data de Vencimento"));
		presentationFields.add(new SWServiceHelper.PresentationField("VLRDESDOB", "Valor"));
		// Three-argument entries pair the row field with a second name, as AD_VLRTOTAL with
		// VLRTOTAL. Fields from joined entities carry the entity prefix, as in Natureza_DESCRNAT.
		presentationFields.add(new SWServiceHelper.PresentationField("AD_VLRTOTAL", "VLRTOTAL", "Valor Total"));
		presentationFields.add(new SWServiceHelper.PresentationField("IS_VENCIDO", "Título Vencido ?"));
		presentationFields.add(new SWServiceHelper.PresentationField("IS_RENEGOCIAVEL", "É Renegociável ?"));
		presentationFields.add(new SWServiceHelper.PresentationField("AD_RENEGSKPLACE", "IS_RENEGOCIADO", "Renegociado Meldaria Place"));
		presentationFields.add(new SWServiceHelper.PresentationField("AD_DTVENCANT", "DTVENCANT", "Data de Venc. Anterior"));
		presentationFields.add(new SWServiceHelper.PresentationField("NATUREZA", "Natureza"));
		presentationFields.add(new SWServiceHelper.PresentationField("Natureza_DESCRNAT", "DESCR_NATUREZA", "Descrição da Natureza"));
		presentationFields.add(new SWServiceHelper.PresentationField("Contato_AD001_NOMECONTATO", "NOMECONTATORENEG", "Nome Contato Reneg."));
	}

	public BuscaTitulosParceiroService() {
		authorizedRequestContext.add("boleto");
		moduleContext = Resources.SKW;
	}

	@Override
	public Element doPost(HttpServletRequest request, HttpServletResponse response,
			Element requestBody, Map<String, LinkedList<String>> params) {
		final String codParc = this.contextSession.getSKW_CODPARC();
		final String dtAtual = this.contextSession.getSKW_DTATUAL();

		// The server date is needed here because BoletoHelper compares each title against it; if
		// either session value is empty, no query is made.
		if (StringUtils.isNotEmpty(codParc) && StringUtils.isNotEmpty(dtAtual)) {
			// Title types 8 and 22 are left out; the string is spliced verbatim into the NOT IN
			// list of the expression below.
			final String tipTitNaoExibidos = "8,22";

			SWServiceHelper serviceHelper = new SWServiceHelper();
			serviceHelper.setDataSet("Financeiro", "DTVENC, CODEMP, NOSSONUM, NUMNOTA, DESDOBRAMENTO");

			// LinkedHashMap keeps the entities in the order they are put, Financeiro first, when
			// they are handed to dataSetEntities.
			Map<String, String> mapEntities = new LinkedHashMap<>();
			mapEntities.put("Financeiro", "NUFIN,NUMNOTA,NOSSONUM,DTVENC,VLRDESDOB,CODNAT,HISTORICO,DTNEG,CODEMP,CODCTABCOINT,VLRLIQUIDO,DHBAIXA,CODTIPTIT,NUNOTA,AD_RENEGSKPLACE,AD_VLRTOTAL,AD_DTVENCANT,AD_CONTATORENEG");
			mapEntities.put("Natureza", "DESCRNAT,CODNATPAI");
			mapEntities.put("TipoTitulo", "DESCRTIPTIT");
			mapEntities.put("Contato_AD001", "NOMECONTATO");

			serviceHelper.dataSetEntities(mapEntities);
			serviceHelper.dataSetCriteria();
			// Keeps only receivables (RECDESP = 1) that are not provisional and not yet settled
			// (DHBAIXA null), have a non-blank NOSSONUM and are not of the excluded types. The
			// single ? holds the partner code.
			serviceHelper.dataSetExpression(new StringBuilder("(this.RECDESP = 1 AND this.PROVISAO = 'N' AND this.DHBAIXA IS NULL ")
				.append(" AND this.NOSSONUM > ' ' AND this.CODPARC = ? AND NOT (this.PROVISAO = 'S' AND this.DHBAIXA IS NOT NULL AND this.ORIGEM = 'E')")
				.append(" AND this.CODTIPTIT NOT IN(").append(tipTitNaoExibidos).append("))").toString());
			// Binds codParc to the lone ? in the expression above.
			serviceHelper.dataSetParameter("N", codParc);
			List<Element> listEntidades = serviceHelper.callLoadRecords();
			for (Element entidade : listEntidades) {
				String nuFin = entidade.getChildText("NUFIN");
				// One BoletoHelper per row, built from the session date and the row's NUFIN,
				// supplies both the overdue flag and the renegotiable flag.
				BoletoHelper boletoHelper = new BoletoHelper(dtAtual, nuFin);
				Element isVencido = new Element("IS_VENCIDO");
				isVencido.setText(Boolean.toString(boletoHelper.isTituloVencido()));
				entidade.addContent(isVencido);
				Element isRenegociavelElem = new Element("IS_RENEGOCIAVEL");
				isRenegociavelElem.setText(Boolean.toString(boletoHelper.isRenegociavel()));
				entidade.addContent(isRenegociavelElem);
				Element naturezaElem = new Element("NATUREZA");
				// Reads the joined Natureza_CODNATPAI field. Example: 110200 gives "Mensalidade",
				// while 999999 or a missing value gives "Outros".
				String natureza = mapNaturezas.get(entidade.getChildText("Natureza_CODNATPAI"));
				naturezaElem.setText(natureza != null ? natureza : "Outros");
				entidade.addContent(naturezaElem);
			}
			serviceHelper.prepareResponseForList(presentationFields, listEntidades);
			return serviceHelper.getResponse();
		} else {
			throw new RuntimeException("Não foi possível identificar o parceiro vinculado à sua conta e/ou data atual do servidor.");
		}
	}
}
