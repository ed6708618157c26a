/*
 * Holds the permission query text for a user. A null user gets an empty list before any query text
 * is set.
 */
package br.com.meldaria.place.auth.dao;

import br.com.meldaria.place.auth.model.MeldariaPlaceUser;
import br.com.meldaria.place.commons.authz.Role;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PermissaoUsuarioDao {
	
private String sql;
	
	public List<Role> getPermissaoUsuario(MeldariaPlaceUser usuario){
		if (usuario == null) {
			return new ArrayList<Role>();
		}
		
		sql = "SELECT * FROM sec_perm where cod_sujeito = ? or cod_grupo in (?)";
		
		List<Role> permissoes = new ArrayList<Role>();
		ResultSet result = null;
		
		//TODO pesquisar no banco de dados as permissoes
		return null;
	}

}
