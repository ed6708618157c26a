/*
 * Authenticates user name and password logins by reusing DaoAuthenticationProvider's user lookup
 * and BCrypt password check, then wraps the found User in a MeldariaPlaceUser marked
 * authenticated. The constructor wires in both the user service and the encoder.
 */
package br.com.meldaria.place.auth.authentication;

import br.com.meldaria.place.auth.model.MeldariaPlaceUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Reuses DaoAuthenticationProvider's user lookup and password check, but returns a
 * MeldariaPlaceUser as the result.
 */
@Component
public class MeldariaPlaceAuthenticationProvider extends DaoAuthenticationProvider {

    static final PasswordEncoder passwordEncoder = new BCryptPasswordEncoder();

    @Autowired
    public MeldariaPlaceAuthenticationProvider(DefaultUserDetailService userDetailService) {
        super();
        this.setUserDetailsService(userDetailService);
        this.setPasswordEncoder(passwordEncoder);
    }

    @Override
    public Authentication authenticate(Authentication providedAuth) throws AuthenticationException {
        // Any other Authentication type fails here with ClassCastException.
        UsernamePasswordAuthenticationToken providedUsernamePassword = (UsernamePasswordAuthenticationToken) providedAuth;
        // The lookup goes through DefaultUserDetailService, and the cast to User relies on
        // JdbcUsuarioDao returning a User.
        User foundUser = (User) super.retrieveUser(providedAuth.getPrincipal().toString(), providedUsernamePassword);
        // Throws BadCredentialsException when the raw password does not match the stored BCrypt
        // hash, so no MeldariaPlaceUser is built.
        super.additionalAuthenticationChecks(foundUser, providedUsernamePassword);

        MeldariaPlaceUser user = new MeldariaPlaceUser(foundUser);
        user.setName(foundUser.getUsername());
        // Locked, disabled and expired flags are not checked here;
        // MeldariaPlaceUser.isAuthenticated combines them with this flag.
        user.setAuthenticated(true);

        return user;
    }
}
