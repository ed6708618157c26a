/*
 * Composed annotation: marked types become Spring services whose methods each run in a new
 * transaction on TransactionManagerPortalCliente, suspending any transaction the caller has open.
 */
package br.com.meldaria.place.portalcliente.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(value="TransactionManagerPortalCliente", propagation = Propagation.REQUIRES_NEW)
@Retention(RetentionPolicy.RUNTIME)
public @interface TransactionalPortalCliente {

}
