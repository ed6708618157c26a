/*
 * Lists module identifiers, each carrying its lowercase name in the public value field.
 */
package br.com.meldaria.place.commons.definitions;

public enum Modules {
	CORE("core"), COMMONS("commons"), AUTH("auth"), PORTALCLIENTE("portalcliente"), UNIVERSIDADE("universidade");

    public String value; 

    private Modules(String val) { 
       this.value = val; 
    }
}
