package br.com.meldaria.place.commons.definitions;

/**
 * value is the resource part of Role authority strings; ALL is "*".
 */
public enum Resources {
	ALL("*"),
	MENU("MENU"),
	HTTPSERVICE("HTTPSERVICE");
	
	public String value;

	private Resources(String value) {
		this.value = value;
	}
}
