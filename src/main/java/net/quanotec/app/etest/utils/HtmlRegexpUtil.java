package net.quanotec.app.etest.utils;

public class HtmlRegexpUtil {

	/**
	 * The text without its HTML tags.
	 */
	public static String filterHtml(String str) {
		return str.replaceAll("<[^>]*>", "");
	}
}
