/*
 * Gson fills this from the basic part of a dictionary reply; it has getters only.
 */
package net.quanotec.app.etest.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A word's phonetics and meanings.
 */
public class Basic {

	private String phonetic;
	/**
	 * The JSON keys have hyphens and cannot be Java names, so SerializedName maps them onto these
	 * two fields.
	 */
	@SerializedName("uk-phonetic")
	private String uk_phonetic;
	@SerializedName("us-phonetic")
	private String us_phonetic;
	private String[] explains;

	public String getPhonetic() {
		return phonetic;
	}

	public String getUk_phonetic() {
		return uk_phonetic;
	}

	public String getUs_phonetic() {
		return us_phonetic;
	}

	public String[] getExplains() {
		return explains;
	}
}
