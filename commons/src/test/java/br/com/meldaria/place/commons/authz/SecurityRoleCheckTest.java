/*
 * Checks SecurityRoleCheck.hasRole against whatever authentication sits in Spring Security's
 * thread-bound context, case after case in one test. Each usuarioCom call replaces the whole
 * authentication, so only the latest authorities count. limpa empties the context after the test,
 * so later tests start unauthenticated. The cases show that a plain authority text equal to
 * HTTPSERVICE_TESTESERVICE_EXECUTE matches, that ALL in the user's granted role matches any
 * resource, instance or action, and that ALL in the requested role gets no such wildcard
 * treatment.
 */
package br.com.meldaria.place.commons.authz;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.meldaria.place.commons.definitions.Actions;
import br.com.meldaria.place.commons.definitions.Instances;
import br.com.meldaria.place.commons.definitions.Resources;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

class SecurityRoleCheckTest {

	private static final Role TESTE = new Role(Resources.HTTPSERVICE, Instances.TESTESERVICE);

	/**
	 * Builds a fresh token for "ana" holding exactly the given authorities; with none, the user is
	 * authenticated but holds no permission.
	 */
	private static void usuarioCom(GrantedAuthority... permissoes) {
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("ana", "x", Arrays.asList(permissoes)));
	}

	@AfterEach
	void limpa() {
		SecurityContextHolder.clearContext();
	}

	@Test
	void regrasDePermissao() {
		assertFalse(SecurityRoleCheck.hasRole(TESTE), "sem autenticação");

		usuarioCom(new SimpleGrantedAuthority("HTTPSERVICE_TESTESERVICE_EXECUTE"));
		assertTrue(SecurityRoleCheck.hasRole(TESTE), "mesmo texto de autoridade");

		usuarioCom(new Role(Resources.HTTPSERVICE, Instances.ALL, Actions.EXECUTE));
		assertTrue(SecurityRoleCheck.hasRole(TESTE), "ALL do lado do usuário");

		usuarioCom(new Role(Resources.ALL, Instances.TESTESERVICE, Actions.ALL));
		assertTrue(SecurityRoleCheck.hasRole(TESTE), "ALL no recurso e na ação");

		usuarioCom(new Role(Resources.HTTPSERVICE, Instances.TESTESERVICE, Actions.READ));
		assertFalse(SecurityRoleCheck.hasRole(TESTE), "outra ação");

		usuarioCom(TESTE);
		assertFalse(SecurityRoleCheck.hasRole(new Role(Resources.HTTPSERVICE, Instances.ALL)), "ALL pedido não é curinga");

		usuarioCom();
		assertFalse(SecurityRoleCheck.hasRole(TESTE), "sem permissões");
	}
}
