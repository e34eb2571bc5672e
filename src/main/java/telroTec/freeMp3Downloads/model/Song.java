/*
 * Carries one song's text fields between screens as a Parcelable. writeToParcel writes the nine
 * strings in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same order. A parcel holds only a sequence of values, with no field names. A new field
 * therefore has to go into both lists at the same position, or every later value lands in the
 * wrong field. toString gives the text that lists display.
 */
package telroTec.freeMp3Downloads.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song found by a search or on the device. It crosses to SongActivity as an intent extra, so
 * every field is written to the parcel.
 */
public class Song implements Parcelable {

	private String id;
	private String title;
	private String artist;
	private String url;
	private String licenceUrl;
	private String licenceName;
	private String sourceUrl;
	private String moreByArtistUrl;
	private String coverUrl;

	/**
	 * Lets callers build an empty song and fill it through the setters, besides the parcel route.
	 */
	public Song() {
	}

	/**
	 * Protected, so outside code rebuilds songs through CREATOR rather than calling this directly.
	 */
	protected Song(Parcel in) {
		id = in.readString();
		title = in.readString();
		artist = in.readString();
		url = in.readString();
		licenceUrl = in.readString();
		licenceName = in.readString();
		sourceUrl = in.readString();
		moreByArtistUrl = in.readString();
		coverUrl = in.readString();
	}

	/**
	 * Android finds this public static field by name to rebuild a song from a parcel, and to make
	 * arrays of songs.
	 */
	public static final Creator<Song> CREATOR = new Creator<Song>() {
		@Override
		public Song createFromParcel(Parcel in) {
			return new Song(in);
		}

		@Override
		public Song[] newArray(int size) {
			return new Song[size];
		}
	};

	/**
	 * flags is not used. writeString accepts null, so unset fields come back as null after the
	 * round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(url);
		dest.writeString(licenceUrl);
		dest.writeString(licenceName);
		dest.writeString(sourceUrl);
		dest.writeString(moreByArtistUrl);
		dest.writeString(coverUrl);
	}

	/**
	 * 0 tells the system the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Lists show a song as "artist - title".
	 */
	@Override
	public String toString() {
		// A missing part shows as the text "null", as in "null - title".
		return artist + " - " + title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLicenceUrl() {
		return licenceUrl;
	}

	public void setLicenceUrl(String licenceUrl) {
		this.licenceUrl = licenceUrl;
	}

	public String getLicenceName() {
		return licenceName;
	}

	public void setLicenceName(String licenceName) {
		this.licenceName = licenceName;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getMoreByArtistUrl() {
		return moreByArtistUrl;
	}

	public void setMoreByArtistUrl(String moreByArtistUrl) {
		this.moreByArtistUrl = moreByArtistUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
