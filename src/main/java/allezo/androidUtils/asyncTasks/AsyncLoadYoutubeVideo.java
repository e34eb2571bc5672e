/*
 * Finds a video id for one Song off the main thread. It appends the song's search query to
 * searchUrl, fetches the reply as a string through the given RestTemplate, parses it as XML and
 * takes the id of the first entry. The id, or null, is the task's result.
 */
package allezo.androidUtils.asyncTasks;

import allezo.androidUtils.top40.Song;

import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.springframework.web.client.RestTemplate;

public class AsyncLoadYoutubeVideo extends AsyncTask<Void, String, String> {

    private Song song;
    private String searchUrl;
    private RestTemplate restTemplate;

    public AsyncLoadYoutubeVideo(Song song, String searchUrl, RestTemplate restTemplate) {
        setSong(song);
        this.searchUrl = searchUrl;
        this.restTemplate = restTemplate;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null when there is no entry or no id, or when any step throws, because the catch
        // discards the exception.
        String videoId = null;
        try {
            String searchQuery = searchUrl + getSong().getSearchQuery();
            String resultString = restTemplate.getForObject(searchQuery, String.class);

            Elements entries = Jsoup.parse(resultString, "", Parser.xmlParser()).select("entry");
            if (entries.size() > 0) {
                Elements ids = entries.get(0).select("id");
                if (ids.size() > 0) {
                    // The id is the text after the last slash. "a/b/XYZ" gives "XYZ", while "a/b/"
                    // gives "b" because split drops trailing empty strings.
                    String[] segments = ids.get(0).text().split("/");
                    for (int i = 0; i < segments.length; i++) {
                        if (i == segments.length - 1) {
                            videoId = segments[i];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return videoId;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }
}
