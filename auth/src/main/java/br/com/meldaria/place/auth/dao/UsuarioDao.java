/*
 * Looks up a Spring Security User by its user name.
 */
package br.com.meldaria.place.auth.dao;

import org.springframework.security.core.userdetails.User;

public interface UsuarioDao {

	public User getUserByUserName(String userName);
}
