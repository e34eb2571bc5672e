package telroTec.freeMp3Downloads.ui.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import telroTec.freeMp3Downloads.MainActivity;
import telroTec.freeMp3Downloads.R;
import telroTec.freeMp3Downloads.databinding.PlayerFragmentBinding;
import telroTec.freeMp3Downloads.model.Song;
import telroTec.freeMp3Downloads.util.ToastUtils;
import telroTec.freeMp3Downloads.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays mp3 files found on the device, shows a notification while a song is playing, and saves the
 * shuffle toggle.
 */
public class PlayerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

    private PlayerFragmentBinding binding;

    private static String NOTIFICATION_CHANNEL = "PLAYER_NOTIFICATION_CHANNEL";
    private static int NOTIFICATION_ID = 1;
    public static String NOTIFICATION_CLICKED = "NOTIFICATION_CLICKED";

    private List<Song> allSongs;
    private String currentSongTitle;

    private MediaPlayer mediaPlayer;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Valid values are 0 to allSongs.size() - 1. playSong takes the index as an argument, so
     * handlers can update this field after the call.
     */
    private int currentSongIndex = 0;
    private Handler handler = new Handler();
    private Utilities utils = new Utilities();

    private boolean isShuffle = false;
    private static final String IS_SHUFFLE_KEY = "isShuffle";

    private static Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With setRetainInstance, onCreate runs once per retained instance, so the channel and
        // builder are set up only once.
        prepareNotification();
        isShuffle = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(IS_SHUFFLE_KEY, false);

        // Prevents rotating the user should see the player state the same way
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = PlayerFragmentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // The song list is updated also inside OnCreateView when the user presses Back
        refreshSongList();

        binding.songsList.setOnItemClickListener((parent, view, position, id) -> {
            currentSongIndex = position;
            playSong(position);
        });

        binding.btnPlay.setOnClickListener((v) -> {
            // check for already playing
            if (mediaPlayer.isPlaying()) {
                if (notificationManager != null) {
                    // Hide the notification if the music is paused
                    notificationManager.cancel(NOTIFICATION_ID);
                }

                mediaPlayer.pause();
                binding.btnPlay.setImageResource(R.drawable.btn_play);
            } else {
                // The header title still shows only when nothing has been played yet.
                if (!binding.songTitle.getText().equals(getString(R.string.player_header))) {
                    // Resume song
                    mediaPlayer.start();
                    binding.btnPlay.setImageResource(R.drawable.btn_pause);

                    showNotification();
                } else {
                    // Play first song from the list
                    playSong(0);
                    currentSongIndex = 0;
                }
            }
        });

        binding.btnNext.setOnClickListener((v) -> {
            // check if next song is there or not
            if (isShuffle && !allSongs.isEmpty()) {
                playRandomSong();
            } else if (currentSongIndex < allSongs.size() - 1) {
                playSong(currentSongIndex + 1);
                currentSongIndex = currentSongIndex + 1;
            } else {
                // play first song
                playSong(0);
                currentSongIndex = 0;
            }
        });

        binding.btnPrevious.setOnClickListener((v) -> {
            // After 3000 ms of playback, Previous restarts the current song instead of going back.
            if (currentSongIndex < allSongs.size() && currentSongIndex >= 0 && mediaPlayer.getCurrentPosition() > 3000) {
                // Restart the current song if it has played for more than 3 seconds
                playSong(currentSongIndex);
            } else {
                if (isShuffle && !allSongs.isEmpty()) {
                    playRandomSong();
                } else {
                    if (currentSongIndex > 0) {
                        // Clamps the index if a refresh shrank the list. For example, index 7 with
                        // 5 songs becomes 5, and then song 4 plays.
                        if (currentSongIndex >= allSongs.size()) {
                            currentSongIndex = allSongs.size();
                        }

                        // play previous song
                        playSong(currentSongIndex - 1);
                        currentSongIndex = currentSongIndex - 1;
                    } else {
                        // play last song
                        playSong(allSongs.size() - 1);
                        currentSongIndex = allSongs.size() - 1;
                    }
                }
            }
        });

        if (isShuffle) {
            binding.btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
        }
        binding.btnShuffle.setOnClickListener((v) -> {
            if (isShuffle) {
                isShuffle = false;
                binding.btnShuffle.setImageResource(R.drawable.btn_shuffle);
            } else {
                isShuffle = true;
                binding.btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(IS_SHUFFLE_KEY, isShuffle);
            editor.commit();
        });

        // The retained instance keeps mediaPlayer across view recreation, so it is created only
        // once and the playing or paused state is restored into the new view.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // A paused song keeps its title too, so Play resumes it instead of starting the first.
            if (currentSongTitle != null) {
                binding.songTitle.setText(currentSongTitle);
            }
            // When user presses Back button and re-enters the app and mp3 is still playing
            if (mediaPlayer.isPlaying()) {
                binding.btnPlay.setImageResource(R.drawable.btn_pause);
            }
        }
        // Listening to seekbar changes
        binding.songProgressBar.setOnSeekBarChangeListener(this);
        // Listening to mediaPlayer status
        mediaPlayer.setOnCompletionListener(this);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, this runs when the fragment is finally destroyed, not
        // on rotation.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * The column order in projection fixes cursor indexes: 0 is the path, 1 the title and 2 the
     * artist.
     */
    private List<Song> getAllSongsFromDevice(Context context) {

        List<Song> result = new ArrayList<>();
        Uri uri = null;
        // From API 29, the query targets the primary external volume only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        // Get the info for media
        String[] projection = {
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.ARTIST
        };
        ContentResolver resolver = null;
        Cursor musicCursor = null;

        if (context != null && context.getContentResolver() != null){
            resolver = context.getContentResolver();
            musicCursor = resolver.query(uri, projection, null, null, null);
            if (musicCursor != null) {
                while (musicCursor.moveToNext()) {
                    String music = musicCursor.getString(0);
                    // Rows with a null path are skipped. The ".mp3" match is case-sensitive.
                    if (music != null && music.endsWith(".mp3")) {
                        // In case of Android 10 files are saved outside the dedicated folder of the app
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            addSongToList(result, musicCursor, music);
                        } else {
                            // Get only the media files from the folder where the app saves the downloads
                            if (music.contains("music-freeMp3Downloads")) {
                                addSongToList(result, musicCursor, music);
                            }
                        }
                    }
                }
                musicCursor.close();
            }
        }
        return result;
    }

    //Saves the song to the list
    private void addSongToList(List<Song> result, Cursor musicCursor, String music) {
        Song song = new Song();
        song.setTitle(musicCursor.getString(1));
        song.setArtist(musicCursor.getString(2));
        song.setUrl(music);

        result.add(song);
    }

     /**
     * Function to play a song
     * @param songIndex - index of song
     */
    private void playSong(int songIndex) {
        // Otherwise songIndex must be in range. Only IOException is caught, so an out-of-range
        // index throws IndexOutOfBoundsException.
        if (allSongs == null || allSongs.isEmpty()) {
            toast = ToastUtils.showToast(toast, getActivity().getString(R.string.err_no_songs),
                    getActivity().getApplicationContext(), Toast.LENGTH_LONG);
            return;
        }

        try {
            Song selectedSong = allSongs.get(songIndex);
            // reset returns a player that has already played to the idle state, which
            // setDataSource requires. prepare blocks until the file is ready.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(selectedSong.getUrl());
            mediaPlayer.prepare();
            mediaPlayer.start();

            binding.btnPlay.setImageResource(R.drawable.btn_pause);

            String title;
            if (selectedSong.getArtist() != null) {
                title = selectedSong.getArtist() + " - " + selectedSong.getTitle();
            } else {
                title = selectedSong.getTitle();
            }
            currentSongTitle = title;
            // Displaying Song title
            binding.songTitle.setText(title);

            // Reset the track progress bar
            binding.songProgressBar.setProgress(0);
            // Progress is on a 0–100 percent scale, which updateTimeTask and onStopTrackingTouch
            // rely on.
            binding.songProgressBar.setMax(100);
            binding.songsList.setItemChecked(songIndex, true);

            // Display the notification
            showNotification();

            // Updating progress bar
            updateProgressBar();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * getActivity must be non-null here. On API 26 and later, notifications are shown only on a
     * registered channel.
     */
    private void prepareNotification() {
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL,
                    "My Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setVibrationPattern(new long[]{ 0L });
            channel.enableVibration(true);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilder = new NotificationCompat.Builder(getActivity(), NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.notification_title));

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // These flags bring an existing MainActivity to the front instead of stacking a new one.
        // The extra tells it the notification was tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NOTIFICATION_CLICKED, true);

        // FLAG_UPDATE_CURRENT makes the existing PendingIntent with request code 0 carry this
        // intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
    }

    private void showNotification() {
        notificationBuilder.setContentText(currentSongTitle);
        // Disable vibration
        notificationBuilder.setVibrate(null);

        notification = notificationBuilder.build();
        // FLAG_NO_CLEAR keeps "clear all" from removing the notification. It is cancelled on pause
        // and in onDestroy.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Starts a loop that re-posts itself every 100 ms.
        handler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Refreshes the time labels and the progress bar every 100 milliseconds
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                // Displaying Total Duration time
                binding.songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                binding.songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                binding.songProgressBar.setProgress(progress);

                // Running this task again after 100 milliseconds
                handler.postDelayed(this, 100);
            } catch (Exception e) {}
        }
    };

    private void playRandomSong() {
        Random random = new Random();
        // Returns an index from 0 to size - 1, and the list must be non-empty. The same song can
        // be picked again.
        currentSongIndex = random.nextInt(allSongs.size());

        playSong(currentSongIndex);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {}

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(updateTimeTask);
    }

    /**
     * When user stops moving the progress handler
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(updateTimeTask);
        if (currentSongIndex != -1) {
            int totalDuration = mediaPlayer.getDuration();
            // Converts the 0–100 progress back to a position in milliseconds.
            int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mediaPlayer.seekTo(currentPosition);

            // update timer progress again
            updateProgressBar();
        }
    }

    /**
     * Event Handling for Individual song completion
     * */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // When a song ends, playback advances like Next and wraps to the first song after the
        // last.
        if (isShuffle && !allSongs.isEmpty()) {
            playRandomSong();
        } else if(currentSongIndex < (allSongs.size() - 1)){
            playSong(currentSongIndex + 1);
            currentSongIndex = currentSongIndex + 1;
        } else{
            // play first song
            currentSongIndex = 0;
            playSong(currentSongIndex);
        }
    }

    public void refreshSongList() {
        if (this.getContext() != null) {
            allSongs = getAllSongsFromDevice(this.getContext());

            // The checked position is read before the adapter is replaced so it can be restored
            // afterwards.
            int selectedIndex = binding.songsList.getCheckedItemPosition();
            ArrayAdapter adapter = new ArrayAdapter<Song>(this.getContext(),
                R.layout.list_item, allSongs);
            binding.songsList.setAdapter(adapter);
            binding.songsList.refreshDrawableState();

            // Keep the last selected item checked
            binding.songsList.setItemChecked(selectedIndex, true);
        }
    }
}
