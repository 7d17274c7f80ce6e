/*
 * An account's id, purview and username, with getters and no setters.
 */
package net.quanotec.app.etest.entity;

public class Account {

	private int id;
	private int purview;
	private String username;

	public int getId() {
		return id;
	}

	public int getPurview() {
		return purview;
	}

	public String getUsername() {
		return username;
	}
}
