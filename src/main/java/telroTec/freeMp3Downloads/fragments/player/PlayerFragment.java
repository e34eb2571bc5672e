/*
 * Plays audio files from a folder on external storage, showing them in a list with play, seek,
 * next and previous controls, and mirrors the current song in an ongoing notification. onCreate
 * builds the notification and retains the fragment, so the MediaPlayer, playlist and current index
 * survive the activity being recreated. onActivityCreated then binds the views, loads the playlist
 * through SongsManager and wires the listeners. Clicks and completion pick an index and call
 * playSong, which restarts the player and updates the title, notification and progress loop; the
 * caller then stores the index in currentSongIndex. onDestroy clears the notifications and
 * releases the player.
 */
package telroTec.freeMp3Downloads.fragments.player;

import telroTec.freeMp3Downloads.util.ToastUtils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.core.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import telroTec.freeMp3Downloads.R;
import telroTec.freeMp3Downloads.MainActivity;
import telroTec.freeMp3Downloads.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayerFragment extends Fragment implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Format for an HTML link shown in a fixed colour: %1$s is the link target and %2$s is the
     * visible text.
     */
    private static final String GET_RINGTONES_LINK = "<font color='#3AC2DE'><a href=\"%1$s\">%2$s</a></font>";
    /**
     * Static, so one toast reference is shared by all instances. Each call passes it to
     * ToastUtils.showToast and stores whatever that returns.
     */
    private static Toast toast;
    /**
     * The cid is fixed in the string; %1$s takes the artist and %2$s takes the song.
     */
    private static String TONESHUB_URL = "http://app.toneshub.com/?cid=2980&artist=%1$s&song=%2$s";
    /**
     * Used for both notify and cancel, so each new song replaces the one ongoing notification
     * rather than adding another.
     */
    private static int NOTIFICATION_ID = 1;
    /**
     * Key of the boolean extra, set to true, on the intent that the notification opens.
     */
    public static String NOTIFICATION_CLICKED = "NOTIFICATION_CLICKED";
    private LinearLayout audioAdPlayingOverlay;
    private ImageButton btnPlay;
    private ImageButton btnForward;
    private ImageButton btnBackward;
    private ImageButton btnNext;
    private ImageButton btnPrevious;
    private SeekBar songProgressBar;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private String currentSongTitle;
    private NotificationCompat.Builder notificationBuilder;
    private ListView songListListView;
    /**
     * Created once in onActivityCreated and kept while the fragment is retained; it is released in
     * onDestroy.
     */
    private MediaPlayer mp;
    private Utilities utils;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment and
     * runs mUpdateTimeTask there.
     */
    private Handler mHandler = new Handler();
    private SongsManager songManager;
    /**
     * Seek steps are in milliseconds, the unit MediaPlayer.seekTo takes, so 5000 is five seconds.
     */
    private int seekForwardTime = 5000;
    private int seekBackwardTime = 5000;
    /**
     * Stays -1 until a song is chosen, and onStopTrackingTouch ignores seeks while it is -1.
     * Callers set it after requestPlaySong returns.
     */
    private int currentSongIndex = -1;
    /**
     * Each entry maps "songTitle" and "songPath". The list adapter, the click handlers and
     * playSong all read this field, so replacing it needs a new adapter.
     */
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    private NotificationManager notificationManager;
    private Notification notification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareNotification();
        // With the instance retained, a configuration change keeps these fields, so
        // onActivityCreated takes its else branch and reuses the player.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.player_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity's whole hierarchy, so these ids must not be
        // repeated elsewhere in it.
        btnPlay = (ImageButton) getActivity().findViewById(R.id.btnPlay);
        btnForward = (ImageButton) getActivity().findViewById(R.id.btnForward);
        btnBackward = (ImageButton) getActivity().findViewById(R.id.btnBackward);
        btnNext = (ImageButton) getActivity().findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) getActivity().findViewById(R.id.btnPrevious);

        songProgressBar = (SeekBar) getActivity().findViewById(R.id.songProgressBar);
        songTitleLabel = (TextView) getActivity().findViewById(R.id.songTitle);
        songCurrentDurationLabel = (TextView) getActivity().findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) getActivity().findViewById(R.id.songTotalDurationLabel);
        songListListView = (ListView) getActivity().findViewById(R.id.songs_list);
        audioAdPlayingOverlay = (LinearLayout) getActivity().findViewById(R.id.audioAdPLayingOverlay);
        // Mediaplayer
        if (mp == null) {
            mp = new MediaPlayer();
            // SongsManager is given the music folder path under the external storage root, ending
            // in a slash.
            songManager = new SongsManager(Environment.getExternalStorageDirectory().getAbsolutePath() + "/music-freeMp3Downloads/");
            utils = new Utilities();
        } else {
            // A paused song keeps its title too, so Play resumes it instead of starting the first.
            if (currentSongTitle != null) {
                songTitleLabel.setText(currentSongTitle);
            }
            // Only the pause icon is set here; a paused player leaves whatever icon the freshly
            // inflated layout shows.
            if (mp.isPlaying()) {
                btnPlay.setImageResource(R.drawable.btn_pause);
            }
        }
        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this);
        // Set every time the views are bound; the listener is this fragment, which stays the same
        // across recreation.
        mp.setOnCompletionListener(this);

        // Getting all songs list
        songsList = songManager.getPlayList();
        // When getPlayList returns null, the list gets no adapter and no item listeners.
        if (songsList != null) {
            assignAdapterToListView();
            songListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The index is stored before playback, so it moves even if playSong fails.
                    currentSongIndex = position;
                    requestPlaySong(currentSongIndex);
                }
            });
            songListListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // Set on each long click and read later by the dialog's delete button, so they
                // hold the row pressed last.
                private int positionToDelete;
                private String songTitle;

                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    positionToDelete = position;
                    songTitle = songsList.get(positionToDelete).get("songTitle");
                    AlertDialog deleteAlert = new AlertDialog.Builder(getActivity()).create();
                    deleteAlert.setTitle(getString(R.string.attention));
                    deleteAlert.setMessage(getString(R.string.delete_notification, songTitle));
                    deleteAlert.setButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The path is taken from the map entry at the stored position, looked
                            // up again when Delete is pressed.
                            File file = new File(songsList.get(positionToDelete).get("songPath"));
                            boolean isDeleted = false;
                            if (file != null) {
                                isDeleted = file.delete();
                            }
                            dialog.dismiss();
                            if (isDeleted) {
                                // The entry is removed from the in-memory list and the adapter is
                                // rebuilt without reading the folder again. The songs after it
                                // move up one place, and the current index follows.
                                songsList.remove(positionToDelete);
                                // Example with current index 3: deleting row 1 makes it 2.
                                // Deleting row 3 itself also makes it 2, so Next plays what was
                                // row 4. Deleting row 5 leaves it at 3.
                                if (positionToDelete <= currentSongIndex) {
                                    currentSongIndex--;
                                }
                                // false reuses the edited songsList instead of reading the folder
                                // again.
                                refreshSongList(false);
                                toast = ToastUtils.showToast(toast, getString(R.string.song_deleted, songTitle),
                                        getActivity().getApplicationContext(), Toast.LENGTH_LONG);
                                // Asks the media scanner to scan the storage root so the media
                                // store can notice the removed file.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
                                getActivity().sendBroadcast(intent);
                            }
                        }
                    });
                    deleteAlert.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Returning true marks the long click as handled, so no ordinary item click
                    // follows it.
                    deleteAlert.show();
                    //no more actions
                    return true;
                }
            });
        }
        /**
         * Play button click event plays a song and changes button to pause image pauses a song and changes button to play image
         */
        btnPlay.setOnClickListener(new View.OnClickListener() {

            // Pausing also cancels the notification, and resuming shows it again.
            public void onClick(View v) {
                // check for already playing
                if (mp.isPlaying()) {
                    if (mp != null) {
                        if (notificationManager != null) {
                            notificationManager.cancel(NOTIFICATION_ID);
                        }
                        // interrupt song
                        mp.pause();
                        // Changing button image to play button
                        btnPlay.setImageResource(R.drawable.btn_play);
                    }
                } else {
                    // Resume song, or start the first one if nothing was played yet
                    if (mp != null) {
                        // A title label still holding the player_header string is taken to mean
                        // nothing has been loaded. Otherwise start resumes from the paused
                        // position.
                        if (!songTitleLabel.getText().equals(getActivity().getString(R.string.player_header))) {
                            mp.start();
                            // Changing button image to pause button
                            btnPlay.setImageResource(R.drawable.btn_pause);
                            // show notification
                            showNotification();
                        } else {
                            requestPlaySong(0);
                            // The icon and the index change only if playback actually started.
                            if (mp.isPlaying()) {
                                currentSongIndex = 0;
                                btnPlay.setImageResource(R.drawable.btn_pause);
                            }
                        }
                    }
                }
            }
        });
        /**
         * Forward button click event Forwards song specified seconds
         */
        btnForward.setOnClickListener(new View.OnClickListener() {

            // Clamped to the duration: at 58000 of 60000 ms, 63000 is too far, so it seeks to
            // 60000.
            public void onClick(View v) {
                // get current song position
                int currentPosition = mp.getCurrentPosition();
                // check if seekForward time is lesser than song duration
                if (currentPosition + seekForwardTime <= mp.getDuration()) {
                    // forward song
                    mp.seekTo(currentPosition + seekForwardTime);
                } else {
                    // forward to end position
                    mp.seekTo(mp.getDuration());
                }
            }
        });
        /**
         * Backward button click event Backward song to specified seconds
         */
        btnBackward.setOnClickListener(new View.OnClickListener() {

            // Clamped at zero: at 3000 ms, 3000 - 5000 is negative, so it seeks to 0.
            public void onClick(View v) {
                // get current song position
                int currentPosition = mp.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // rewind song
                    mp.seekTo(currentPosition - seekBackwardTime);
                } else {
                    // backward to starting position
                    mp.seekTo(0);
                }
            }
        });
        /**
         * Button Click event for Next button Plays next song by taking currentSongIndex + 1
         */
        btnNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // check if next song is there or not
                if (currentSongIndex < (songsList.size() - 1)) {
                    // Wraps around: with 4 songs, index 3 goes to 0 through the else branch, and
                    // -1 (nothing played yet) goes to 0 through this branch.
                    requestPlaySong(currentSongIndex + 1);
                    currentSongIndex = currentSongIndex + 1;
                } else {
                    // play first song
                    requestPlaySong(0);
                    currentSongIndex = 0;
                }
            }
        });
        /**
         * Button Click event for Previous button Plays previous song by currentSongIndex - 1
         */
        btnPrevious.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // check if previous song is there or not
                if (currentSongIndex > 0) {
                    // Index 0, or -1 when nothing has played, wraps to the last song. With an
                    // empty list, size() - 1 is -1, so playSong shows the no-songs toast and the
                    // index stays -1.
                    requestPlaySong(currentSongIndex - 1);
                    currentSongIndex = currentSongIndex - 1;
                } else {
                    // play last song
                    requestPlaySong(songsList.size() - 1);
                    currentSongIndex = songsList.size() - 1;
                }
            }
        });
        /**
         * Empty click handler so clicks on the overlay do not reach the views beneath it
         */
        audioAdPlayingOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                return;
            }
        });
    }

    /**
     * true reads the folder again through SongsManager, while false only rebuilds the adapter over
     * the current in-memory list. A new adapter is made either way because ArrayAdapterWithLink
     * captures songsList when it is built.
     */
    public void refreshSongList(boolean fullRefresh) {
        if (fullRefresh) {
            songsList = songManager.getPlayList();
        }
        assignAdapterToListView();
        songListListView.refreshDrawableState();
    }

    /**
     * Function to play a song
     *
     * @param songIndex
     * - index of song
     */
    public void requestPlaySong(int songIndex) {
        // Callers update currentSongIndex themselves after this returns, since playSong does not
        // touch it.
        playSong(songIndex);
    }

    /**
     * Playback is set up synchronously on the calling thread. reset returns the player to the idle
     * state that setDataSource requires, and prepare blocks until the file is ready. If any of the
     * three caught exceptions is thrown, the title, icon, notification and progress loop are left
     * unchanged. An empty list only shows the no-songs toast.
     */
    public void playSong(int songIndex) {
        try {
            if (!songsList.isEmpty()) {
                mp.reset();
                mp.setDataSource(songsList.get(songIndex).get("songPath"));
                mp.prepare();
                mp.start();
                String songTitle = songsList.get(songIndex).get("songTitle");
                // Stored so the notification and a recreated view can show the title.
                currentSongTitle = songTitle;
                songTitleLabel.setText(songTitle);
                // Changing Button Image to pause image
                btnPlay.setImageResource(R.drawable.btn_pause);
                // set Progress bar values
                songProgressBar.setProgress(0);
                // The bar runs from 0 to 100. mUpdateTimeTask fills it from
                // utils.getProgressPercentage, and onStopTrackingTouch maps it back through
                // utils.progressToTimer.
                songProgressBar.setMax(100);
                // show notification
                showNotification();
                // Updating progress bar
                updateProgressBar();
            } else {
                toast = ToastUtils.showToast(toast, getActivity().getString(R.string.err_no_songs), getActivity()
                        .getApplicationContext(), Toast.LENGTH_LONG);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The overlay field is set in onActivityCreated, so this may only be called after that.
     */
    public void setOverlayVisibility(int visibility) {
        audioAdPlayingOverlay.setVisibility(visibility);
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // The first update runs 100 ms later on mHandler, and the task then reposts itself.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Periodic task that refreshes the duration labels and progress bar
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Durations are read in milliseconds. Everything sits inside the try, so if any call
        // throws, the repost is skipped and updates stop until updateProgressBar is called again.
        public void run() {
            try {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();
                // Displaying Total Duration time
                songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
                // Updating progress bar
                int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                songProgressBar.setProgress(progress);
                // Run again after 100 milliseconds
                mHandler.postDelayed(this, 100);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Dragging applies nothing while it happens; the seek is applied only in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared again so that the updateProgressBar call below leaves only one scheduled run of
        // the task.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // With no song chosen yet there is nothing to seek in, and the update loop stays stopped.
        if (currentSongIndex != -1) {
            int totalDuration = mp.getDuration();
            int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mp.seekTo(currentPosition);

            // update timer progress again
            updateProgressBar();
        }
    }

    /**
     * On song playing completed plays the next song, wrapping around to the first one
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        // check if next song is there or not
        if (currentSongIndex < (songsList.size() - 1)) {
            // Same wrap-around as Next: the last song is followed by index 0.
            requestPlaySong(currentSongIndex + 1);
            currentSongIndex = currentSongIndex + 1;
        } else {
            // play first song
            requestPlaySong(0);
            currentSongIndex = 0;
        }

    }

    @Override
    public void onDestroy() {
        // Because the instance is retained, this runs when the fragment is finally destroyed, not
        // on a configuration change. cancelAll clears the ongoing notification, which the user
        // cannot dismiss.
        super.onDestroy();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Inner class, so it reads the fragment's songsList. The list is handed to ArrayAdapter at
     * construction and getView indexes the same field, and the two stay in step as long as the
     * field is not reassigned without a new adapter.
     */
    public class ArrayAdapterWithLink extends ArrayAdapter<HashMap<String, String>> {

        public ArrayAdapterWithLink(Context context, int textViewResourceId) {
            super(context, textViewResourceId, songsList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for each call and convertView goes unused; only the title is
            // shown.
            View row = getActivity().getLayoutInflater().inflate(R.layout.player_list_item, parent, false);

            HashMap<String, String> songListItem = songsList.get(position);
            String curSongName = songListItem.get("songTitle");

            TextView label = (TextView) row.findViewById(R.id.player_list_item_text);
            label.setText(curSongName);
            return row;
        }
    }

    private void assignAdapterToListView() {
        // The adapter gets the application context, while getView inflates rows with the
        // activity's inflater.
        ListAdapter adapter = new ArrayAdapterWithLink(getActivity().getApplicationContext(),
                R.layout.player_list_item);
        songListListView.setAdapter(adapter);
    }

    private void prepareNotification() {
        // Needs an attached activity, so it runs in onCreate, before any showNotification. The
        // content text is left for showNotification to fill with the current title.
        notificationBuilder = new NotificationCompat.Builder(getActivity()).setSmallIcon(R.drawable.logo).setContentTitle(
                getString(R.string.notification_title));
        Intent resultIntent = new Intent(getActivity(), MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it
        // receives the intent in onNewIntent instead of being recreated.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra(NOTIFICATION_CLICKED, true);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and updates its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getActivity(), 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void showNotification() {
        // Rebuilt for every song so the text matches currentSongTitle.
        notificationBuilder.setContentText(currentSongTitle);
        notification = notificationBuilder.build();
        // Assigned rather than or-ed, so it replaces the flags that build produced. An ongoing
        // notification cannot be swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
