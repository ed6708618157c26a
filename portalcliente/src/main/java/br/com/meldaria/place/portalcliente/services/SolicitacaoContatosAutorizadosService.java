/*
 * Handles a client portal POST that either switches an authorized contact on or off, or records a
 * request to create or edit one. doPost takes the partner and contact codes from the session and
 * builds field/value pairs from the "parametros" element of the XML body. TIPOSOLIC picks both the
 * fields and the target entity, and SWServiceHelper.callCrudSave writes them. Requests whose
 * session lacks either code are rejected with an exception.
 */
package br.com.meldaria.place.portalcliente.services;

import br.com.meldaria.place.commons.http.XMLService;
import br.com.meldaria.place.commons.spring.HttpContextSession;
import br.com.meldaria.place.commons.types.Resources;
import br.com.meldaria.place.commons.utils.SWServiceHelper;
import br.com.meldaria.place.commons.utils.SWServiceHelper.Campo;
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

@Service("PORCLI@SolicitacaoContatosAutorizadosService")
public class SolicitacaoContatosAutorizadosService extends XMLService {
    @Autowired
    private HttpContextSession contextSession;

    /**
     * Maps "novo" to N and "editar" to E for the TIPOSOLIC field of a request; "ativar" and
     * "inativar" never reach this lookup, and any other value yields null.
     */
    private static final Map<String,String> mapTipoSolic = new HashMap<>();
    static {
        mapTipoSolic.put("novo", "N");
        mapTipoSolic.put("editar", "E");
    }

    public SolicitacaoContatosAutorizadosService() {
        // Registers "cttaut" in the inherited authorizedRequestContext and sets the module context
        // to Resources.SKW.
        this.authorizedRequestContext.add("cttaut");
        this.moduleContext = Resources.SKW;
    }

    @Override
    public Element doPost(final HttpServletRequest request, final HttpServletResponse response, final Element requestBody, final Map<String, LinkedList<String>> params) {
        SWServiceHelper serviceHelper = new SWServiceHelper();

        // CODPARC is always taken from the session, never from the body, so every write is tied to
        // the logged-in partner.
        final String codParc = contextSession.getSKW_CODPARC();
        final String codContato = contextSession.getSKW_CODCONTATO();
        if (StringUtils.isNotEmpty(codParc) && StringUtils.isNotEmpty(codContato)) {
            Element parametros = requestBody.getChild("parametros");
            String tipoSolicValue = parametros.getChildText("TIPOSOLIC");

            List<Campo> listCampos = new ArrayList<>();
            listCampos.add(new Campo("CODPARC", codParc));


            // Any type other than "novo" targets an existing contact by the body's CODCONTATO; a
            // new contact has no code yet and starts with ATIVO "S".
            if( !"novo".equals(tipoSolicValue) ) {
                listCampos.add(new Campo("CODCONTATO", parametros.getChildText("CODCONTATO")));
            } else {
                listCampos.add(new Campo("ATIVO", "S"));
            }

            // Toggles write straight to Contato with only CODPARC, CODCONTATO and ATIVO; for
            // example "inativar" sends ATIVO "N" and "ativar" sends "S".
            if("inativar".equals(tipoSolicValue) || "ativar".equals(tipoSolicValue)) {
                listCampos.add(new Campo("ATIVO", "inativar".equals(tipoSolicValue) ? "N" : "S"));

                serviceHelper.setEntity("Contato");
            } else {
                // Every other type is stored as a SolicAutContato request, with the session
                // contact recorded as the requester; absent child elements give null values
                // through getChildText.
                listCampos.add(new Campo("CODCONTATOSOLIC", codContato));
                listCampos.add(new Campo("TIPOSOLIC", mapTipoSolic.get(parametros.getChildText("TIPOSOLIC"))));
                listCampos.add(new Campo("NOMECONTATO", parametros.getChildText("NOMECONTATO")));
                listCampos.add(new Campo("CARGO", parametros.getChildText("CARGO")));
                listCampos.add(new Campo("DTNASC", parametros.getChildText("DTNASC")));
                listCampos.add(new Campo("TELEFONE", parametros.getChildText("TELEFONE")));
                listCampos.add(new Campo("RAMAL", parametros.getChildText("RAMAL")));
                listCampos.add(new Campo("EMAIL", parametros.getChildText("EMAIL")));
                listCampos.add(new Campo("ABREOS", parametros.getChildText("ABREOS")));
                listCampos.add(new Campo("CHAT", parametros.getChildText("CHAT")));
                listCampos.add(new Campo("DOWNLOAD", parametros.getChildText("DOWNLOAD")));
                listCampos.add(new Campo("POSSUIACESSOBT", parametros.getChildText("POSSUIACESSOBT")));
                listCampos.add(new Campo("RECEBEBOLETOEMAIL", parametros.getChildText("RECEBEBOLETOEMAIL")));
                listCampos.add(new Campo("RECEBENOTAEMAIL", parametros.getChildText("RECEBENOTAEMAIL")));
                listCampos.add(new Campo("RECAVICOB", parametros.getChildText("RECAVICOB")));
            
                serviceHelper.setEntity("SolicAutContato");
            }

            serviceHelper.callCrudSave(listCampos);
        } else {
            // Reached when either session code is null or empty, before the body is read.
            throw new RuntimeException("Não foi possível identificar o parceiro e/ou contato vinculado à sua conta.");
        }

        // No response element is built; null is returned after the save.
        return null;
    }
}
