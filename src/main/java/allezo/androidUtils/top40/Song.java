/*
 * Holds one chart row as plain strings that the chart parser fills through the setters.
 * getSearchQuery joins the artist and the title with a space and URL-encodes the result, so it can
 * follow a search URL that ends in its query prefix.
 */
package allezo.androidUtils.top40;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One row of the top 40 chart.
 */
public class Song {

	private String position;
	private String title;
	private String artist;
	private String top40VideoUrl;
	private String coverUrl;

	/**
	 * "artist title", URL-encoded, to be appended to a search URL.
	 */
	public String getSearchQuery() throws UnsupportedEncodingException {
		// Spaces become "+", so artist "A B" and title "C" give "A+B+C". A null artist or title
		// enters the query as the text "null".
		return URLEncoder.encode(artist + " " + title, "UTF-8");
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getTop40VideoUrl() {
		return top40VideoUrl;
	}

	public void setTop40VideoUrl(String top40VideoUrl) {
		this.top40VideoUrl = top40VideoUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
