/*
 * Plays the device's mp3 files through the Player tab on Robolectric. It covers the song list,
 * play and pause with their notification and button image, and next and previous with wrap-around.
 * It also covers the seek bar and timer labels, moving on when a song completes, shuffle stored in
 * default preferences, resuming after recreation and the toast when there are no songs. The
 * helpers read the title label, the play button's drawable resource and the number of posted
 * notifications.
 */
package telroTec.freeMp3Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import telroTec.freeMp3Downloads.ui.main.PlayerFragment;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Set by each test before the helpers run; after recreate it must point to the new instance.
     */
    private MainActivity activity;

    private String title() {
        return ((TextView) activity.findViewById(R.id.song_title)).getText().toString();
    }

    /**
     * Each click is followed by TestHost.idle before the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    private int notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /**
     * getCreatedFromResId gives the drawable's resource id, so the image can be compared with
     * R.drawable constants.
     */
    private int playImage() {
        return shadowOf(((ImageButton) activity.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheDevicesMp3Files() {
        TestHost.addSong("/sdcard/Music/Lena_Marsh-Sea_Of_Lights.mp3", "Sea Of Lights", "Lena Marsh");
        // The .ogg file is left out: only three of the four added files reach the list.
        TestHost.addSong("/sdcard/Music/ringtone.ogg", "Ring", "Phone");
        TestHost.addSong("/sdcard/Music/Neon_Harbor-Night_Drive.mp3", "Night Drive", "Neon Harbor");
        TestHost.addSong("/sdcard/Music/Ada_Kellner-Piano_Rain.mp3", "Piano Rain", "Ada Kellner");
        activity = TestHost.startReady().get();
        ListView songs = activity.findViewById(R.id.songs_list);
        assertEquals(3, songs.getCount());

        // The list keeps the order the mp3 files were added in, so position 1 is the second mp3;
        // the title label reads "artist - title".
        songs.performItemClick(null, 1, 1);
        TestHost.idle();
        assertEquals("Neon Harbor - Night Drive", title());
        assertEquals(1, notifications());
        assertEquals(R.drawable.btn_pause, playImage());

        // Pausing removes the notification and shows the play image; playing again brings both
        // back.
        click(R.id.btn_play);
        assertEquals(0, notifications());
        assertEquals(R.drawable.btn_play, playImage());
        click(R.id.btn_play);
        assertEquals(1, notifications());
        assertEquals(R.drawable.btn_pause, playImage());

        // Next after the last song wraps to the first, and Previous from the first wraps to the
        // last.
        click(R.id.btn_next);
        assertEquals("Ada Kellner - Piano Rain", title());
        click(R.id.btn_next);
        assertEquals("Lena Marsh - Sea Of Lights", title());
        click(R.id.btn_previous);
        assertEquals("Ada Kellner - Piano Rain", title());

        // The seek bar shows the position; after three seconds Previous restarts the song.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The labels show 5000 of 200000 ms; 5000 * 100 / 200000 gives 2 after integer division,
        // which is the expected progress.
        assertEquals("0:05", ((TextView) activity.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        assertEquals("3:20", ((TextView) activity.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        SeekBar seekBar = activity.findViewById(R.id.songProgressBar);
        assertEquals(2, seekBar.getProgress());
        // More than three seconds in, Previous restarts the same song at 0; a second Previous, now
        // near the start, goes to the song before.
        click(R.id.btn_previous);
        assertEquals("Ada Kellner - Piano Rain", title());
        assertEquals(0, seekBar.getProgress());
        click(R.id.btn_previous);
        assertEquals("Neon Harbor - Night Drive", title());

        // Seeking to the end: on completion the next song plays.
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof PlayerFragment).findFirst().get();
        // Progress 99 of 200000 ms is 198000 ms, two seconds from the end. The test calls
        // onStopTrackingTouch itself, as lifting a finger off the bar would, and three idle
        // seconds then pass the end.
        seekBar.setProgress(99);
        player.onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Ada Kellner - Piano Rain", title());

        // Shuffle is saved as "isShuffle" in the default shared preferences and shown by the
        // focused image; after that, Next may pick any of the three songs, so only membership is
        // checked.
        click(R.id.btn_shuffle);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isShuffle", false));
        assertEquals(R.drawable.btn_shuffle_focused,
                shadowOf(((ImageButton) activity.findViewById(R.id.btn_shuffle)).getDrawable()).getCreatedFromResId());
        click(R.id.btn_next);
        assertTrue(Arrays.asList("Lena Marsh - Sea Of Lights", "Neon Harbor - Night Drive", "Ada Kellner - Piano Rain")
                .contains(title()));
    }

    @Test
    public void aPausedSongResumesAfterTheScreenTurns() {
        TestHost.addSong("/sdcard/Music/Lena_Marsh-Sea_Of_Lights.mp3", "Sea Of Lights", "Lena Marsh");
        TestHost.addSong("/sdcard/Music/Neon_Harbor-Night_Drive.mp3", "Night Drive", "Neon Harbor");
        ActivityController<MainActivity> controller = TestHost.startReady();
        activity = controller.get();
        ((ListView) activity.findViewById(R.id.songs_list)).performItemClick(null, 1, 1);
        // Paused before the recreate: the new instance must show the same song, and Play must
        // resume it.
        click(R.id.btn_play);
        activity = controller.recreate().get();
        TestHost.idle();
        assertEquals("Neon Harbor - Night Drive", title());
        click(R.id.btn_play);
        assertEquals("Neon Harbor - Night Drive", title());
        assertEquals(R.drawable.btn_pause, playImage());
    }

    @Test
    public void withNoSongsPlayToasts() {
        activity = TestHost.startReady().get();
        // No songs were added, so Play has nothing to start and shows err_no_songs as a toast.
        click(R.id.btn_play);
        assertEquals(activity.getString(R.string.err_no_songs), ShadowToast.getTextOfLatestToast());
    }
}
