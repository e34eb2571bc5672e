/*
 * Searches ccMixter's JSON query API one page at a time. It maps each returned upload to a Song
 * with its artist, title, first file's download URL, licence and page URL. An empty result gives
 * an empty list, while a network error or an unreadable response gives null with the reason left
 * in exceptionType.
 */
package telroTec.freeMp3Downloads.searchers.impl;

import telroTec.freeMp3Downloads.model.Song;
import telroTec.freeMp3Downloads.searchers.MusicSearcher;
import telroTec.freeMp3Downloads.searchers.MusicSearcherExceptionTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.springframework.web.client.ResourceAccessException;

public class CcMixterMusicSearcher extends MusicSearcher {

	/**
	 * String.format fills in the limit and offset; {search} is left for RestTemplate to expand.
	 */
	private static String SEARCH_URL = "http://ccmixter.org/api/query?format=json&stype=all&lic=by&sort=rank" +
			"&search={search}&limit=%1$s&offset=%2$s";
	
	private static final int NUMBER_OF_SONGS_PER_PAGE = 15;
	
	@Override
	public List<Song> searchForSongs(String searchQuery) {
		return this.searchForSongs(searchQuery, 0);
	}

	@Override
	public List<Song> searchForSongs(String searchQuery, int pageNumber) {
		// Page numbers start at 0: page 2 gives offset 2 * 15 = 30, so the request asks for 15
		// songs starting from the 31st.
		int offsetParameter = pageNumber * NUMBER_OF_SONGS_PER_PAGE;
		// The query goes in as the URI variable {search}, which RestTemplate encodes.
		String url = String.format(SEARCH_URL, NUMBER_OF_SONGS_PER_PAGE, offsetParameter);
		try {
			String result = restTemplate.getForObject(url, String.class, searchQuery);
			List<Song> songList = new ArrayList<Song>();
			// The response is a bare JSON array with one object per upload.
			JSONArray json = new JSONArray(result);
			if (json == null || json.length() == 0) return songList;
			for (int i = 0; i < json.length(); i++) {
				Song curSong = new Song();
				curSong.setArtist(json.getJSONObject(i).get("user_name").toString());
				curSong.setTitle(json.getJSONObject(i).get("upload_name").toString());
				
				// If files is empty the loop does not run, and setUrl is never called.
				JSONArray files = (JSONArray)json.getJSONObject(i).get("files");
				for (int j = 0; j < files.length(); j++) {
					curSong.setUrl(files.getJSONObject(j).get("download_url").toString());
					break; // use only the first file
				}
				
				curSong.setLicenceUrl(json.getJSONObject(i).get("license_url").toString());
				curSong.setLicenceName(json.getJSONObject(i).get("license_name").toString());
				
				curSong.setSourceUrl(json.getJSONObject(i).get("file_page_url").toString());
				
				songList.add(curSong);
			}
			return songList;
		} catch (ResourceAccessException e) {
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
