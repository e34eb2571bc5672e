package telroTec.freeMp3Downloads.util;

/**
 * Converts between player positions in milliseconds, timer texts and progress percentages.
 */
public class Utilities {

	/**
	 * Gives "m:ss", with the hours in front from one hour on: 65000 gives "1:05", 3725000 gives
	 * "1:02:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		long hours = milliseconds / (1000 * 60 * 60);
		long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (milliseconds % (1000 * 60)) / 1000;
		String timer = hours > 0 ? hours + ":" + String.format("%02d", minutes) : String.valueOf(minutes);
		return timer + ":" + String.format("%02d", seconds);
	}

	/**
	 * Gives the position as a percentage from 0 to 100; 0 when the duration is unknown.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * Gives the position in milliseconds that a progress from 0 to 100 stands for.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
