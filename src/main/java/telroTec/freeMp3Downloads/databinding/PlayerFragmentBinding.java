/*
 * Gives the player screen's code direct handles on its twelve views: image buttons for next, play,
 * previous and shuffle, two control containers, the current and total duration labels, the seek
 * bar, the title, the song list and the timer display container. inflate turns player_fragment
 * into a view tree and passes it to bind. bind resolves every child by id before the private
 * constructor stores them with the LinearLayoutCompat root. Because bind either returns a full
 * binding or throws, code holding a binding can use each field without null checks.
 */
package telroTec.freeMp3Downloads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import telroTec.freeMp3Downloads.R;

public final class PlayerFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnPrevious;

  @NonNull
  public final ImageButton btnShuffle;

  @NonNull
  public final LinearLayoutCompat controlsLayout;

  @NonNull
  public final LinearLayout playerControls;

  @NonNull
  public final TextView songCurrentDurationLabel;

  @NonNull
  public final SeekBar songProgressBar;

  @NonNull
  public final TextView songTitle;

  @NonNull
  public final TextView songTotalDurationLabel;

  @NonNull
  public final ListView songsList;

  @NonNull
  public final LinearLayout timerDisplay;

  private PlayerFragmentBinding(@NonNull LinearLayoutCompat rootView, @NonNull ImageButton btnNext,
      @NonNull ImageButton btnPlay, @NonNull ImageButton btnPrevious,
      @NonNull ImageButton btnShuffle, @NonNull LinearLayoutCompat controlsLayout,
      @NonNull LinearLayout playerControls, @NonNull TextView songCurrentDurationLabel,
      @NonNull SeekBar songProgressBar, @NonNull TextView songTitle,
      @NonNull TextView songTotalDurationLabel, @NonNull ListView songsList,
      @NonNull LinearLayout timerDisplay) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnPlay = btnPlay;
    this.btnPrevious = btnPrevious;
    this.btnShuffle = btnShuffle;
    this.controlsLayout = controlsLayout;
    this.playerControls = playerControls;
    this.songCurrentDurationLabel = songCurrentDurationLabel;
    this.songProgressBar = songProgressBar;
    this.songTitle = songTitle;
    this.songTotalDurationLabel = songTotalDurationLabel;
    this.songsList = songsList;
    this.timerDisplay = timerDisplay;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, so the container that
    // later receives getRoot() decides how it is laid out.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params matching the parent type
    // without attaching. addView then attaches only on request, and attachToParent true with no
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.player_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow a fixed order from btn_next to timerDisplay. The block is left at the first
    // null, so only one missing id is reported even when several are absent.
    missingId: {
      id = R.id.btn_next;
      ImageButton btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageButton btnPlay = rootView.findViewById(id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_previous;
      ImageButton btnPrevious = rootView.findViewById(id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.btn_shuffle;
      ImageButton btnShuffle = rootView.findViewById(id);
      if (btnShuffle == null) {
        break missingId;
      }

      id = R.id.controls_layout;
      // controls_layout must be a LinearLayoutCompat, while playerControls and timerDisplay are
      // plain LinearLayouts. findViewById takes its type from the assignment, so a layout
      // declaring a different class fails with ClassCastException rather than the missing-id
      // message.
      LinearLayoutCompat controlsLayout = rootView.findViewById(id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.playerControls;
      LinearLayout playerControls = rootView.findViewById(id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.songCurrentDurationLabel;
      TextView songCurrentDurationLabel = rootView.findViewById(id);
      if (songCurrentDurationLabel == null) {
        break missingId;
      }

      id = R.id.songProgressBar;
      SeekBar songProgressBar = rootView.findViewById(id);
      if (songProgressBar == null) {
        break missingId;
      }

      id = R.id.song_title;
      TextView songTitle = rootView.findViewById(id);
      if (songTitle == null) {
        break missingId;
      }

      id = R.id.songTotalDurationLabel;
      TextView songTotalDurationLabel = rootView.findViewById(id);
      if (songTotalDurationLabel == null) {
        break missingId;
      }

      id = R.id.songs_list;
      ListView songsList = rootView.findViewById(id);
      if (songsList == null) {
        break missingId;
      }

      id = R.id.timerDisplay;
      LinearLayout timerDisplay = rootView.findViewById(id);
      if (timerDisplay == null) {
        break missingId;
      }

      return new PlayerFragmentBinding((LinearLayoutCompat) rootView, btnNext, btnPlay,
          btnPrevious, btnShuffle, controlsLayout, playerControls, songCurrentDurationLabel,
          songProgressBar, songTitle, songTotalDurationLabel, songsList, timerDisplay);
    }
    // Reached only through a break. The numeric id is turned back into its resource name; for
    // example, a missing song_title produces a message ending in id/song_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
