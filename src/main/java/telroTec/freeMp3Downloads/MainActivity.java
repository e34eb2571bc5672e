/*
 * Runs the app's main screen. onCreate only sets the layout. Each onResume, until setup is done,
 * checks whether the EULA has been shown and, on Android M and later, whether storage and network
 * permissions are granted. Once that check passes, initialize builds the tab pager, toolbar,
 * download-complete receiver and ad banner. The flags eulaAcceptedAndAllPermissionsRetrieved and
 * permissionsRequested carry the check's state from one resume to the next. onNewIntent marks a
 * pending switch to the player tab, which onResume carries out once the pager exists. A
 * DOWNLOAD_COMPLETE broadcast makes the player fragment, when one is attached, refresh its song
 * list.
 */
package telroTec.freeMp3Downloads;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import telroTec.freeMp3Downloads.helpers.EulaHelper;
import telroTec.freeMp3Downloads.ui.main.PlayerFragment;
import telroTec.freeMp3Downloads.ui.main.SectionsPagerAdapter;

import com.appodeal.ads.Appodeal;
import com.google.android.material.tabs.TabLayout;

public class MainActivity extends AppCompatActivity {

    /**
     * Position of the player page in the pager; onResume switches to it, and the help menu picks
     * its text by it.
     */
    public static final int PLAYER_TAB_INDEX = 1;
    private static final String GOOGLE_PLAY_LINK_APP = "market://details?id=telroTec.freeMp3Downloads";
    private static final String GOOGLE_PLAY_LINK_WEB = "https://play.google.com/store/apps/details?id=telroTec.freeMp3Downloads";
    /**
     * Request code sent with the single permission request.
     */
    private static int PERMISSIONS_REQUEST_CODE = 777;
    private EulaHelper eulaHelper;
    private BroadcastReceiver downloadReceiver;
    /**
     * Page last selected through the pager listener; it starts at 0, the page whose help is the
     * download help.
     */
    private int selectedTab;
    /**
     * Set by onNewIntent and cleared by onResume once the switch is done.
     */
    private boolean switchToPlayerTab = false;
    /**
     * Set only by initialize; while it is false, each onResume reruns the EULA and permission
     * check.
     */
    private boolean eulaAcceptedAndAllPermissionsRetrieved;
    /**
     * Set before the one permission request, so later checks go on to initialize whatever the
     * answer was.
     */
    private boolean permissionsRequested;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Before Android M, permissions are granted at install, so the method goes straight to
     * initialize. If the EULA has not been shown, it only calls show(true) and builds nothing
     * here.
     */
    private void checkEulaAndPermissions() {
        if (getEulaHelper().eulaIsShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            } else {
                initialize();
            }
        } else {
            // Not null here, because getEulaHelper() on the if line created it.
            eulaHelper.show(true);
        }
    }

    /**
     * The flag is set first so later onResume calls skip the gate. viewPager stays null until this
     * runs, and onResume's tab switch waits for it.
     */
    public void initialize() {
        eulaAcceptedAndAllPermissionsRetrieved = true;

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Nothing to do
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded so the help menu shows the text for the page now in view.
                selectedTab = position;
                // Each page change closes the soft keyboard, so it is not left open from a field
                // on the previous page.
                hideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Nothing to do
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        // The tabs take their titles and selection from the pager's adapter.
        tabs.setupWithViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so the items from onCreateOptionsMenu appear in it.
        setSupportActionBar(toolbar);

        registerDownloadReceiver();

        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 7, true);
        Appodeal.show(this, 64);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the resume that follows the EULA or permission dialog, which is how setup
        // continues after them.
        if (!eulaAcceptedAndAllPermissionsRetrieved) {
            checkEulaAndPermissions();
        }
        // Consumed once, so a single request switches tabs only on the next resume. It waits while
        // initialize() has not built the pager yet.
        if (switchToPlayerTab && viewPager != null) {
            switchToPlayerTab = false;
            viewPager.setCurrentItem(PLAYER_TAB_INDEX);
        }
        // Registered here when initialize() has not registered it yet; it stays registered while
        // the activity is paused, so a download that ends under the song page still refreshes the
        // player, and onDestroy unregisters it.
        registerDownloadReceiver();
    }

    @Override
    protected void onDestroy() {
        // Null only if the activity is destroyed before its first resume, since each onResume
        // registers the receiver.
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException iae) {
                Log.e(MainActivity.class.getSimpleName(), "unregisterReceiver IAE");
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Intents that arrive before the EULA has been shown never switch tabs.
            if (getEulaHelper().eulaIsShown()) {
                // A true NOTIFICATION_CLICKED extra, or any ORIGIN_SONG_ACTIVITY extra such as
                // SongActivity's Play button adds, asks for the player tab.
                if (intent.getExtras() != null && (intent.getExtras().getBoolean(PlayerFragment.NOTIFICATION_CLICKED) ||
                        intent.getExtras().get(SongActivity.ORIGIN_SONG_ACTIVITY) != null)) {
                    switchToPlayerTab = true;
                }
                // An intent whose data URI has a path also asks for the player tab.
                if (intent.getData() != null && intent.getData().getPath() != null) {
                    switchToPlayerTab = true;
                }
            }
        }
    }

    /**
     * Always returns true; the outcome shows up as either initialize() or a permission request,
     * not in the return value. The permissions are asked for once: after the answer the app goes
     * on with those it was given.
     */
    public boolean checkPermissions() {
        // All four must be granted for this branch. One missing permission sends the whole set to
        // requestPermissions.
        if (permissionsRequested || ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED))) {
            initialize();
        } else {
            permissionsRequested = true;
            requestPermissions();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One builder serves each menu case. For termsOfUse and for ids not listed it is built but
        // never shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);

        switch (item.getItemId()) {
            case R.id.help:
                // For a selectedTab other than 0 or PLAYER_TAB_INDEX, no message is set and the
                // dialog shows only the close button.
                switch (selectedTab) {
                    case 0:
                        builder.setMessage(getString(R.string.download_tab_help));
                        break;
                    case PLAYER_TAB_INDEX:
                        builder.setMessage(getString(R.string.player_tab_help));
                        break;
                }
                builder.setNeutralButton(getString(R.string.close_help), (dialog, which) -> dialog.dismiss());
                builder.create().show();
                break;
            case R.id.language:
                builder.setMessage(getString(R.string.change_language_instructions));
                builder.setPositiveButton(R.string.change_language_button, (dialog, which) -> {
                    try {
                        // Opens the system LanguageSettings screen by its class name; if starting
                        // it throws, the dialog is just dismissed.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.android.settings", "com.android.settings.LanguageSettings");
                        startActivity(intent);
                    } catch (Exception e) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.like:
                builder.setMessage(getString(R.string.thumbs_up_menu));
                builder.setPositiveButton(getString(R.string.rate_now), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                        // Tries the store app's market: URI first. When no activity handles it,
                        // ActivityNotFoundException leads to the web store page instead.
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_LINK_APP));
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_LINK_WEB));
                        startActivity(rateIntent);
                    }
                });
                builder.setNegativeButton(getString(R.string.close), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.create().show();
                break;
            case R.id.termsOfUse:
                // A fresh EulaHelper shown with show(false), separate from the instance the
                // startup check uses.
                new EulaHelper(this).show(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestPermissions() {
        // One call asks for all of them: the system cancels a second request made while the first
        // is open. The request pauses the activity, and the next onResume runs initialize().
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE}, PERMISSIONS_REQUEST_CODE);
    }

    private EulaHelper getEulaHelper() {
        // Created on first use and then reused, so the startup check and onNewIntent query the
        // same instance.
        if (eulaHelper == null) {
            eulaHelper = new EulaHelper(this);
        }
        return eulaHelper;
    }

    private void registerDownloadReceiver() {
        // One receiver at a time: initialize() and onResume both ask for it.
        if (downloadReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The fragment is looked up when the broadcast arrives; with none attached, the
                // broadcast is ignored.
                if (getPlayerFragment() != null) {
                    // The refresh is posted 100 ms later on the main looper, and the fragment is
                    // looked up again when it runs.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPlayerFragment().refreshSongList();
                        }
                    }, 100);
                }
            }
        };
        this.registerReceiver(downloadReceiver, intentFilter);
    }

    private PlayerFragment getPlayerFragment() {
        // Returns the first PlayerFragment the support fragment manager holds, or null when none
        // is attached.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayerFragment) {
                return (PlayerFragment) fragment;
            }
        }
        return null;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window's token, so the keyboard closes whichever view in the window has focus.
        imm.hideSoftInputFromWindow(this.getWindow().getAttributes().token, 0);
    }
}
