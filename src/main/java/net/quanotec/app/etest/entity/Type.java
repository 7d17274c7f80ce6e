/*
 * A question type's id, code, name and icon; an exam's type field holds this code.
 */
package net.quanotec.app.etest.entity;

public class Type {

	private int id;
	private int code;
	private String name;
	private String icon;

	public int getId() {
		return id;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
