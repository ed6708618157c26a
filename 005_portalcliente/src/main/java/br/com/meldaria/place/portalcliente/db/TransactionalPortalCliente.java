package br.com.meldaria.place.portalcliente.db;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Annotated calls always start a new transaction and suspend any caller's transaction.
 */
@Service
@Transactional(value="TransactionManagerAuth", propagation = Propagation.REQUIRES_NEW)
public @interface TransactionalPortalCliente {

}
