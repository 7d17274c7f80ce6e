package com.umeng.analytics.d;

/**
 * Stand-in for umeng analytics' error record (the base of com.umeng.analytics.c.c): it keeps the
 * time, status and text it is given.
 */
public class g {

	public long time;
	public h status;
	public String text;

	public void a(long time) {
		this.time = time;
	}

	public void a(h status) {
		this.status = status;
	}

	public void a(String text) {
		this.text = text;
	}
}
