package br.com.meldaria.place.commons.authz;

import br.com.meldaria.place.commons.definitions.Actions;
import br.com.meldaria.place.commons.definitions.Instances;
import br.com.meldaria.place.commons.definitions.Resources;

import org.springframework.security.core.GrantedAuthority;

/**
 * Essa classe representa as permissões de acesso a uma funcionalidade do
 * sistema. Uma fuincionalidade é representado respondendo a uma chamada
 * ao Resources.X, Instances.Y e Actions.Z. Onde X é o objeto a ser acessado,
 * Y é a instância que será executada e Z é a ação que será realizada sobre o
 * objeto no banco de dados.
 *
 */
public class Role implements GrantedAuthority {
	/**
	 * ID
	 */
	private Long id;
	/**
	 * Objeto
	 */
	private Resources resource;
	/**
	 * Instancia
	 */
	private Instances instance;
	/**
	 * Ação
	 */
	private Actions action;
	
	/**
	 * Construtor completo
	 * @param resource
	 * @param instance
	 * @param action
	 */
	public Role(Resources resource, Instances instance, Actions action) {
		// Construction goes through the public setters, so a subclass overriding them also changes
		// how a role is built.
		this.setResource(resource);
		this.setInstance(instance);
		this.setAction(action);
	}
	
	/**
	 * Construtor execute
	 * @param resource
	 * @param instance
	 */
	public Role(Resources resource, Instances instance) {
		// A role built without an action always gets EXECUTE, which is the form the service broker
		// requires for every call.
		this(resource, instance, Actions.EXECUTE);
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		// The id plays no part in getAuthority or in role matching.
		this.id = id;
	}

	/**
	 * @return the resource
	 */
	public Resources getResource() {
		return resource;
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResource(Resources resource) {
		this.resource = resource;
	}

	/**
	 * @return the instance
	 */
	public Instances getInstance() {
		return instance;
	}

	/**
	 * @param instance the instance to set
	 */
	public void setInstance(Instances instance) {
		this.instance = instance;
	}

	/**
	 * @return the action
	 */
	public Actions getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(Actions action) {
		this.action = action;
	}

	@Override
	public String getAuthority() {
		// The three enum names are joined by underscores, for example
		// HTTPSERVICE_TESTESERVICE_EXECUTE. A null resource, instance or action makes this throw
		// NullPointerException.
		return new StringBuffer(this.resource.name()).append("_").append(this.instance.name()).append("_").append(this.action.name()).toString();
	}
}
