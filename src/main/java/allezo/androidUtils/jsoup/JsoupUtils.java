/*
 * Returns the text of the first element in a selection, or an empty string when the selection is
 * null or empty.
 */
package allezo.androidUtils.jsoup;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupUtils {

    public static String getFirstElementText(Elements elements) {
        if (elements != null) {
            for (Element elem : elements) {
                return elem.text();
            }
        }
        return "";
    }
}
