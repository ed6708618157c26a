package br.com.meldaria.place.auth.authentication;

import br.com.meldaria.place.auth.dao.UsuarioDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Supplies users to MeldariaPlaceAuthenticationProvider. Stored passwords must be BCrypt hashes,
 * because that provider checks them with a BCrypt encoder.
 */
@Component
public class DefaultUserDetailService implements UserDetailsService {

	@Autowired
	private UsuarioDao daoUsuario;

	static final PasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
	
    /**
     * A user that the DAO does not find (unknown, or without group or permission) is reported as
     * UsernameNotFoundException.
     */
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        try {
            return daoUsuario.getUserByUserName(username);
        } catch (EmptyResultDataAccessException e) {
            throw new UsernameNotFoundException(username, e);
        }
    }
}
