package allezo.androidUtils.top40;

public class StringUtils {
	
	/**
	 * Only "&amp;" is turned back into "&"; other entities are left as they are.
	 */
	public static String replaceEncodedCharactersToViewingVersion(String string) {
		return string.replace("&amp;", "&");
	}
}
