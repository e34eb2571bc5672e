/*
 * Exercises the classes that call outside services: the two music searchers with their paging and
 * error state, the ad helper, the video id lookup and the countries list adapter. The searcher and
 * ad tests expect fixed results for fixed queries. The video test serves its own feed from a local
 * HTTP server.
 */
package telroTec.freeMp3Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import allezo.androidUtils.adapter.ArrayAdapterCountries;
import allezo.androidUtils.asyncTasks.AsyncLoadYoutubeVideo;
import allezo.androidUtils.model.Country;
import allezo.androidUtils.network.RestTemplateEx;
import allezo.androidUtils.top40.Song;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.converter.StringHttpMessageConverter;

import telroTec.freeMp3Downloads.helpers.adHelpers.AdMarketplaceAdHelper;
import telroTec.freeMp3Downloads.model.SongAdAdvanced;
import telroTec.freeMp3Downloads.searchers.MusicSearcherExceptionTypes;
import telroTec.freeMp3Downloads.searchers.impl.CcMixterMusicSearcher;
import telroTec.freeMp3Downloads.searchers.impl.JamendoApiMusicSearcher;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void ccMixterSearcherPagesAndReportsABrokenQuery() {
        CcMixterMusicSearcher searcher = new CcMixterMusicSearcher();
        List<telroTec.freeMp3Downloads.model.Song> songs = searcher.searchForSongs("rock");
        // Three matches for "rock", each turned into a Song with URL and licence name filled.
        assertEquals(3, songs.size());
        assertEquals("Mira Stone - Rock Me Slowly", songs.get(0).toString());
        assertEquals("http://ccmixter.org/content/Mira_Stone/Rock_Me_Slowly.mp3", songs.get(0).getUrl());
        assertEquals("Attribution (4.0)", songs.get(0).getLicenceName());
        // Page 1 starts at offset 15, past the three matches.
        assertTrue(searcher.searchForSongs("rock", 1).isEmpty());

        // The server refuses a negative offset.
        assertNull(searcher.searchForSongs("rock", -1));
        // A failed search returns null rather than an empty list and leaves its cause in
        // getExceptionType, here UNKNOWN.
        assertEquals(MusicSearcherExceptionTypes.UNKNOWN, searcher.getExceptionType());
    }

    @Test
    public void jamendoSearcherPagesAndClearsAnEarlierError() {
        JamendoApiMusicSearcher searcher = new JamendoApiMusicSearcher();
        // The error from this first call must not stick: the successful search after it resets
        // getExceptionType to null.
        assertNull(searcher.searchForSongs("piano", -1));
        assertEquals(MusicSearcherExceptionTypes.UNKNOWN, searcher.getExceptionType());

        // The query arrives already encoded, with "+" for the space.
        List<telroTec.freeMp3Downloads.model.Song> songs = searcher.searchForSongs("piano+rain");
        assertNull(searcher.getExceptionType());
        assertEquals(1, songs.size());
        assertEquals("Ada Kellner - Piano Rain", songs.get(0).toString());
        // The id also appears in the cover URL's file name.
        assertEquals("1007", songs.get(0).getId());
        assertEquals("https://api.jamendo.com/covers/1007.jpg", songs.get(0).getCoverUrl());
        // Page 1 starts at offset 200, past the match.
        assertTrue(searcher.searchForSongs("piano+rain", 1).isEmpty());
    }

    @Test
    public void adHelperReadsTheListingOrGivesNothingWithoutInput() {
        List<SongAdAdvanced> ads = new AdMarketplaceAdHelper("rock", "Mozilla/5.0", true).searchForAds();
        assertEquals(1, ads.size());
        assertEquals("rock ringtones", ads.get(0).getAdTitle());
        // The click URL and the impression URL both carry the query as q.
        assertEquals("http://YOUR_PARTNER_ID.ampfeed.com/xmlamp/click?q=rock", ads.get(0).getUrl());
        assertEquals("http://YOUR_PARTNER_ID.ampfeed.com/xmlamp/impression?q=rock", ads.get(0).getImpressionUrl());

        // Without a query, the helper gives an empty list, not null.
        assertTrue(new AdMarketplaceAdHelper(null, "Mozilla/5.0", true).searchForAds().isEmpty());
    }

    @Test
    public void youtubeLookupTakesTheLastIdSegmentOfTheFirstEntry() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the search URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/feeds", exchange -> {
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            // Only this exact decoded query gets a feed with two entries; any other query gets an
            // empty feed.
            String body = query.equals("q=Mira+Stone+Rock+Me")
                    ? "<feed><entry><id>http://gdata.youtube.com/feeds/videos/AbC123</id></entry>"
                            + "<entry><id>http://gdata.youtube.com/feeds/videos/Other</id></entry></feed>"
                    : "<feed></feed>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // sendResponseHeaders needs the body length in bytes before the body is written.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String searchUrl = "http://localhost:" + server.getAddress().getPort() + "/feeds?q=";
            // 3000 ms caps both the connect and the read.
            RestTemplateEx restTemplate = new RestTemplateEx(3000);
            // The string converter lets the template return the feed body as text.
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            Song song = new Song();
            song.setArtist("Mira Stone");
            song.setTitle("Rock Me");
            // Only the first entry counts, and its result is the last path segment of its id URL,
            // so the second entry's id is never returned.
            assertEquals("AbC123", new AsyncLoadYoutubeVideo(song, searchUrl, restTemplate).execute().get());
            song.setTitle("Unknown");
            // An empty feed gives null.
            assertNull(new AsyncLoadYoutubeVideo(song, searchUrl, restTemplate).execute().get());
        } finally {
            // In finally, so a failed assertion still frees the port; 0 means stop without
            // waiting.
            server.stop(0);
        }
    }

    @Test
    public void countriesAdapterShowsTheNameAndImage() {
        Context context = RuntimeEnvironment.getApplication();
        // The adapter's row shows the text of the first id and the image of the second.
        Country country = new Country(R.string.app_name, R.drawable.logo);
        // A null convertView makes getView inflate a fresh row.
        View row = new ArrayAdapterCountries(context, Collections.singletonList(country)).getView(0, null, null);
        assertEquals(context.getString(R.string.app_name), ((TextView) row.findViewById(R.id.list_item_text)).getText().toString());
        assertEquals(R.drawable.logo,
                shadowOf(((ImageView) row.findViewById(R.id.list_item_image)).getDrawable()).getCreatedFromResId());
    }
}
