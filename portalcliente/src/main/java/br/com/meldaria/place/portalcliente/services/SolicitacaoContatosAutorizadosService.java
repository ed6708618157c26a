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

    private static final Map<String,String> mapTipoSolic = new HashMap<>();
    static {
        mapTipoSolic.put("novo", "N");
        mapTipoSolic.put("editar", "E");
    }

    public SolicitacaoContatosAutorizadosService() {
        this.authorizedRequestContext.add("cttaut");
        this.moduleContext = Resources.SKW;
    }

    @Override
    public Element doPost(final HttpServletRequest request, final HttpServletResponse response, final Element requestBody, final Map<String, LinkedList<String>> params) {
        SWServiceHelper serviceHelper = new SWServiceHelper();

        final String codParc = contextSession.getSKW_CODPARC();
        final String codContato = contextSession.getSKW_CODCONTATO();
        if (StringUtils.isNotEmpty(codParc) && StringUtils.isNotEmpty(codContato)) {
            Element parametros = requestBody.getChild("parametros");
            String tipoSolicValue = parametros.getChildText("TIPOSOLIC");

            List<Campo> listCampos = new ArrayList<>();
            Campo campoCodParc = new Campo("CODPARC", codParc);
            listCampos.add(campoCodParc);


            if( !"novo".equals(tipoSolicValue) ) {
                Campo campoCodContato = new Campo("CODCONTATO", parametros.getChildText("CODCONTATO"));
                listCampos.add(campoCodContato);
            } else {
                Campo ativo = new Campo("ATIVO", "S");
                listCampos.add(ativo);
            }

            if("inativar".equals(tipoSolicValue) || "ativar".equals(tipoSolicValue)) {
                String ativoValue = "inativar".equals(tipoSolicValue) ? "N" : "S";
                Campo ativo = new Campo("ATIVO", ativoValue);
                listCampos.add(ativo);

                serviceHelper.setEntity("Contato");
            } else {
                Campo codContatoSolicitante = new Campo("CODCONTATOSOLIC", codContato);
                listCampos.add(codContatoSolicitante);

                Campo tipoSolic = new Campo("TIPOSOLIC", mapTipoSolic.get(parametros.getChildText("TIPOSOLIC")));
                listCampos.add(tipoSolic);

                Campo nome = new Campo("NOMECONTATO", parametros.getChildText("NOMECONTATO"));
                listCampos.add(nome);

                Campo cargo = new Campo("CARGO", parametros.getChildText("CARGO"));
                listCampos.add(cargo);

                Campo dtNascimento = new Campo("DTNASC", parametros.getChildText("DTNASC"));
                listCampos.add(dtNascimento);

                Campo telefone = new Campo("TELEFONE", parametros.getChildText("TELEFONE"));
                listCampos.add(telefone);

                Campo ramal = new Campo("RAMAL", parametros.getChildText("RAMAL"));
                listCampos.add(ramal);

                Campo email = new Campo("EMAIL", parametros.getChildText("EMAIL"));
                listCampos.add(email);

                Campo abreos = new Campo("ABREOS", parametros.getChildText("ABREOS"));
                listCampos.add(abreos);

                Campo chat = new Campo("CHAT", parametros.getChildText("CHAT"));
                listCampos.add(chat);

                Campo download = new Campo("DOWNLOAD", parametros.getChildText("DOWNLOAD"));
                listCampos.add(download);

                Campo possuiAcessoBT = new Campo("POSSUIACESSOBT", parametros.getChildText("POSSUIACESSOBT"));
                listCampos.add(possuiAcessoBT);

                Campo recebeBoletoEmail = new Campo("RECEBEBOLETOEMAIL", parametros.getChildText("RECEBEBOLETOEMAIL"));
                listCampos.add(recebeBoletoEmail);

                Campo recebeNotaEmail = new Campo("RECEBENOTAEMAIL", parametros.getChildText("RECEBENOTAEMAIL"));
                listCampos.add(recebeNotaEmail);

                Campo recAviCob = new Campo("RECAVICOB", parametros.getChildText("RECAVICOB"));
                listCampos.add(recAviCob);
            
                serviceHelper.setEntity("SolicAutContato");
            }

            serviceHelper.callCrudSave(listCampos);
        } else {
            throw new RuntimeException("Não foi possível identificar o parceiro e/ou contato vinculado à sua conta.");
        }

        return null;
    }
}
