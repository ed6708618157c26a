package br.com.meldaria.place.commons.daointerfaces;

import java.util.Collection;
import java.util.List;

/**
 * DAO consultado por chaves.
 *
 */
public interface IDao {

	/**
	 * @param keys chaves procuradas
	 * @return os objetos cujas chaves estão entre as dadas
	 */
	public List<GenericObject> findByKeys(Collection<String> keys);
}
