/*
 * Gson fills this from the whole reply object in YouDaoAPI.read, once errorCode is 0; basic and
 * web hold nested objects.
 */
package net.quanotec.app.etest.entity;

import java.util.List;

/**
 * The dictionary service's reply to a look-up.
 */
public class YouDao {

	private String query;
	private String[] translation;
	private Basic basic;
	private List<Web> web;

	public String getQuery() {
		return query;
	}

	public String[] getTranslation() {
		return translation;
	}

	public Basic getBasic() {
		return basic;
	}

	public List<Web> getWeb() {
		return web;
	}
}
