/*
 * Shows one song from the "songToDownload" extra, with links to its page, the artist's other songs
 * and its licence, and downloads it through DownloadManager into the public Music directory. The
 * download button enqueues the request, keeps the returned id in downloadId and registers a
 * DOWNLOAD_COMPLETE receiver. When the broadcast for that id arrives, the download button gives
 * way to a Play button and downloadId goes back to 0. downloadId and the Play-button flag are kept
 * in the instance state, so a recreated screen keeps its disabled button or Play button and
 * registers again. Play returns to MainActivity with ORIGIN_SONG_ACTIVITY, which MainActivity
 * reads to open its player tab.
 */
package telroTec.freeMp3Downloads;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import telroTec.freeMp3Downloads.databinding.SongLayoutBinding;
import telroTec.freeMp3Downloads.model.Song;
import telroTec.freeMp3Downloads.helpers.StringHelper;
import telroTec.freeMp3Downloads.util.ToastUtils;

public class SongActivity extends Activity {

    /**
     * Extra key whose presence, with any value, tells MainActivity.onNewIntent to switch to the
     * player tab.
     */
    public static final String ORIGIN_SONG_ACTIVITY = "ORIGIN_SONG_ACTIVITY";
    /**
     * Subfolder of the public Music directory, used only below Android Q.
     */
    public static final String DOWNLOAD_FOLDER = "music-freeMp3Downloads";

    private static final String PLAYER_BUTTON_VISIBILITY_KEY = "playerButtonVisibility";
    private static final String DOWNLOAD_ID_KEY = "downloadId";

    /**
     * Static and handed back to ToastUtils.showToast with each message; the toast it returns is
     * kept for the next call.
     */
    private static Toast toast;

    private boolean playButtonVisible = false;
    /**
     * 0 means no download is pending; any other value is the id that DownloadManager.enqueue
     * returned.
     */
    private long downloadId;
    private SongLayoutBinding binding;
    private BroadcastReceiver downloadReceiver;
    private Song song;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SongLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (savedInstanceState != null) {
            downloadId = savedInstanceState.getLong(DOWNLOAD_ID_KEY);
            playButtonVisible = savedInstanceState.getBoolean(PLAYER_BUTTON_VISIBILITY_KEY);
        }

        // A pending download restored from saved state keeps the button disabled, so the song is
        // not enqueued twice.
        if (downloadId != 0) {
            binding.downloadButton.setEnabled(false);
        }

        // The caller must put the song under "songToDownload"; the lines below use it with no null
        // check.
        song = getIntent().getParcelableExtra("songToDownload");

        binding.songTitle.setText(song.getTitle());
        binding.artist.setText(song.getArtist());

        binding.songInfo.setMovementMethod(LinkMovementMethod.getInstance());
        // Each link becomes colored HTML rendered through Html.fromHtml, and LinkMovementMethod
        // makes it tappable.
        String songLink = StringHelper.getColoredLink("#3AC2DE", song.getSourceUrl(), this.getString(R.string.song_page));
        binding.songInfo.setText(Html.fromHtml(songLink));

        binding.moreByArtist.setMovementMethod(LinkMovementMethod.getInstance());
        String artistMoreLink = StringHelper.getColoredLink("#3AC2DE", song.getMoreByArtistUrl(), this.getString(R.string.more_by_artist));
        binding.moreByArtist.setText(Html.fromHtml(artistMoreLink));

        binding.licenceUrl.setMovementMethod(LinkMovementMethod.getInstance());
        String licenceLink = StringHelper.getColoredLink("#3AC2DE", song.getLicenceUrl(), song.getLicenceName());
        binding.licenceUrl.setText(Html.fromHtml(licenceLink));

        binding.downloadButton.setOnClickListener(view -> {
            // Disabled at once, so repeated taps do not enqueue duplicate downloads.
            binding.downloadButton.setEnabled(false);

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uriToDownload = Uri.parse(song.getUrl());
            // Each run of non-word characters becomes one underscore. For example, artist "Foo
            // Bar!" and title "Hey, You" give "Foo_Bar_-Hey_You.mp3".
            String fileName = song.getArtist().replaceAll("\\W+", "_") + "-" + song.getTitle().replaceAll("\\W+", "_") + ".mp3";

            DownloadManager.Request request = new DownloadManager.Request(uriToDownload);
            request.setTitle(fileName);
            request.setDescription("Downloading");
            // The system notification stays visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            // On Q and later the file goes straight into Music; earlier versions use the
            // DOWNLOAD_FOLDER subfolder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, fileName);
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC + "/" + DOWNLOAD_FOLDER, fileName);
            }
            request.addRequestHeader("user-agent", "chrome");

            // Stored before the receiver is registered, so its id comparison has the value.
            downloadId = downloadManager.enqueue(request);

            registerDownloadReceiver();

            toast = ToastUtils.showToast(toast, this.getString(R.string.download_in_progress_toast), this, Toast.LENGTH_LONG, true);
            binding.downloadButton.setText(this.getString(R.string.download_in_progress_button));
        });

        binding.playButton.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra(ORIGIN_SONG_ACTIVITY, ORIGIN_SONG_ACTIVITY);
            // Clears any activities above an existing MainActivity in the task, and finish then
            // closes this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        // A restored state whose download finished shows Play in place of Download.
        if (playButtonVisible) {
            binding.playButton.setVisibility(View.VISIBLE);
            binding.downloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(DOWNLOAD_ID_KEY, downloadId);
        outState.putBoolean(PLAYER_BUTTON_VISIBILITY_KEY, playButtonVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException iae) {
                Log.e(SongActivity.class.getSimpleName(), "unregisterReceiver IAE");
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // A recreated page registers again while a download is pending. The receiver stays
        // registered while the page is paused, so a download that ends meanwhile still shows Play,
        // and onDestroy unregisters it.
        if (downloadId != 0 && downloadReceiver == null) {
            registerDownloadReceiver();
        }
        super.onResume();
    }

    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Defaults to -1 when the broadcast carries no id; -1 never equals a pending id or
                // the idle 0.
                long downloadedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Only react to the download started from this screen
                if (downloadId == downloadedID) {
                    toast = ToastUtils.showToast(toast, getString(R.string.download_completed_toast), SongActivity.this, Toast.LENGTH_LONG, true);
                    binding.downloadButton.setVisibility(View.GONE);
                    binding.playButton.setVisibility(View.VISIBLE);
                    playButtonVisible = true;
                    // Going back to 0 marks no pending download, so a recreated screen does not
                    // register the receiver again.
                    downloadId = 0;
                }
            }
        };
        this.registerReceiver(downloadReceiver, intentFilter);
    }
}
