/*
 * Searches the ccmixter.org query API and lists the results, and tapping a result opens
 * SongActivity with that Song attached. The search button turns the typed text into a query, sends
 * a Volley GET on a lazily created queue, and disables itself while a progress bar shows. The
 * response callback parses the JSON array into Song objects and puts them in the list. Parse or
 * network failures show an error toast instead. The binding is cleared in onDestroyView, so the
 * callbacks check it before touching views.
 */
package telroTec.freeMp3Downloads.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import telroTec.freeMp3Downloads.R;
import telroTec.freeMp3Downloads.SongActivity;
import telroTec.freeMp3Downloads.databinding.SearchFragmentBinding;
import telroTec.freeMp3Downloads.model.Song;
import telroTec.freeMp3Downloads.util.ToastUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchFragment extends Fragment {

    public static final String SONG_TO_DOWNLOAD_KEY = "songToDownload";
    /**
     * %1$s receives the sanitized query; the fixed parameters ask for JSON sorted by rank, limited
     * to the first 15 results.
     */
    private static final String SEARCH_URL_TEMPLATE = "https://ccmixter.org/api/query?format=json&stype=all&lic=by&sort=rank&search=%1$s&limit=15&offset=0";

    private SearchFragmentBinding binding;
    private RequestQueue queue;
    private Song selectedSong;
    /**
     * Limits the interstitial ad to at most one showing per fragment instance.
     */
    private boolean interstitialIsShown = false;

    /**
     * Static, so all instances share it; it is passed into ToastUtils.showToast and replaced by
     * that call's return value each time.
     */
    private static Toast toast;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = SearchFragmentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        binding.searchButton.setOnClickListener((v) -> {

            // Trims the text, collapses runs of spaces, then turns each run of non-word characters
            // into "+". For example "  rock  & roll " becomes "rock & roll", and then " & "
            // becomes "+", giving "rock+roll". Punctuation-only input such as "!!" becomes "+" and
            // is still sent.
            String sanitizedQuery = binding.searchText.getText().toString().trim().replaceAll(" +", " ").replaceAll("\\W+", "+");
            // Only empty or all-space input gives "" and shows err_no_input instead of sending a
            // request.
            if (!"".equals(sanitizedQuery)) {
                String url = String.format(SEARCH_URL_TEMPLATE, sanitizedQuery);
                // One request queue serves every search of this fragment; onDestroy stops it.
                if (queue == null) {
                    queue = Volley.newRequestQueue(getContext());
                }
                StringRequest searchRequest = new StringRequest(Request.Method.GET, url,
                        response -> {
                            // Clearing the progress state before parsing re-enables the button
                            // even if parsing throws.
                            setSearchInProgress(false);

                            try {
                                List<Song> songList = new ArrayList<>();
                                JSONArray resultsJson = new JSONArray(response);

                                // An empty array leaves songList empty, and the adapter below is
                                // still set, which clears the previous results.
                                if (resultsJson.length() == 0) {
                                    // No results
                                } else {
                                    for (int i=0; i < resultsJson.length(); i++) {
                                        Song songItem = new Song();
                                        // get throws JSONException if a key is missing, and that
                                        // discards the whole result list with an error toast.
                                        songItem.setArtist(resultsJson.getJSONObject(i).get("user_name").toString());
                                        songItem.setTitle(resultsJson.getJSONObject(i).get("upload_name").toString());
                                        // The value is cast to JSONArray. Only the first file's
                                        // download_url is used; with no files the Song's url stays
                                        // unset.
                                        JSONArray filesJsonArr = (JSONArray) resultsJson.getJSONObject(i).get("files");
                                        if (filesJsonArr.length() > 0) {
                                            songItem.setUrl(filesJsonArr.getJSONObject(0).get("download_url").toString());
                                        }
                                        songItem.setLicenceUrl(resultsJson.getJSONObject(i).get("license_url").toString());
                                        songItem.setLicenceName(resultsJson.getJSONObject(i).get("license_name").toString());
                                        songItem.setSourceUrl(resultsJson.getJSONObject(i).get("file_page_url").toString());
                                        songItem.setMoreByArtistUrl(resultsJson.getJSONObject(i).get("artist_page_url").toString());

                                        songList.add(songItem);
                                    }
                                }

                                // The fragment may be detached, or its view destroyed, by the time
                                // the response arrives.
                                if (this.getContext() != null && binding != null) {
                                    // ArrayAdapter renders each row from Song.toString.
                                    ArrayAdapter adapter = new ArrayAdapter<Song>(this.getContext(),
                                            R.layout.list_item, songList);
                                    binding.resultsListView.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // getText needs an attached fragment, so the toast is skipped once
                                // the fragment is detached.
                                if (this.getContext() != null) {
                                    toast = ToastUtils.showToast(toast, this.getText(R.string.err_unknown).toString(),
                                            this.getActivity(), Toast.LENGTH_LONG);
                                }
                            }
                        }, error -> {
                            if (this.getContext() != null) {
                                toast = ToastUtils.showToast(toast, this.getText(R.string.err_unknown).toString(),
                                        this.getActivity(), Toast.LENGTH_LONG);
                            }
                            setSearchInProgress(false);
                        });

                // The button stays disabled until the success or error callback runs, which blocks
                // a second search while one is pending.
                setSearchInProgress(true);
                queue.add(searchRequest);

            } else {
                toast = ToastUtils.showToast(toast, this.getText(R.string.err_no_input).toString(),
                        this.getActivity(), Toast.LENGTH_LONG);
            }

            // Runs on every tap, including the empty-input path.
            hideKeyboard();
        });

        binding.resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedSong = (Song) parent.getItemAtPosition(position);
                // The ad shows only if it is loaded and has not been shown yet; launchSongActivity
                // runs either way.
                if (!interstitialIsShown && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(SearchFragment.this.getActivity(), Appodeal.INTERSTITIAL);
                    interstitialIsShown = true;
                }

                launchSongActivity();
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // The queue stays null if no search was ever made; stop halts its dispatching once the
            // fragment is destroyed.
            queue.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Late Volley callbacks see null here and skip their view updates.
        binding = null;
    }

    private void launchSongActivity() {
        Intent intent = new Intent(getActivity(), SongActivity.class);
        // The key is public so the receiving activity can read the Song back.
        intent.putExtra(SONG_TO_DOWNLOAD_KEY, selectedSong);
        startActivity(intent);
    }

    private void setSearchInProgress(boolean searchInProgress) {

        // Callbacks may arrive after onDestroyView, when binding is null.
        if (binding != null && binding.resultLoadingProgressBar != null && binding.searchButton != null) {
            if (searchInProgress) {
                binding.resultLoadingProgressBar.setVisibility(View.VISIBLE);
                binding.searchButton.setEnabled(false);
            } else {
                binding.resultLoadingProgressBar.setVisibility(View.GONE);
                binding.searchButton.setEnabled(true);
            }
        }
    }

    /**
     * Hides the soft keyboard opened for the search text field
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.searchText.getWindowToken(), 0);
    }
}
