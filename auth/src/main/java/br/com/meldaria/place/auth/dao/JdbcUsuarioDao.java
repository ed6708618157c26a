/*
 * Reads users from the sec_sujeito tables through the template from ConnectionTemplate.
 * getUserByUserName joins a subject to its group links and to the permissions granted to it
 * directly or through any of its groups, and folds all returned rows into one Spring Security User
 * whose authorities are Role objects. findByKeys looks up several users at once by user name and
 * returns generic objects.
 */
package br.com.meldaria.place.auth.dao;

import br.com.meldaria.place.auth.infrastructure.ConnectionTemplate;
import br.com.meldaria.place.commons.authz.Role;
import br.com.meldaria.place.commons.daointerfaces.GenericObject;
import br.com.meldaria.place.commons.daointerfaces.IDao;
import br.com.meldaria.place.commons.definitions.Actions;
import br.com.meldaria.place.commons.definitions.Instances;
import br.com.meldaria.place.commons.definitions.Resources;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.security.core.userdetails.User;
import org.springframework.stereotype.Repository;

@Repository("usuarioDao")
public class JdbcUsuarioDao implements UsuarioDao, IDao {

	private String sql;
	
	@Override
	public User getUserByUserName(String username) {
		sql = "SELECT " +
			"suj.usuario as username, " + 
			"suj.senha as password, " + 
			"per.resource as resource, " + 
			"per.instance as instance, " + 
			"per.action as action " + 
			"FROM " + 
			"sec_sujeito suj, " + 
			"sec_lig_suj_grupo lig, " + 
			"sec_perm per " + 
			"WHERE " + 
			"suj.cod_sujeito = lig.cod_sujeito " +
			" and (suj.cod_sujeito = per.cod_sujeito or per.cod_grupo in (select lig2.cod_grupo from sec_lig_suj_grupo lig2 where suj.cod_sujeito = lig2.cod_sujeito )) " +
			"and suj.usuario = ?";
		
		// queryForObject needs exactly one mapped result, and mapRow consumes the whole result set
		// itself, so it runs once. An unknown user, or one with no group link or no permission,
		// returns no row, and Spring throws EmptyResultDataAccessException.
		User user =  ConnectionTemplate.getTemplate().queryForObject(sql, new Object[]{username}, new RowMapper<User>() {
			public User mapRow(ResultSet rs, int rowNum) throws SQLException {
				// The name and password are taken from the first row, since every row repeats
				// them.
				final String username = rs.getString("username"); 
				final String password = rs.getString("password");
				Role role;
				String resource;
				String instance;
				String action;
				List<Role> authorities = new ArrayList<Role>();
				// the current row already holds the first permission, so read it before advancing
				do {
					// A '*' wildcard becomes ALL. Any other text must match an enum constant
					// exactly, or valueOf throws IllegalArgumentException. Example: resource '*'
					// and action '*' give Resources.ALL and Actions.ALL.
					resource = "*".equals(rs.getString("resource")) ? "ALL" : rs.getString("resource");
					instance = "*".equals(rs.getString("instance")) ? "ALL" : rs.getString("instance");
					action = "*".equals(rs.getString("action")) ? "ALL" : rs.getString("action");
					role = new Role(Resources.valueOf(resource),Instances.valueOf(instance),Actions.valueOf(action));
					authorities.add(role);
				} while(rs.next());
				
				User user = new User(username, password, authorities);
				return user;
			}
			
		});
		return user;
	}

	/**
	 * Users whose user name (an e-mail) is among the keys, with email, codUsu and ativo. Null keys
	 * are skipped.
	 */
	@Override
	public List<GenericObject> findByKeys(Collection<String> keys) {
		Object[] usernames = keys.stream().filter(Objects::nonNull).toArray();
		// Returning early avoids building 'IN ()', which is invalid SQL, and skips the query.
		if (usernames.length == 0) {
			return new ArrayList<GenericObject>();
		}
		// One placeholder per key. For example, three keys give 'IN (?,?,?)', and the keys are
		// bound in order as the query arguments.
		String sql = "SELECT usuario, cod_sujeito, ativo FROM sec_sujeito WHERE usuario IN (" +
			String.join(",", Collections.nCopies(usernames.length, "?")) + ")";

		return ConnectionTemplate.getTemplate().query(sql, new RowMapper<GenericObject>() {
			public GenericObject mapRow(ResultSet rs, int rowNum) throws SQLException {
				GenericObject usuario = new GenericObject();
				usuario.setValue("email", rs.getString("usuario"));
				usuario.setValue("codUsu", rs.getString("cod_sujeito"));
				usuario.setValue("ativo", rs.getBoolean("ativo"));
				return usuario;
			}
		}, usernames);
	}
}
