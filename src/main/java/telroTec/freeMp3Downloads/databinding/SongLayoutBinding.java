/*
 * Binds one song entry: a LinearLayout root with text views for title, artist, info, licence
 * title, licence URL and more-by-artist, plus play and download buttons. inflate builds
 * song_layout, and bind pulls each of the eight children out by id and hands them, with the root,
 * to the private constructor. The song_title id is also used by the player fragment's layout, but
 * lookups here search only this entry's tree, so the two do not clash.
 */
package telroTec.freeMp3Downloads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import telroTec.freeMp3Downloads.R;

public final class SongLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView artist;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final TextView licenceTitle;

  @NonNull
  public final TextView licenceUrl;

  @NonNull
  public final TextView moreByArtist;

  @NonNull
  public final Button playButton;

  @NonNull
  public final TextView songInfo;

  @NonNull
  public final TextView songTitle;

  private SongLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView artist,
      @NonNull Button downloadButton, @NonNull TextView licenceTitle, @NonNull TextView licenceUrl,
      @NonNull TextView moreByArtist, @NonNull Button playButton, @NonNull TextView songInfo,
      @NonNull TextView songTitle) {
    this.rootView = rootView;
    this.artist = artist;
    this.downloadButton = downloadButton;
    this.licenceTitle = licenceTitle;
    this.licenceUrl = licenceUrl;
    this.moreByArtist = moreByArtist;
    this.playButton = playButton;
    this.songInfo = songInfo;
    this.songTitle = songTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SongLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller must add the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SongLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given, the root gets layout params for that parent type while staying
    // detached. addView attaches it only when asked and needs parent to be non-null.
    View root = inflater.inflate(R.layout.song_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SongLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run artist, download_button, licence_title, licence_url, more_by_artist,
    // play_button, song_info, then song_title. The first null breaks out with id naming that view.
    missingId: {
      id = R.id.artist;
      TextView artist = rootView.findViewById(id);
      if (artist == null) {
        break missingId;
      }

      id = R.id.download_button;
      Button downloadButton = rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.licence_title;
      TextView licenceTitle = rootView.findViewById(id);
      if (licenceTitle == null) {
        break missingId;
      }

      id = R.id.licence_url;
      TextView licenceUrl = rootView.findViewById(id);
      if (licenceUrl == null) {
        break missingId;
      }

      id = R.id.more_by_artist;
      TextView moreByArtist = rootView.findViewById(id);
      if (moreByArtist == null) {
        break missingId;
      }

      id = R.id.play_button;
      Button playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.song_info;
      TextView songInfo = rootView.findViewById(id);
      if (songInfo == null) {
        break missingId;
      }

      id = R.id.song_title;
      TextView songTitle = rootView.findViewById(id);
      if (songTitle == null) {
        break missingId;
      }

      return new SongLayoutBinding((LinearLayout) rootView, artist, downloadButton, licenceTitle,
          licenceUrl, moreByArtist, playButton, songInfo, songTitle);
    }
    // Converts the stored id to its package:id/name form for the message. For example, a layout
    // missing play_button reports id/play_button even if song_info is also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
