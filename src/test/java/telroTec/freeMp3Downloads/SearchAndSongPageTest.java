/*
 * Runs the search tab and the song page end to end under Robolectric. TestHost starts MainActivity
 * with the licence accepted and the permissions granted. The first test types queries, clicks
 * search and checks the list, the toast, thread reuse and an answer that arrives after the tab is
 * gone. The second opens the first result's page from an intent that has been through a Parcel,
 * then checks the links, the download request, the completion broadcasts and the return to the
 * player tab.
 */
package telroTec.freeMp3Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import telroTec.freeMp3Downloads.ui.main.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchAndSongPageTest {

    /**
     * Fills the search box, clicks search, then waits until the list has an adapter. It returns
     * after ten seconds even if none arrives, so a timeout only shows up in the caller's
     * assertions.
     */
    private static ListView search(MainActivity activity, String query) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_text)).setText(query);
        activity.findViewById(R.id.search_button).performClick();
        ListView results = activity.findViewById(R.id.results_list_view);
        // If the list already has an adapter from an earlier search, this returns at once without
        // waiting for the new answer.
        TestHost.waitFor(() -> results.getAdapter() != null);
        return results;
    }

    /**
     * Counts the live Volley network dispatcher threads, so a second request queue would show up
     * as a higher count.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    /**
     * Expects the text to be Spanned and to hold at least one URLSpan; otherwise the cast or the
     * index [0] throws.
     */
    private static String link(TextView view) {
        return ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class)[0].getURL();
    }

    @Test
    public void aSanitisedQueryListsTheMatchesAndABlankOneToasts() throws Exception {
        MainActivity activity = TestHost.startReady().get();
        // The padded, mixed-case query with "!!" must still give exactly one match.
        ListView results = search(activity, "  slowly   ROCK!! ");
        assertEquals(1, results.getCount());
        assertEquals("Mira Stone - Rock Me Slowly", results.getItemAtPosition(0).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.result_loading_progress_bar).getVisibility());

        // The adapter from the previous search is still set, so this call returns at once and only
        // the toast is checked.
        search(activity, "   ");
        assertEquals(activity.getString(R.string.err_no_input), ShadowToast.getTextOfLatestToast());

        // Later searches use the same request queue and its threads.
        long threads = volleyThreads();
        // Clears the old adapter so the wait in search() lasts until the new answer arrives.
        results.setAdapter(null);
        assertEquals(3, search(activity, "rock").getCount());
        // An equal count means the second search started no new dispatcher threads.
        assertEquals(threads, volleyThreads());

        // An answer that arrives after the tab's view is gone is dropped.
        ((EditText) activity.findViewById(R.id.search_text)).setText("piano");
        // The click is not followed by a wait, so the answer is still pending when the tab is
        // detached.
        activity.findViewById(R.id.search_button).performClick();
        Fragment searchTab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SearchFragment).findFirst().get();
        // commitNow detaches at once, so the fragment's view is destroyed before the answer comes.
        activity.getSupportFragmentManager().beginTransaction().detach(searchTab).commitNow();
        // Runs the main looper for about one second; the test passes as long as handling the late
        // answer throws nothing.
        for (int i = 0; i < 20; i++) {
            TestHost.idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void theSongPageDownloadsAndPlayReturnsToThePlayerTab() throws Exception {
        ActivityController<MainActivity> main = TestHost.startReady();
        ListView results = search(main.get(), "rock");
        assertEquals(3, results.getCount());
        // Clicks position 0 with no view, which should start the song page's activity.
        results.performItemClick(null, 0, 0);

        // The song crosses to the song page in a parcel, as between two activities.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // Writing the intent to a Parcel and reading it back makes the extras go through
        // parcelling instead of passing the same objects.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, reading would begin at the end of the written data.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Pauses the main screen, as happens when another activity comes to the front.
        main.pause();
        ActivityController<SongActivity> pageController = Robolectric.buildActivity(SongActivity.class, delivered).setup();
        SongActivity page = pageController.get();

        assertEquals("Rock Me Slowly", ((TextView) page.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Mira Stone", ((TextView) page.findViewById(R.id.artist)).getText().toString());
        // The artist is written with underscores in the links: "Mira Stone" becomes "Mira_Stone".
        assertEquals("http://ccmixter.org/files/Mira_Stone/1003", link(page.findViewById(R.id.song_info)));
        assertEquals("http://ccmixter.org/people/Mira_Stone", link(page.findViewById(R.id.more_by_artist)));
        assertEquals("http://creativecommons.org/licenses/by/4.0/", link(page.findViewById(R.id.licence_url)));

        page.findViewById(R.id.download_button).performClick();
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        // Takes the id from the single row of the download query so the request itself can be read
        // back.
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The file name joins artist and title with a hyphen: "Mira_Stone" and "Rock_Me_Slowly"
        // give "Mira_Stone-Rock_Me_Slowly.mp3".
        assertEquals("Mira_Stone-Rock_Me_Slowly.mp3", shadowOf(request).getTitle().toString());
        assertEquals("http://ccmixter.org/content/Mira_Stone/Rock_Me_Slowly.mp3", shadowOf(request).getUri().toString());

        // Another download's completion leaves the page as it is; its own shows Play.
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        TestHost.idle();
        assertEquals(View.GONE, page.findViewById(R.id.play_button).getVisibility());
        // The download ends while the user is in another app; the main screen's player hears it too.
        pageController.pause();
        // Adds the file to the media provider so that the player list later shows one song.
        TestHost.addSong("/sdcard/Music/Mira_Stone-Rock_Me_Slowly.mp3", "Rock Me Slowly", "Mira Stone");
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Moves the main looper's clock forward 200 ms so that tasks posted with a delay also run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        pageController.resume();
        assertEquals(page.getString(R.string.download_completed_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.play_button).getVisibility());

        page.findViewById(R.id.play_button).performClick();
        // Play closes the page and starts MainActivity.
        assertTrue(page.isFinishing());
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Delivers the intent to the existing main activity instead of building a new one, then
        // checks that the player tab is selected.
        main.newIntent(back);
        main.resume();
        assertEquals(MainActivity.PLAYER_TAB_INDEX, ((ViewPager) main.get().findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, ((ListView) main.get().findViewById(R.id.songs_list)).getCount());
    }
}
