package allezo.androidUtils.top40;

public class TonesHubUtils {


    /**
     * The placeholders are cid, artist and title, in that order.
     */
    public static final String TONESHUB_URL = "http://app.toneshub.com/?cid=%1$s&artist=%2$s&song=%3$s";

    /**
     * Spaces in the artist and the title become "+"; no other characters are encoded.
     */
    public static String getTonesHubUrl(String cid, Song currentSong) {
        return String.format(TONESHUB_URL, cid,
                currentSong.getArtist().replaceAll(" ", "\\+"),
                currentSong.getTitle().replaceAll(" ", "\\+"));
    }
}
