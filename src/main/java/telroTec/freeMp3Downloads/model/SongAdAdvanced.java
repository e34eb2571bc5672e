/*
 * Adds an ad's title, description, shown URL and impression URL to SongAd. The inherited url keeps
 * the click target, and the ad helper fills all of these from a feed listing.
 */
package telroTec.freeMp3Downloads.model;

/**
 * A text ad from the ad feed. The click URL is the inherited url.
 */
public class SongAdAdvanced extends SongAd {

	private String adTitle;
	private String adDescription;
	private String adDisplayUrl;
	/**
	 * Kept apart from the click URL: the two are expected to differ for the same ad.
	 */
	private String impressionUrl;

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getAdDescription() {
		return adDescription;
	}

	public void setAdDescription(String adDescription) {
		this.adDescription = adDescription;
	}

	public String getAdDisplayUrl() {
		return adDisplayUrl;
	}

	public void setAdDisplayUrl(String adDisplayUrl) {
		this.adDisplayUrl = adDisplayUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}
}
