/*
 * Drives, on Robolectric, the licence dialog that MainActivity shows on first start. It covers the
 * pages behind the terms and privacy buttons, acceptance leading into one combined storage
 * permission request and then the tab pager, and refusal finishing the activity. The dialog is
 * reached through TestHost.latestDialog.
 */
package telroTec.freeMp3Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import telroTec.freeMp3Downloads.ui.main.PlayerFragment;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    @Test
    public void termsAndPrivacyPagesLoadTheirRawFilesAndBackReturns() {
        // setup() runs create, start and resume, so the dialog is already showing before the first
        // assertion.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = TestHost.latestDialog();
        assertTrue(dialog.isShowing());
        // One WebView serves both pages; getLastLoadedUrl tells which raw file it loaded last.
        WebView web = dialog.findViewById(R.id.terms_web_view);

        // Opening a page hides the main layout and shows the page layout; Back swaps them again.
        dialog.findViewById(R.id.terms_conditions_button).performClick();
        assertEquals("file:///android_res/raw/terms.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.eula_specific_terms_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.eula_main_layout).getVisibility());

        dialog.findViewById(R.id.terms_back_button).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.eula_specific_terms_layout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.eula_main_layout).getVisibility());

        dialog.findViewById(R.id.privacy_policy_button).performClick();
        assertEquals("file:///android_res/raw/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void acceptGoesOnToThePermissionCheck() {
        ActivityController<MainActivity> controller = TestHost.startAndAccept();
        AlertDialog dialog = TestHost.latestDialog();
        // The accepted dialog is dismissed but stays the latest one, which the assertSame after
        // the resume relies on.
        assertFalse(dialog.isShowing());
        // One request asks for all of them: the system would cancel a second one.
        assertTrue(Arrays.asList(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        // Until the activity resumes after the permission answer, the pager has no adapter.
        assertNull(pager.getAdapter());

        // The acceptance is stored: coming back shows no new licence dialog. The user denied the
        // permissions: the app goes on without them.
        controller.pause().resume();
        // The same instance means no new licence dialog was built on resume.
        assertSame(dialog, TestHost.latestDialog());
        assertNotNull(pager.getAdapter());

        // A notification click reaching a new instance before its permission check waits for the
        // pager.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create().start();
        again.newIntent(new Intent(again.get(), MainActivity.class).putExtra(PlayerFragment.NOTIFICATION_CLICKED, true));
        // The player tab is checked only after a pause and a second resume, once the pager exists.
        again.resume().pause().resume();
        assertEquals(MainActivity.PLAYER_TAB_INDEX, ((ViewPager) again.get().findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void refuseClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative button is the refusal of the licence dialog.
        TestHost.latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertTrue(activity.isFinishing());
    }
}
