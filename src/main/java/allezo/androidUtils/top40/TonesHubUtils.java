package allezo.androidUtils.top40;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TonesHubUtils {


    /**
     * The placeholders are cid, artist and title, in that order.
     */
    public static final String TONESHUB_URL = "http://app.toneshub.com/?cid=%1$s&artist=%2$s&song=%3$s";

    /**
     * The artist and the title are URL-encoded as UTF-8, so a space becomes "+".
     */
    public static String getTonesHubUrl(String cid, Song currentSong) throws UnsupportedEncodingException {
        return String.format(TONESHUB_URL, cid,
                URLEncoder.encode(currentSong.getArtist(), "UTF-8"),
                URLEncoder.encode(currentSong.getTitle(), "UTF-8"));
    }
}
