package telroTec.freeMp3Downloads.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringHelper {
	/**
	 * Encodes a query value as UTF-8; a space becomes "+".
	 */
	public static String urlEncode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s,"utf-8");
	}
}
