/*
 * Plain JUnit checks, run without Robolectric. They cover timer and percentage arithmetic, the
 * chart parser against a page from a local HTTP server, video id extraction from an embed tag, and
 * the search URL, entity and jsoup text helpers.
 */
package telroTec.freeMp3Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import allezo.androidUtils.jsoup.JsoupUtils;
import allezo.androidUtils.top40.Song;
import allezo.androidUtils.top40.StringUtils;
import allezo.androidUtils.top40.TonesHubUtils;
import allezo.androidUtils.top40.Top40Parser;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jsoup.Jsoup;
import org.junit.Test;

import telroTec.freeMp3Downloads.util.Utilities;

/** The rules under the jobs that need no Android host. */
public class RulesTest {

    /**
     * A chart cell with five links: the first href gives the video path, and the third and fourth
     * hold the title and the artist, filled in by String.format.
     */
    private static final String LINKS = "<td><a href='/video/1'>v</a><a>x</a><a>%s</a><a>%s</a><a>y</a></td>";

    @Test
    public void timerAndProgress() {
        Utilities utilities = new Utilities();
        assertEquals("1:05", utilities.milliSecondsToTimer(65000));
        // 3725000 ms is 1 h, 2 min and 5 s; minutes get two digits only when hours are shown.
        assertEquals("1:02:05", utilities.milliSecondsToTimer(3725000));
        // 50000 * 100 / 200000 is 25; a zero total gives 0 instead of dividing by zero.
        assertEquals(25, utilities.getProgressPercentage(50000, 200000));
        assertEquals(0, utilities.getProgressPercentage(1000, 0));
        // 99 * 200000 / 100 is 198000; the long cast keeps the product from overflowing int for
        // long songs.
        assertEquals(198000, utilities.progressToTimer(99, 200000));
    }

    @Test
    public void top40ChartStopsAtTheFirstMissingPosition() throws Exception {
        // chid 3 is missing, so the row with chid 4 is never read; the chid 2 row has a single
        // link.
        String page = "<html><body><table>"
                + "<tr chid='1'>" + String.format(LINKS, "Rock Me Slowly", "Mira Stone") + "<td><img width='75' src='c1.jpg'></td></tr>"
                + "<tr chid='2'><td><a href='/video/2'>only one link</a></td></tr>"
                + "<tr chid='4'>" + String.format(LINKS, "Night Drive", "Neon Harbor") + "</tr>"
                + "</table></body></html>";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/chart", exchange -> {
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            // The relative video href is joined to the chart site's base address, while the cover
            // src stays as written.
            List<Song> chart = Top40Parser.getTop40List("http://localhost:" + server.getAddress().getPort() + "/chart");
            assertEquals(2, chart.size());
            assertEquals("1", chart.get(0).getPosition());
            assertEquals("Rock Me Slowly", chart.get(0).getTitle());
            assertEquals("Mira Stone", chart.get(0).getArtist());
            assertEquals("http://top40-charts.com/video/1", chart.get(0).getTop40VideoUrl());
            assertEquals("c1.jpg", chart.get(0).getCoverUrl());
            // A row without five links stays, unfilled.
            assertNull(chart.get(1).getTitle());
            assertNull(chart.get(1).getPosition());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void youtubeVideoIdFromTheEmbed() {
        // The id is the text between "/v/" and "&amp;"; without the ampersand the result is null,
        // as with no embed at all.
        assertEquals("AbC123", Top40Parser.parseYoutubeVideoId("<embed src=\"http://www.youtube.com/v/AbC123&amp;hl=en\"/>"));
        assertNull(Top40Parser.parseYoutubeVideoId("<embed src=\"http://www.youtube.com/v/AbC123\"/>"));
        assertNull(Top40Parser.parseYoutubeVideoId("<p>no video</p>"));
    }

    @Test
    public void textHelpers() throws Exception {
        Song song = new Song();
        song.setArtist("Mira Stone");
        song.setTitle("Rock Me");
        // The cid, artist and song go in as query parameters, with spaces as "+".
        assertEquals("http://app.toneshub.com/?cid=7&artist=Mira+Stone&song=Rock+Me", TonesHubUtils.getTonesHubUrl("7", song));
        // Only "&amp;" is turned into "&"; "&lt;" stays encoded.
        assertEquals("Rock & Roll &lt;3", StringUtils.replaceEncodedCharactersToViewingVersion("Rock &amp; Roll &lt;3"));
        assertEquals("first", JsoupUtils.getFirstElementText(Jsoup.parse("<p>first</p><p>second</p>").select("p")));
        // A null element list gives "", not null.
        assertEquals("", JsoupUtils.getFirstElementText(null));
    }
}
