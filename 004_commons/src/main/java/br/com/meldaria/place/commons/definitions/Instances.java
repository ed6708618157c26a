package br.com.meldaria.place.commons.definitions;

/**
 * Constant names must equal service path names; the broker calls valueOf.
 */
public enum Instances {
	ALL("*"),
	TESTESERVICE("TESTESERVICE");

	public String value;

	private Instances(String value) {
		this.value = value;
	}
}
