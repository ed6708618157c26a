/*
 * Decides whether the current Spring Security authentication grants a given Role. Each authority
 * the user holds is first compared with the required one by its authority string. If the held
 * authority is itself a Role, it is also compared part by part, and ALL in the held role matches
 * any value. A missing context, authentication or authority list denies access.
 */
package br.com.meldaria.place.commons.authz;

import br.com.meldaria.place.commons.definitions.Actions;
import br.com.meldaria.place.commons.definitions.Instances;
import br.com.meldaria.place.commons.definitions.Resources;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Classe estática usada para verificar se o usuário autenticado possui uma 
 * determinada role
 * 
 */
public class SecurityRoleCheck {
    /**
     * Verifica se o usuário possui a role
     * @param role
     * @return true, se o usuário possui, false caso contrário
     */
    static public boolean hasRole(Role role){
        SecurityContext ctx = SecurityContextHolder.getContext();
    	if(ctx == null)
    		return false;
    	Authentication auth = ctx.getAuthentication();
        if(auth == null)
    		return false;
    	if(auth.getAuthorities() == null)
    		return false;
    	// The loop returns on the first authority that matches. An empty authority list therefore
    	// reaches the final false.
    	for (GrantedAuthority permission : auth.getAuthorities()) {
			if (role.getAuthority().equals(permission.getAuthority()))
				return true;
			// Authorities that are not Role instances can only match through the exact string
			// comparison above.
			Role permissaoUsuario = null;
			if (permission instanceof Role)
				permissaoUsuario = (Role) permission;
			// ALL acts as a wildcard only on the user's side. For example, a held
			// Role(HTTPSERVICE, ALL, EXECUTE) grants HTTPSERVICE/TESTESERVICE/EXECUTE. A required
			// role with instance ALL is only granted by a held role whose instance is also ALL.
			if(
				(permissaoUsuario!= null) && (
	        	   (
	        	      ( role.getResource().equals(permissaoUsuario.getResource()) ||
       	           permissaoUsuario.getResource().equals(Resources.ALL))
               	) && (
            	  ( role.getInstance().equals(permissaoUsuario.getInstance()) ||
                    permissaoUsuario.getInstance().equals(Instances.ALL))
            	) && (
                  ( role.getAction().equals(permissaoUsuario.getAction()) ||
                  permissaoUsuario.getAction().equals(Actions.ALL))
				)
                )
			)
                return true;
        }
        return false;
    }

}
