/*
 * Authentication result that wraps a Spring Security User. Credentials, principal and authorities
 * come from the wrapped user, while the name and the authenticated flag are set separately after
 * construction.
 */
package br.com.meldaria.place.auth.model;

import java.util.Collection;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class MeldariaPlaceUser implements Authentication {

	private User user;
	private boolean isAuthenticated;
	private String name;
	
	public MeldariaPlaceUser(User user) {
		this.user = user;
	}
	
	
	@Override
	public String getName() {
		// This is null until setName is called.
		return this.name;
	}

	@Override
	public Object getCredentials() {
		return this.user.getPassword();
	}

	@Override
	public Object getDetails() {
		return null;
	}

	@Override
	public Object getPrincipal() {
		// The principal is the user name string, not the User object.
		return this.user.getUsername();
	}

	@Override
	public boolean isAuthenticated() {
		// True only when the flag is set and the wrapped user is unexpired, unlocked, enabled and
		// has unexpired credentials.
		if (this.isAuthenticated &&
			this.user.isAccountNonExpired() &&
			this.user.isAccountNonLocked() &&
			this.user.isCredentialsNonExpired() &&
			this.user.isEnabled()) {
			
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	public void setAuthenticated(boolean isAuthenticated) throws IllegalArgumentException {
		this.isAuthenticated = isAuthenticated;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return this.user.getAuthorities();
	}

	public void setName(String name) {
		this.name = name;
	}
}
