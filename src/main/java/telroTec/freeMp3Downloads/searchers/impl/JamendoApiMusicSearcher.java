/*
 * Searches the Jamendo tracks API one page at a time. It maps each entry of the response's results
 * array to a Song, including its id and album cover. Each call first clears exceptionType. An
 * empty results array gives an empty list, while a network error or an unreadable response gives
 * null with exceptionType set.
 */
package telroTec.freeMp3Downloads.searchers.impl;

import telroTec.freeMp3Downloads.model.Song;
import telroTec.freeMp3Downloads.searchers.MusicSearcher;
import telroTec.freeMp3Downloads.searchers.MusicSearcherExceptionTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.ResourceAccessException;

public class JamendoApiMusicSearcher extends MusicSearcher {
	
	/**
	 * %1$s is the limit and %2$s the offset; String.format leaves the braces of {search}
	 * untouched.
	 */
	private static String SEARCH_URL = "https://api.jamendo.com/v3.0/tracks/?client_id=YOUR_CLIENT_ID&format=jsonpretty&prolicensing=true" +
			"&search={search}&limit=%1$s&offset=%2$s";
	
	/**
	 * Songs asked for per page, the most the API gives at once; also reported by getPageSize.
	 */
	private static final int NUMBER_OF_SONGS_PER_PAGE = 200;
	
	@Override 
	public List<Song> searchForSongs(String searchQuery) {
		return this.searchForSongs(searchQuery, 0);
	}

	@Override
	public List<Song> searchForSongs(String searchQuery, int pageNumber) {
		
		// Cleared so that, after a successful call, getExceptionType returns null rather than an
		// earlier failure.
		this.setExceptionType(null);
		// Page 1 gives offset 1 * 200 = 200, so the request covers songs 201 to 400.
		int offsetParameter = pageNumber * NUMBER_OF_SONGS_PER_PAGE;
		// The query goes in as the URI variable {search}, which RestTemplate encodes; a page holds
		// the songs from its offset on.
		String url = String.format(SEARCH_URL, NUMBER_OF_SONGS_PER_PAGE, offsetParameter);
		try {
			String result = restTemplate.getForObject(url, String.class, searchQuery);
			List<Song> songList = new ArrayList<Song>();
			JSONObject json = new JSONObject(result);
			// Throws a JSONException when results is missing, which the handler below maps to
			// UNKNOWN.
			JSONArray array = json.getJSONArray("results");
			if (array == null || array.length() == 0) return songList;
			for (int i = 0; i < array.length(); i++) {
				Song curSong = new Song();
				curSong.setArtist(array.getJSONObject(i).get("artist_name").toString());
				curSong.setTitle(array.getJSONObject(i).get("name").toString());
				curSong.setUrl(array.getJSONObject(i).get("audiodownload").toString());
				curSong.setId(array.getJSONObject(i).get("id").toString());
				curSong.setLicenceUrl(array.getJSONObject(i).get("license_ccurl").toString());
				curSong.setSourceUrl(array.getJSONObject(i).get("shorturl").toString());
				curSong.setCoverUrl(array.getJSONObject(i).get("album_image").toString());
				songList.add(curSong);
			}
			return songList;
		} catch (ResourceAccessException e) {
			// RestTemplate raises this on an I/O failure, such as having no connection.
			this.setExceptionType(MusicSearcherExceptionTypes.NO_INTERNET);
			return null;
		} catch (JSONException e) {
			this.setExceptionType(MusicSearcherExceptionTypes.UNKNOWN);
			return null;
		} catch (Exception e) {
			// An HTTP error status or a field of another type
			this.setExceptionType(MusicSearcherExceptionTypes.UNKNOWN);
			return null;
		}
	}

	@Override
	public int getPageSize() {
		return NUMBER_OF_SONGS_PER_PAGE;
	}

}
