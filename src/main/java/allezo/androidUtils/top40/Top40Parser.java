/*
 * Scrapes a chart page with Jsoup into Song objects and pulls a video id out of an embed tag.
 * getTop40List walks the rows marked chid 1 to 40 and stops at the first one that is missing.
 */
package allezo.androidUtils.top40;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class Top40Parser {

	private static final String TOP40_URL = "http://top40-charts.com";

	public static ArrayList<Song> getTop40List(String top40WebUrl) throws IOException {
		ArrayList<Song> top40Songs = new ArrayList<Song>();

		Document doc = Jsoup.connect(top40WebUrl).get();
		for (int i = 1; i <= 40; i++) {
			Song song = new Song();

			String trSelector = "tr[chid = " + i + "]";
			Element tr = doc.select(trSelector).first();
			if (tr == null) {
				break;
			}
			Elements as = tr.select("a");
			// Position, title, artist and video link are filled only for rows with exactly five
			// links, where the first is the video link and the third and fourth are the title and
			// artist. Other rows are still added to the list.
			if (as.size() == 5) {
				song.setPosition(Integer.toString(i));
				song.setTitle(as.get(2).text());
				song.setArtist(as.get(3).text());
				String videoHref = as.get(0).attr("href");
				song.setTop40VideoUrl(TOP40_URL + videoHref);
			}
			// The cover comes from the single 75-pixel-wide image, with &amp; turned back into &.
			Elements imgs = tr.select("img[width=75]");
			if (imgs.size() == 1) {
				String coverUrl = imgs.get(0).attr("src");
				coverUrl = StringUtils.replaceEncodedCharactersToViewingVersion(coverUrl);
				song.setCoverUrl(coverUrl);
			}
			top40Songs.add(song);
		}
		return top40Songs;
	}

	public static String parseYoutubeVideoId(String loadedYoutubePage) {
		Elements embeddables = Jsoup.parse(loadedYoutubePage, "", Parser.xmlParser()).select("embed");
		if (embeddables.size() > 0) {
			String src = embeddables.get(0).attr("src");
			Pattern pattern = Pattern.compile("http://www.youtube.com/v/(.+?)&");
			Matcher matcher = pattern.matcher(src);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return null;
	}
}
