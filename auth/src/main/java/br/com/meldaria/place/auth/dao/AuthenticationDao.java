/*
 * Declares the lookup of a user, with password and authorities, by username.
 */
package br.com.meldaria.place.auth.dao;

import org.springframework.security.core.userdetails.User;

public interface AuthenticationDao {
	User	getUserByUserName(String username); 
}
