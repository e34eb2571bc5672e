/*
 * Checks MainActivity once storage permissions are granted. It covers the two tabs, the toolbar
 * and the banner view, and the receiver for finished downloads refreshing the player list. It also
 * covers the notification-click intent switching to the player tab, and the help, language, rate
 * and terms menu items. Each test starts from TestHost.startReady and reads dialogs through
 * TestHost.latestDialog.
 */
package telroTec.freeMp3Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import telroTec.freeMp3Downloads.ui.main.PlayerFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void grantedPermissionsBuildTheTabsToolbarBannerAndDownloadReceiver() {
        MainActivity activity = TestHost.startReady().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab order is Search first, then Player.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
        assertEquals("Player", tabs.getTabAt(1).getText().toString());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.appodealBannerView));
        Application application = RuntimeEnvironment.getApplication();
        // Passes when any registered receiver's filter has the download-complete action.
        assertTrue(shadowOf(application).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void aFinishedDownloadRefreshesThePlayerListAndANotificationClickShowsThePlayer() {
        ActivityController<MainActivity> controller = TestHost.startReady();
        ListView songs = controller.get().findViewById(R.id.songs_list);
        // Empty at first, because no song exists before the start.
        assertEquals(0, songs.getCount());

        // The song is added after the list was built, so only the broadcast below can make it
        // appear.
        TestHost.addSong("/sdcard/Music/Ivy_Lane-Wintertime.mp3", "Wintertime", "Ivy Lane");
        // The download id is arbitrary: 7 is sent and the refresh is expected anyway.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        // 200 ms of main-looper time lets the work posted by the receiver run before the list is
        // looked up again.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.songs_list)).getCount());

        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        // The pager starts on the search tab, so reaching the player tab at the end can only come
        // from the intent.
        assertEquals(0, pager.getCurrentItem());
        // The intent is delivered while the activity is paused, as a click on the notification
        // would reach a running activity; the tab is checked after resume.
        controller.pause();
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra(PlayerFragment.NOTIFICATION_CLICKED, true));
        controller.resume();
        assertEquals(MainActivity.PLAYER_TAB_INDEX, pager.getCurrentItem());
    }

    @Test
    public void menuItems() {
        MainActivity activity = TestHost.startReady().get();

        // Help shows a message that depends on the current tab: the download tab's text first,
        // then the player tab's after the pager moves.
        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals(activity.getString(R.string.download_tab_help), shadowOf(TestHost.latestDialog()).getMessage().toString());
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(MainActivity.PLAYER_TAB_INDEX);
        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals(activity.getString(R.string.player_tab_help), shadowOf(TestHost.latestDialog()).getMessage().toString());

        shadowOf(activity).clickMenuItem(R.id.language);
        // The positive button of the language dialog starts the system language settings,
        // identified here by class name.
        TestHost.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals("com.android.settings.LanguageSettings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Rate: the store app first, the web page when no store app is there.
        shadowOf(activity).clickMenuItem(R.id.like);
        TestHost.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // Robolectric records started intents without resolving them by default, so the market
        // intent counts as started.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // The web fallback must carry exactly this URI, since the resolve info is registered for
        // this intent only.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=telroTec.freeMp3Downloads"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // With checkActivities on, starting an intent that nothing resolves throws, as it does
        // when no store app is installed. Only the web intent resolves, so the app has to fall
        // back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.like);
        TestHost.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Terms of use: the licence dialog with only Close.
        shadowOf(activity).clickMenuItem(R.id.termsOfUse);
        AlertDialog terms = TestHost.latestDialog();
        assertTrue(terms.isShowing());
        assertNotNull(terms.findViewById(R.id.terms_web_view));
        // Opened from the menu, the licence dialog hides its accept button; Close is the neutral
        // button and dismisses it.
        assertFalse(terms.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        terms.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestHost.idle();
        assertFalse(terms.isShowing());
    }
}
