package br.com.meldaria.place.auth.infrastructure;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Interface that provide a context for transactions on this Bounded Context
 */
@Service
@Transactional(
        value = "TransactionManagerAuth",
        propagation = Propagation.REQUIRES_NEW
)
@Retention(RetentionPolicy.RUNTIME)
public @interface TransactionalAuth {
}
