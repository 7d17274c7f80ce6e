package net.quanotec.app.etest.entity;

/**
 * A web meaning: a phrase and its translations.
 */
public class Web {

	private String key;
	private String[] value;

	public String getKey() {
		return key;
	}

	public String[] getValue() {
		return value;
	}
}
