/*
 * A Song used as an ad, whose text form is its artist field.
 */
package telroTec.freeMp3Downloads.model;

public class SongAd extends Song {

	@Override
	public String toString() {
		return this.getArtist();
	}
}
