/*
 * String helpers: UTF-8 form encoding for URL query values, where a space becomes "+", and
 * building a coloured HTML link from positional format arguments.
 */
package telroTec.freeMp3Downloads.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringHelper {
	private static final String COLORED_LINK = "<font color='%1$s'><a href=\"%2$s\">%3$s</a></font>";

	public static String urlEncode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s,"utf-8");
	}

	/**
	 * Gives an HTML link in the given colour, for Html.fromHtml.
	 */
	public static String getColoredLink(String color, String url, String text) {
		return String.format(COLORED_LINK, color, url, text);
	}
}
