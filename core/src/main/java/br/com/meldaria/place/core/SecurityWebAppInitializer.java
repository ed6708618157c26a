package br.com.meldaria.place.core;

import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;

/**
 * Registra a cadeia de filtros do Spring Security diante de todas as requisições.
 */
public class SecurityWebAppInitializer extends AbstractSecurityWebApplicationInitializer {
}
