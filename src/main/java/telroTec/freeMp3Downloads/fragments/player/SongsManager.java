package telroTec.freeMp3Downloads.fragments.player;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the mp3 files of one folder as the player's play list.
 */
public class SongsManager {

	private static final String MP3_EXTENSION = ".mp3";

	private String folder;

	public SongsManager(String folder) {
		this.folder = folder;
	}

	/**
	 * One map per mp3 file: "songTitle" is the file name without ".mp3", "songPath" its full path.
	 * A missing folder gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getPlayList() {
		ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(MP3_EXTENSION)) {
					HashMap<String, String> song = new HashMap<String, String>();
					song.put("songTitle", file.getName().substring(0, file.getName().length() - MP3_EXTENSION.length()));
					song.put("songPath", file.getPath());
					songsList.add(song);
				}
			}
		}
		return songsList;
	}
}
