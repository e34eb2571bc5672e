/*
 * Fetches ads for a search query from an XML ad feed and turns each listing into a SongAdAdvanced.
 * The constructor records the query, the user agent, the ad position and the device IP from
 * InternetHelper. searchForAds then builds the request URL, fetches and parses the XML, and
 * returns the ads. It never throws: missing inputs give an empty list, and an error during parsing
 * returns the ads read so far.
 */
package telroTec.freeMp3Downloads.helpers.adHelpers;

import allezo.androidUtils.jsoup.JsoupUtils;
import allezo.androidUtils.network.RestTemplateEx;

import android.util.Log;

import telroTec.freeMp3Downloads.helpers.InternetHelper;
import telroTec.freeMp3Downloads.helpers.StringHelper;
import telroTec.freeMp3Downloads.model.SongAdAdvanced;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.springframework.http.converter.StringHttpMessageConverter;

public class AdMarketplaceAdHelper {
	private static String URL_STATIC_PART = "http://YOUR_PARTNER_ID.ampfeed.com/xmlamp/feed?partner=YOUR_PARTNER_ID&v=2&results=1&rfr=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3DbestSoftRocket.freeMp3Downloads";
	/**
	 * String.format fills in the query, the IP, the user agent and the sub1 value that marks top
	 * or bottom placement.
	 */
	private static String URL_DYNAMIC_PARAMS_PART = "&qt=%1$s&ip=%2$s&ua=%3$s&sub1=%4$s";
	private static String SUB1_TOP_AD = "topserp";
	private static String SUB1_BOTTOM_AD = "bottomserp";
	
	private String searchText;
	private String ipAddress;
	private String userAgent;
	private boolean topAd;
	
	private RestTemplateEx restTemplate = new RestTemplateEx(3000);
	
	public AdMarketplaceAdHelper(String searchText, String userAgent, boolean topAd) {
		this.searchText = searchText;
		// Read once here; if no IPv4 address is found it stays null and searchForAds returns an
		// empty list.
		this.ipAddress = InternetHelper.getLocalIpAddress();
		this.userAgent = userAgent;
		this.topAd = topAd;
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	}
	
	public List<SongAdAdvanced> searchForAds() {
		List<SongAdAdvanced> adList = new ArrayList<SongAdAdvanced>();
		if(searchText == null || ipAddress == null || userAgent == null) {
			return adList;
		}
		try {
			// Wraps the query in brackets and quotes before encoding, so abc is sent as
			// qt=%5B%22abc%22%5D.
			searchText = "[\"" + searchText + "\"]";
			String sub1Value = SUB1_BOTTOM_AD;
			if (topAd) {
				sub1Value = SUB1_TOP_AD;
			}
			String dynamicParamsFormatted = String.format(URL_DYNAMIC_PARAMS_PART, 
					StringHelper.urlEncode(searchText), ipAddress, StringHelper.urlEncode(userAgent), sub1Value);
			String fullRequestUrl = URL_STATIC_PART + dynamicParamsFormatted; 
			// Passing a URI rather than a String makes RestTemplate send the already-encoded URL
			// as is, instead of encoding it a second time.
			URI uri = new URI(fullRequestUrl);
			String resultXml = restTemplate.getForObject(uri, String.class);
			Document doc = Jsoup.parse(resultXml, "", Parser.xmlParser());
			// Every listing under every adlistings element becomes one ad, and it is added to the
			// list as soon as it is built.
			for (Element adlisting : doc.select("adlistings")) {
				for (Element listing : adlisting.select("listing")) {
					SongAdAdvanced ad = new SongAdAdvanced();
					String title = JsoupUtils.getFirstElementText(listing.getElementsByTag("title"));
					ad.setAdTitle(title);
					String description = JsoupUtils.getFirstElementText(listing.getElementsByTag("description"));
					ad.setAdDescription(description);
					String displayurl = JsoupUtils.getFirstElementText(listing.getElementsByTag("displayurl"));
					ad.setAdDisplayUrl(displayurl);
					String clickurl = JsoupUtils.getFirstElementText(listing.getElementsByTag("clickurl"));
					ad.setUrl(clickurl);
					String impressionurl = JsoupUtils.getFirstElementText(listing.getElementsByTag("impressionurl"));
					// prepend the scheme to the impression url
					ad.setImpressionUrl("http:" + impressionurl);
					adList.add(ad);
				}
			}
			
		} catch (Exception e) {
			Log.e("AdMarketplaceAdHelper", e.toString());
		}
		
		return adList;
	}
}
