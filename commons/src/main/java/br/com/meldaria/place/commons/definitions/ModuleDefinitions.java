/*
 * Maps module names to the package prefix of their services. The map is filled once, when the
 * class loads, and is only read afterwards. A name that was never registered yields null, and that
 * includes MODULE_UNIVERSIDADE, which has a constant but no entry.
 */
package br.com.meldaria.place.commons.definitions;

import java.util.HashMap;
import java.util.Map;

public class ModuleDefinitions {
	
	public final static String MODULE_CORE = "core";
	
	public final static String MODULE_AUTH = "auth";
	
	public final static String MODULE_A = "a";
	
	public final static String MODULE_B = "b";
	
	public final static String MODULE_PORTALCLIENTE = "portalcliente";
	
	public final static String MODULE_STORE = "store";
	
	public final static String MODULE_UNIVERSIDADE = "universidade";

    /**
     * This map is private and written only by the static block below, so lookups always see the
     * same six entries.
     */
    private final static Map<String,String> MODULE_SERVICES_PATH = new HashMap<String, String>();

    static {
    	MODULE_SERVICES_PATH.put(MODULE_CORE, "br.com.meldaria.place.core.services.");
    	MODULE_SERVICES_PATH.put(MODULE_AUTH, "br.com.meldaria.place.auth.services.");
        MODULE_SERVICES_PATH.put(MODULE_A, "br.com.meldaria.place.a.services.");
        MODULE_SERVICES_PATH.put(MODULE_B, "br.com.meldaria.place.b.services.");
        MODULE_SERVICES_PATH.put(MODULE_PORTALCLIENTE, "br.com.meldaria.place.portalcliente.services.");
        MODULE_SERVICES_PATH.put(MODULE_STORE, "br.com.meldaria.place.store.services.");
    }

	/**
	 * Each prefix ends with a dot, so appending a simple class name gives a fully qualified name.
	 * For example, "core" yields "br.com.meldaria.place.core.services.".
	 */
	public static String getServicesPath(String module) {
		return MODULE_SERVICES_PATH.get(module);
	}

}
