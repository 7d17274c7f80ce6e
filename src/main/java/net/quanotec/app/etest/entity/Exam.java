package net.quanotec.app.etest.entity;

public class Exam {

	private int id;
	private String name;
	/** The code of its type. */
	private int type;
	/** Non-zero for an exam that only a VIP account opens. */
	private int vip;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getVip() {
		return vip;
	}
}
