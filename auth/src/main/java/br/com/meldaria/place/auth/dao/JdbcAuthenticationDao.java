/*
 * Loads a user and their permissions from the security tables in one query and builds a Spring
 * Security User with Role authorities. The row mapper reads the whole result set itself, so each
 * row adds one Role and the template gets back one object.
 */
package br.com.meldaria.place.auth.dao;

import br.com.meldaria.place.auth.infrastructure.ConnectionTemplate;
import br.com.meldaria.place.commons.authz.Role;
import br.com.meldaria.place.commons.definitions.Actions;
import br.com.meldaria.place.commons.definitions.Instances;
import br.com.meldaria.place.commons.definitions.Resources;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.security.core.userdetails.User;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcAuthenticationDao implements AuthenticationDao {

	private String sql;
	
	@Override
	public User getUserByUserName(final String username) {
		// A permission matches if it belongs to the subject directly or to any group the subject
		// is linked to; the username is the only bound parameter.
		sql = "SELECT suj.usuario as username, suj.senha as password, per.resource as resource, per.instance as instance, per.action as action FROM sec_sujeito suj, sec_lig_suj_grupo lig, sec_perm per WHERE suj.cod_sujeito = lig.cod_sujeito  and (suj.cod_sujeito = per.cod_sujeito or per.cod_grupo in (select lig2.cod_grupo from sec_lig_suj_grupo lig2 where suj.cod_sujeito = lig2.cod_sujeito )) and suj.usuario = ?";
		// queryForObject needs exactly one mapped result, so with no matching rows Spring throws
		// instead of returning null.
		final User user = ConnectionTemplate.getTemplate().queryForObject(sql , new Object[]{username},
				new RowMapper<User>() {
					@Override
					public User mapRow(final ResultSet rs, final int rowNum) throws SQLException {
						final String username = rs.getString("username");
						final String password = rs.getString("password");
						final List<Role> authorities = new ArrayList<Role>();
						
						// Each row carries one permission; "*" stands for ALL
						do {
	
							final String resource = "*".equals(rs.getString("resource")) ? "ALL" : rs.getString("resource");
							final String instance = "*".equals(rs.getString("instance")) ? "ALL" : rs.getString("instance");
							final String action = "*".equals(rs.getString("action")) ? "ALL" : rs.getString("action");
							// valueOf throws on any value that isn't a constant name, so "*" is
							// turned into ALL first.
							final Role role = new Role(Resources.valueOf(resource), Instances.valueOf(instance), Actions.valueOf(action));
							authorities.add(role);
						} while (rs.next());
						final User user = new User(username, password, authorities);
						return user;
					}
				});
			

		return user;
	}

}
