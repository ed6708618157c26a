package br.com.meldaria.place.commons.authz;

import br.com.meldaria.place.commons.definitions.Actions;
import br.com.meldaria.place.commons.definitions.Instances;
import br.com.meldaria.place.commons.definitions.Resources;

import org.springframework.security.core.GrantedAuthority;

/**
 * The authority string comes only from resource, instance and action; id is not part of it.
 */
public class Role implements GrantedAuthority {
	
	private Long id;
	private Resources resource;
	private Instances instance;
	private Actions action;
	
	public Role(Resources resource, Instances instance, Actions action) {
		setResource(resource);
		setInstance(instance);
		setAction(action);
	}
	
	public Role(Resources resource, Instances instance) {
		this(resource, instance, Actions.EXECUTE);
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Resources getResource() {
		return resource;
	}

	public void setResource(Resources resource) {
		this.resource = resource;
	}

	public Instances getInstance() {
		return instance;
	}

	public void setInstance(Instances instance) {
		this.instance = instance;
	}

	public Actions getAction() {
		return action;
	}

	public void setAction(Actions action) {
		this.action = action;
	}

	@Override
	public String getAuthority(){
		// Joins the values with underscores: HTTPSERVICE and TESTESERVICE give
		// "HTTPSERVICE_TESTESERVICE_" plus the action value. Any null part throws
		// NullPointerException.
		return new StringBuffer(resource.value).append("_").append(instance.value).append("_").append(action.value).toString();
	}

}
