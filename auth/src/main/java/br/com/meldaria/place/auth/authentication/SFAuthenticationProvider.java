/*
 * Authentication provider for user name and password tokens that holds a user DAO and a permission
 * DAO, which Spring injects or the setters replace.
 */
package br.com.meldaria.place.auth.authentication;

import br.com.meldaria.place.auth.dao.PermissaoUsuarioDao;
import br.com.meldaria.place.auth.dao.UsuarioDao;
import br.com.meldaria.place.auth.model.MeldariaPlaceUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;

@Component
public class SFAuthenticationProvider implements AuthenticationProvider {

	@Autowired
	private UsuarioDao daoUsuario;
	
	@Autowired
	private PermissaoUsuarioDao daoPermissao;

	public UsuarioDao getUsuarioDao() {
		return daoUsuario;
	}

	public void setUsuarioDao(UsuarioDao dao) {
		this.daoUsuario = dao;
	}

	
	public PermissaoUsuarioDao getPermissaoUsuarioDao() {
		return daoPermissao;
	}

	public void setPermissaoUsuarioDao(PermissaoUsuarioDao daoPermissao) {
		this.daoPermissao = daoPermissao;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// Accepts UsernamePasswordAuthenticationToken and any subclass of it, because
		// isAssignableFrom checks the argument against that type.
		return (UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication));	
	}

	@Override
	public Authentication authenticate(Authentication auth) throws AuthenticationException {
		// The cast assumes supports was checked first; any other Authentication type throws
		// ClassCastException.
		UsernamePasswordAuthenticationToken token = (UsernamePasswordAuthenticationToken) auth;
		String username = token.getName();
		// Throws NullPointerException if the token carries null credentials.
		String password = token.getCredentials().toString();
		MeldariaPlaceUser usuario = null;
		
		return null;
	}
	
}
