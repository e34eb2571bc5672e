/*
 * Lets the user search songs through a MusicSearcher, page through the results, and download a
 * chosen song to external storage. The search button normalizes the query and starts AsyncSearch,
 * which puts at most one advanced ad ahead of the searcher's page. Its onPostExecute appends the
 * songs to the searchResult cache, and setResultList then adds a SongAd and binds a new adapter.
 * The paging buttons take pages from that cache and start a fresh search only when the cache runs
 * short. Tapping a song opens a dialog whose positive button runs AsyncDownload, which streams the
 * file, publishes percent progress and checks the cancel flag after each chunk. Because the
 * instance is retained, fields such as searchResult, pageNumber and the in-progress flags outlive
 * rotation, and onActivityCreated rebuilds the views from them.
 */
package telroTec.freeMp3Downloads.fragments.downloads;

import telroTec.freeMp3Downloads.util.ToastUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import telroTec.freeMp3Downloads.R;
import telroTec.freeMp3Downloads.helpers.InternetHelper;
import telroTec.freeMp3Downloads.helpers.adHelpers.AdMarketplaceAdHelper;
import telroTec.freeMp3Downloads.model.Song;
import telroTec.freeMp3Downloads.model.SongAd;
import telroTec.freeMp3Downloads.model.SongAdAdvanced;
import telroTec.freeMp3Downloads.searchers.MusicSearcher;
import telroTec.freeMp3Downloads.searchers.impl.JamendoApiMusicSearcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DownloadsFragment extends Fragment {
    
    /**
     * FIELDS
     */
    public static final String DOWNLOAD_FOLDER = "/music-freeMp3Downloads/";
    /**
     * Fixed-size list from Arrays.asList holding the upper-cased country codes of four Locale
     * constants.
     */
    public static final List<String> advancedAdsPremiumCountries =
            Arrays.asList(StringUtils.upperCase(Locale.US.getCountry()), StringUtils.upperCase(Locale.JAPAN.getCountry()), StringUtils.upperCase(
                    Locale.KOREA.getCountry()), StringUtils.upperCase(Locale.GERMANY.getCountry()));
    /**
     * Wraps %1$s in a coloured font tag and adds a trailing space; getView puts it in front of a
     * ringtone ad's text and renders it with Html.fromHtml.
     */
    private static final String ADVERTISEMENT_FLAG = "<font color='#3AC2DE'>%1$s</font> ";
    private static final String JAMENDO_URL = "https://www.jamendo.com";
    /**
     * %1$s takes the song id, and %%20 is an escaped percent sign, so String.format writes a
     * literal %20 into the query string.
     */
    private static final String JAMENDO_COMMERCIAL_URL =
            "https://licensing.jamendo.com/track/%1$s/?utm_source=SampleApp&utm_medium=API&utm_term=Licensing%%20Button&utm_campaign=SampleApp";
    /**
     * Text shown in the percentage view when a new download resets the progress display.
     */
    private static final String ZERO_PERCENT = "0%";
    /**
     * Set in onActivityCreated and read by AsyncDownload on its background thread; it ends with a
     * slash from DOWNLOAD_FOLDER, so file names are appended to it directly.
     */
    private static String savedFilesDirectory;
    /**
     * One toast shared by every message: each ToastUtils.showToast call receives the current
     * instance and the field is replaced by what it returns.
     */
    private static Toast toast;
    
    /**
     * Link template for the ringtone ad; setResultList fills %1$s with the query, with each run of
     * non-word characters replaced by a plus sign.
     */
    private static String TONESHUB_URL = "http://app.toneshub.com/?cid=2979&artist=%1$s";
    
    /**
     * %1$s is the href and %2$s the visible link text; the dialog renders it with Html.fromHtml
     * and LinkMovementMethod so the link can be tapped.
     */
    private static String
            LINK_HTML_ELEMENT =
            "<font color='#3AC2DE'><a href=\"%1$s\">%2$s</a></font>";
    /**
     * Activity stored in onActivityCreated; most view lookups, toasts and broadcasts go through it
     * rather than through getActivity.
     */
    private Activity activity;
    private Button searchButton;
    private EditText searchField;
    private ListView resultsListView;
    private ArrayAdapterWithImageAndText arrayAdapter;
    /**
     * Cache of every song fetched for the current query, in page order and without ads; page k
     * holds indices k*pageSize up to (k+1)*pageSize.
     */
    private List<Song> searchResult = new ArrayList<>();
    private Button nextPageButton;
    private ProgressBar downloadProgressBar;
    private ProgressBar resultLoadingProgressBar;
    private ImageView cancelDownload;
    private TextView songSizeTv;
    private TextView currentProgressPercentageTv;
    private LinearLayout progressLayout;
    private AlertDialog downloadDialog;
    /**
     * Query after normalization, with non-word runs joined by plus signs; the search button
     * compares against it to tell a new query from a repeated one.
     */
    private String searchText;
    /**
     * Set on the UI thread by the cancel view and read by the download loop on its worker thread;
     * onPreExecute resets it when a new download starts.
     */
    private boolean isCanceledDownload;
    /**
     * Set when a download starts and cleared in AsyncDownload.onPostExecute; it rejects a second
     * download and restores the progress views after re-creation.
     */
    private boolean downloadInProgress;
    private boolean searchInProgress;
    /**
     * Zero-based index of the page shown.
     */
    private int pageNumber;
    private Button previousPageButton;
    /**
     * Reset in the AsyncSearch constructor and set in doInBackground when an advanced ad is found;
     * it decides where the SongAd goes and whether the head of a result is dropped before caching.
     */
    private boolean adMarketplaceAdLoaded = false;
    private AsyncTask<Song, Integer, String> asyncDownload;
    private AsyncTask<Void, Integer, List<Song>> asyncSearch;
    /**
     * Query with whitespace collapsed but punctuation kept; it is used as the SongAd artist text
     * and as the ad helper's keyword.
     */
    private String searchTextWithSpaces;
    /**
     * Supplies the page size used by all paging maths and an exception type that
     * AsyncSearch.onPostExecute turns into a toast.
     */
    private MusicSearcher searcher = new JamendoApiMusicSearcher();
    
    
    /**
     * METHODS
     */
    
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set retain instance to prevent from state destruction while screen rotation
        setRetainInstance(true);
    }
    
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.downloads_fragment, container, false);
    }
    
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Set fragment activity
        setFragmentActivity(getActivity());
        
        // Set path to files directory 
        savedFilesDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOAD_FOLDER;
        
        // Initialise fragment
        searchButton = (Button) getFragmentActivity().findViewById(R.id.searchButton);
        searchField = (EditText) getFragmentActivity().findViewById(R.id.searchField);
        resultsListView = (ListView) getFragmentActivity().findViewById(R.id.resultsListView);
        downloadProgressBar = (ProgressBar) getFragmentActivity().findViewById(R.id.downloadProgressBar);
        resultLoadingProgressBar = (ProgressBar) getFragmentActivity().findViewById(R.id.resultLoadingProgressBar);
        progressLayout = (LinearLayout) getFragmentActivity().findViewById(R.id.progressLayout);
        cancelDownload = (ImageView) getFragmentActivity().findViewById(R.id.cancelDownload);
        currentProgressPercentageTv = (TextView) getFragmentActivity().findViewById(R.id.currentProgressPercentageTv);
        songSizeTv = (TextView) getFragmentActivity().findViewById(R.id.songSizeTv);
        // The footer is inflated without a parent; it is added to the list below and carries the
        // two paging buttons.
        LinearLayout listFooterView =
                (LinearLayout) getFragmentActivity().getLayoutInflater().inflate(R.layout.result_list_footer, null);
        nextPageButton = (Button) listFooterView.findViewById(R.id.nextPageButton);
        previousPageButton = (Button) listFooterView.findViewById(R.id.previousPageButton);
        
        // Handle search button click
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // A search click always goes back to the first page, even when the query has not
                // changed.
                pageNumber = 0;
                
                // Example: "  rock   & roll " becomes "rock & roll", which is kept with its
                // spaces; the \W+ replace then turns it into "rock+roll".
                String newSearchText = searchField.getText().toString().trim().replaceAll(" +", " ");
                searchTextWithSpaces = newSearchText;
                newSearchText = newSearchText.replaceAll("\\W+", "+");
                
                // A repeated query is not fetched again, so the cached results are kept.
                if (!newSearchText.equals(searchText)) {
                    searchText = newSearchText;
                    // A new list drops the previous query's cache before the first page is
                    // requested.
                    searchResult = new ArrayList<>();
                    searchForSongs(searchText, pageNumber);
                }
                
                hideKeyboard();
            }
        });
        
        // Handle song download click
        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows hold Song objects, and the ad types are tested first so that they open a
                // link rather than the download dialog.
                final Song selectedSong = (Song) adapterView.getItemAtPosition(i);
                
                // If an ad is selected, open it in a browser
                if (selectedSong instanceof SongAd) {
                    try {
                        // If no app can handle ACTION_VIEW for the ad URL,
                        // ActivityNotFoundException is caught and a toast reports that no browser
                        // is available.
                        Uri uriUrl = Uri.parse(selectedSong.getUrl());
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(launchBrowser);
                    } catch (ActivityNotFoundException e) {
                        toast = ToastUtils.showToast(toast, getText(R.string.err_no_browser).toString(),
                                                     getFragmentActivity().getApplicationContext(),
                                                     Toast.LENGTH_LONG);
                    }
                }
                
                // Show additional download options
                else {
                    // The dialog shows the artist, the title and two tappable links: the Jamendo
                    // site and a licensing page built from the song id.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.download_popup_layout, null);
                    
                    // set artist name
                    TextView artistView = (TextView) dialogView.findViewById(R.id.download_popup_artist);
                    artistView.setText(selectedSong.getArtist());
                    
                    // set title
                    TextView titleView = (TextView) dialogView.findViewById(R.id.download_popup_title);
                    titleView.setText(selectedSong.getTitle());
                    
                    // set jamendo link
                    TextView jamendoLinkView = (TextView) dialogView.findViewById(R.id.download_popup_jamendo_link);
                    jamendoLinkView.setMovementMethod(LinkMovementMethod.getInstance());
                    String
                            jamendoTextviewHtml =
                            String.format(LINK_HTML_ELEMENT, JAMENDO_URL, getString(R.string.jamendo_link_text));
                    jamendoLinkView.setText(Html.fromHtml(jamendoTextviewHtml));
                    
                    // set jamendo commercial link
                    TextView
                            jamendoCommercialLinkView =
                            (TextView) dialogView.findViewById(R.id.download_popup_jamendo_commercial_link);
                    jamendoCommercialLinkView.setMovementMethod(LinkMovementMethod.getInstance());
                    String
                            jamendoCommercialUrl =
                            String.format(JAMENDO_COMMERCIAL_URL, selectedSong.getId());
                    String
                            jamendoCommercialTextviewHtml =
                            String.format(LINK_HTML_ELEMENT, jamendoCommercialUrl,
                                   getString(R.string.jamendo_commercial_link_text)
                            );
                    jamendoCommercialLinkView.setText(Html.fromHtml(jamendoCommercialTextviewHtml));
                    
                    builder.setView(dialogView);
                    
                    // The positive button starts the download; the task is kept in asyncDownload
                    // so that onDestroy can cancel it.
                    builder.setPositiveButton(R.string.tab1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            asyncDownload = new AsyncDownload().execute(selectedSong);
                        }
                    });
                    
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    
                    // The dialog is kept in a field so that onPause can dismiss it.
                    downloadDialog = builder.create();
                    downloadDialog.show();
                }
            }
        });
        
        // Add footer with paging buttons
        resultsListView.addFooterView(listFooterView);
        
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Example with a page size of 20: on page 1 a cache of 40 is greater than 20, so
                // indices 20 to 39 are shown from the cache; a cache of exactly 20 is not, so page
                // 1 is fetched.
                pageNumber++;
                
                if (searchResult.size() > pageNumber * searcher.getPageSize()) {
                    setResultList(
                            getResultsFromNtoM(pageNumber * searcher.getPageSize(),
                                               (pageNumber + 1) * searcher.getPageSize())
                    );
                } else {
                    searchForSongs(searchText, pageNumber);
                }
                
            }
        });
        
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Every earlier page is already cached, because the cache only grows in page
                // order, so going back never triggers a search.
                pageNumber--;
                
                if (pageNumber >= 0) {
                    setResultList(
                            getResultsFromNtoM(pageNumber * searcher.getPageSize(),
                                               (pageNumber + 1) * searcher.getPageSize())
                    );
                } else {
                    // Below the first page the index is put back to 0 and the button is disabled;
                    // the list is left as it is.
                    pageNumber = 0;
                    previousPageButton.setEnabled(false);
                }
            }
        });
        
        // Set "Cancel downloading" "button" 
        cancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only raises the flag; the download loop sees it on its next read and stops
                // there.
                isCanceledDownload = true;
            }
        });
        
        // After re-creation the retained cache and page index rebuild the list, so the user
        // returns to the same page.
        if (!searchResult.isEmpty() || StringUtils.isNotBlank(searchText)) {
            setResultList(
                    getResultsFromNtoM(pageNumber * searcher.getPageSize(),
                                       (pageNumber + 1) * searcher.getPageSize())
            );
        }
        
        // Restores the indicators of a search or download that kept running while the views were
        // re-created.
        if (searchInProgress) {
            resultLoadingProgressBar.setVisibility(View.VISIBLE);
        }
        
        if (downloadInProgress) {
            progressLayout.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override public void onResume() {
        super.onResume();
        
        searchField.requestFocus();
        // The keyboard is requested after a 100 ms delay, and the null check skips it if the
        // fragment has been detached by then.
        Handler
                handler =
                new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);
    }
    
    @Override public void onPause() {
        try {
            // The dialog is dismissed and dropped on pause so that it is not left showing over a
            // paused activity; any exception from this is printed and ignored.
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        super.onPause();
    }
    
    @Override public void onDestroy() {
        // With a retained instance, onDestroy runs when the fragment is removed for good, not on
        // rotation, so running tasks are cancelled only then.
        if (asyncSearch != null) {
            asyncSearch.cancel(true);
        }
        if (asyncDownload != null) {
            asyncDownload.cancel(true);
        }
        super.onDestroy();
    }
    
    /**
     * Adds to the list it receives, so callers pass a fresh list such as a getResultsFromNtoM
     * slice or a search result. searchText must not be null, because the ad link is built from it.
     */
    private void setResultList(List<Song> songs) {
        
        SongAd ad = new SongAd();
        ad.setArtist(searchTextWithSpaces);
        ad.setUrl(String.format(TONESHUB_URL, searchText.replaceAll("\\W+", "+")));
        
        // If an advanced ad already sits at index 0, the SongAd goes to the end of the page;
        // otherwise it takes the first position.
        if (adMarketplaceAdLoaded) {
            songs.add(ad);
        } else {
            songs.add(0, ad);
        }
        
        // A new adapter is built for each page instead of updating the old one.
        arrayAdapter =
                new ArrayAdapterWithImageAndText(getFragmentActivity().getApplicationContext(), R.layout.list_item,
                                                 songs);
        
        resultsListView.setAdapter(arrayAdapter);
        
        // Previous from the second page on; Next while the cached songs fill every page so far.
        previousPageButton.setEnabled(pageNumber > 0);
        nextPageButton.setEnabled(searchResult.size() >= (pageNumber + 1) * searcher.getPageSize());
    }
    
    public void setFragmentActivity(Activity fragmentActivity) {
        activity = fragmentActivity;
    }
    
    public Activity getFragmentActivity() {
        return activity;
    }
    
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }
    
    /**
     * Normalization can leave an empty query: input of only spaces becomes "" and shows a toast,
     * but "!!!" becomes "+" and is still searched.
     */
    private void searchForSongs(String searchText, int pageNumber) {
        
        if (!"".equals(searchText)) {
            // The button stays unclickable until AsyncSearch.onPostExecute, which blocks
            // overlapping searches from this button.
            searchButton.setClickable(false);
            asyncSearch = new AsyncSearch(searchText, pageNumber).execute();
        } else {
            toast = ToastUtils.showToast(toast, getText(R.string.err_no_input).toString(),
                                         getFragmentActivity().getApplicationContext(), Toast.LENGTH_LONG
            );
        }
    }
    
    /**
     * Returns the cached songs in the half-open range from n up to m, stopping early at the end of
     * the cache. Example: with 45 cached songs, n = 40 and m = 60 give 5 songs, and n = 60 gives
     * an empty list.
     */
    private ArrayList<Song> getResultsFromNtoM(int n, int m) {
        ArrayList<Song> resultList = new ArrayList<>();
        for (int i = n; i < searchResult.size(); i++) {
            if (i < m) {
                resultList.add(searchResult.get(i));
            } else {
                break;
            }
        }
        return resultList;
    }
    
    /**
     * Asynchronous downloading task
     */
    private class AsyncDownload extends AsyncTask<Song, Integer, String> {
        /**
         * Set to exactly two fraction digits once the length is known, so 5,242,880 bytes is shown
         * as 5.00.
         */
        private DecimalFormat formatter = new DecimalFormat();
        private float fileLengthInMb = 0;
        
        /**
         * Every outcome is a string resource message that onPostExecute shows as a toast; the
         * checks run in order: storage mounted, then no other download running.
         */
        @Override protected String doInBackground(Song... song) {
            try {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return getString(R.string.err_no_external_storage);
                } else if (downloadInProgress) {
                    return getString(R.string.download_in_progress);
                }
                
                downloadInProgress = true;
                
                // The length is read from this first connection, while the bytes are read through
                // a second stream opened by url.openStream.
                URL url = new URL(song[0].getUrl());
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                
                // Example: 5,242,880 bytes divided twice by 1024 gives 5.0 MB.
                int lengthOfFile = urlConnection.getContentLength();
                if (fileLengthInMb == 0) {
                    fileLengthInMb = (float) (lengthOfFile / 1024.0 / 1024.0);
                    formatter.setMinimumFractionDigits(2);
                    formatter.setMaximumFractionDigits(2);
                }
                InputStream inputStream = new BufferedInputStream(url.openStream());
                
                File savedSongDirectory = new File(savedFilesDirectory);
                
                // mkdir creates only the last folder level, directly under the external storage
                // root.
                if (!savedSongDirectory.exists()) {
                    savedSongDirectory.mkdir();
                }
                
                // Each run of non-word characters becomes an underscore. Example: artist "AC/DC"
                // and title "Back in Black" give "AC_DC-Back_in_Black".
                String outputFileName = song[0].getArtist().replaceAll("\\W+",
                                                                       "_") + "-" + song[0].getTitle()
                                                                                            .replaceAll("\\W+", "_");
                
                // Keep the file name within the file system's length limit
                if (outputFileName.length() > 250) {
                    outputFileName = outputFileName.substring(0, 250);
                }
                
                // FileOutputStream replaces any file already at that path, so downloading the same
                // artist and title again overwrites it.
                OutputStream outputStream =
                        new FileOutputStream(savedFilesDirectory + outputFileName + ".mp3");
                // Reads in 1 KB chunks; each chunk is counted, reported and then written.
                byte[] data = new byte[1024];
                long
                        total =
                        0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // Checked after a read but before the write, so the chunk just read is not
                    // saved once cancellation is seen.
                    if (isCanceledDownload) {
                        outputStream.close();
                        inputStream.close();
                        return getString(R.string.download_cancelled);
                    }
                    total += count;
                    
                    // total is a long, so total * 100 cannot overflow int on large files. Example:
                    // 512,000 of 1,024,000 bytes gives 51,200,000 / 1,024,000 = 50. Without a known
                    // length no progress is shown.
                    if (lengthOfFile > 0) {
                        publishProgress((int) (total * 100 / lengthOfFile));
                    }
                    
                    outputStream.write(data, 0, count);
                }
                
                // flushing output
                outputStream.flush();
                
                // closing streams
                outputStream.close();
                inputStream.close();
                
                // Scan the download folder
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The broadcast names the whole download folder, not the new file alone.
                Uri contentUri = Uri.fromFile(savedSongDirectory);
                mediaScanIntent.setData(contentUri);
                getFragmentActivity().sendBroadcast(mediaScanIntent);
                
                return getString(R.string.download_successful);
            } catch (MalformedURLException | FileNotFoundException e) {
                return getString(R.string.err_bad_link);
            } catch (IOException e) {
                // Any other IOException during connect, read or write is reported as a connection
                // failure.
                return getString(R.string.err_no_internet);
            } catch (Exception e) {
                return getString(R.string.err_unknown);
            }
        }
        
        /**
         * Runs on the UI thread before doInBackground; while another download is running, its
         * progress views are left untouched.
         */
        @Override protected void onPreExecute() {
            if (!downloadInProgress) {
                songSizeTv.setText("");
                currentProgressPercentageTv.setText(ZERO_PERCENT);
                isCanceledDownload = false;
                progressLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.VISIBLE);
            }
            
            super.onPreExecute();
        }
        
        /**
         * progress[0] is the 0 to 100 value from publishProgress; the size text is redrawn on
         * every update.
         */
        @Override protected void onProgressUpdate(Integer... progress) {
            downloadProgressBar.setProgress(progress[0]);
            currentProgressPercentageTv.setText(progress[0].toString() + "%");
            
            String songSizeText = formatter.format(fileLengthInMb) + "mb";
            songSizeTv.setText(songSizeText);
            
            super.onProgressUpdate(progress);
        }
        
        @Override protected void onPostExecute(String result) {
            // A null result skips every UI change and the toast; an unexpected exception gives
            // err_unknown, which resets the download state like any other message.
            if (result != null) {
                // Only the download_in_progress message skips the reset, because it belongs to the
                // other task still running.
                if (!result.equals(getString(R.string.download_in_progress))) {
                    downloadInProgress = false;
                    progressLayout.setVisibility(View.GONE);
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadProgressBar.setProgress(0);
                }
                
                toast =
                        ToastUtils.showToast(toast, result, getFragmentActivity().getApplicationContext(),
                                             Toast.LENGTH_LONG
                        );
                
                super.onPostExecute(result);
            }
        }
    }
    
    /**
     * Asynchronous searching task
     */
    private class AsyncSearch extends AsyncTask<Void, Integer, List<Song>> {
        
        private String searchText;
        /**
         * Taken from the first advanced ad and requested once after its results are shown.
         */
        private String adMarketplaceImpressionUrl;
        private String userAgent;
        private int pageNum;
        
        /**
         * Runs on the UI thread, where a WebView has to be created; the WebView is built only to
         * read its default user agent for the ad request.
         */
        public AsyncSearch(String searchText, int pageNumber) {
            adMarketplaceAdLoaded = false;
            this.searchText = searchText;
            this.pageNum = pageNumber;
            WebView webView = new WebView(getActivity());
            WebSettings webSettings = webView.getSettings();
            userAgent = webSettings.getUserAgentString();
        }
        
        @Override protected List<Song> doInBackground(Void... voids) {
            
            // The searcher returns null or a list rather than throwing, and records any failure in
            // getExceptionType, which onPostExecute reads.
            List<Song> currentSearchResult = searcher.searchForSongs(searchText, pageNum);
            
            // Ad Marketplace advanced ads
            AdMarketplaceAdHelper
                    adMarketplaceAdHelper =
                    new AdMarketplaceAdHelper(searchTextWithSpaces, userAgent, true);
            List<SongAdAdvanced> adMarketplaceAds = adMarketplaceAdHelper.searchForAds();
            
            List<Song> aggregatedSearchResult = new ArrayList<>();
            
            // Only the first advanced ad is used, and it is placed at index 0 ahead of the songs.
            if (adMarketplaceAds != null && adMarketplaceAds.size() > 0) {
                aggregatedSearchResult.add(adMarketplaceAds.get(0));
                adMarketplaceAdLoaded = true;
                adMarketplaceImpressionUrl = adMarketplaceAds.get(0).getImpressionUrl();
            }
            
            if (currentSearchResult != null && currentSearchResult.size() > 0) {
                aggregatedSearchResult.addAll(currentSearchResult);
            }
            
            // Always returns a list, which may be empty when neither the ad nor the search
            // produced anything.
            return aggregatedSearchResult;
        }
        
        @Override protected void onPreExecute() {
            // Lets onActivityCreated bring the loading bar back if the views are re-created during
            // the search.
            searchInProgress = true;
            resultsListView.setVisibility(View.GONE);
            resultLoadingProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        
        @Override protected void onPostExecute(List<Song> result) {
            
            searchInProgress = false;
            resultsListView.setVisibility(View.VISIBLE);
            resultLoadingProgressBar.setVisibility(View.GONE);
            
            // Re-enables the button that searchForSongs disabled, even when the search failed.
            searchButton.setClickable(true);
            
            // Display error message
            if (searcher.getExceptionType() != null) {
                String toastMessage = "";
                // Maps the searcher's failure type to a string resource; an unlisted type leaves
                // the message empty.
                switch (searcher.getExceptionType()) {
                    case NO_INTERNET:
                        toastMessage = getString(R.string.err_no_internet);
                        break;
                    case INVALID_CHARACTER:
                        toastMessage = getString(R.string.err_invalid_character);
                        break;
                    case UNKNOWN:
                        toastMessage = getString(R.string.err_unknown);
                        break;
                    default:
                        // Do nothing...
                }
                toast =
                        ToastUtils.showToast(toast, toastMessage, getFragmentActivity().getApplicationContext(),
                                             Toast.LENGTH_LONG
                        );
            }
            
            if (result != null) {
                // Results are cached before setResultList adds the ringtone ad to the same list,
                // so the cache never holds that ad. Swapping these two steps would put it in the
                // cache. The marketplace ad at the head is left out too: the cache holds songs
                // only, a page size of them per page.
                searchResult.addAll(adMarketplaceAdLoaded ? result.subList(1, result.size()) : result);
                
                // Set found resuls
                setResultList(result);
                
                // Launch advanced ads logging event
                if (adMarketplaceAdLoaded && adMarketplaceImpressionUrl != null) {
                    // The impression request is sent only once the ad has actually been placed in
                    // the list.
                    InternetHelper.launchAsyncGetRequest(adMarketplaceImpressionUrl);
                }
            }
            
            super.onPostExecute(result);
        }
    }
    
    /**
     * List adapter that renders songs, ringtone ads and ad marketplace ads
     */
    public class ArrayAdapterWithImageAndText extends ArrayAdapter<Song> {
        /**
         * The same list the adapter was built with, read by position in getView.
         */
        private List<Song> songs;
        
        public ArrayAdapterWithImageAndText(Context context, int textViewResourceId, List<Song> objects) {
            super(context, textViewResourceId, objects);
            songs = objects;
        }
        
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            
            // A new row is inflated on every call; the row passed in is not reused.
            LayoutInflater inflater = getFragmentActivity().getLayoutInflater();
            View row = inflater.inflate(R.layout.list_item, parent, false);
            
            final Song currentSong = songs.get(position);
            
            // The label comes from the default row layout and is set only in the two branches that
            // keep that layout.
            TextView label = (TextView) row.findViewById(R.id.list_item_text);
            
            // Ad Marketplace advanced ads
            if (currentSong instanceof SongAdAdvanced) {
                row = inflater.inflate(R.layout.list_item_ad, parent, false);
                TextView
                        adMarketplaceDisplayTitleTextView =
                        (TextView) row.findViewById(R.id.adMarketplaceDisplayTitle);
                adMarketplaceDisplayTitleTextView.setText(((SongAdAdvanced) currentSong).getAdTitle());
                TextView
                        adMarketplaceDisplayDescriptionTextView =
                        (TextView) row.findViewById(R.id.adMarketplaceDisplayDescription);
                adMarketplaceDisplayDescriptionTextView.setText(((SongAdAdvanced) currentSong).getAdDescription());
                TextView
                        adMarketplaceDisplayUrlTextView =
                        (TextView) row.findViewById(R.id.adMarketplaceDisplayUrl);
                adMarketplaceDisplayUrlTextView.setText(((SongAdAdvanced) currentSong).getAdDisplayUrl());
                
            }
            // Ringtone ad
            else if (currentSong instanceof SongAd) {
                
                // Puts the coloured ringtone_ad_text flag in front of the ad's toString text and
                // renders the result as HTML.
                String text = String.format(ADVERTISEMENT_FLAG, getString(R.string.ringtone_ad_text)) +
                                      currentSong.toString();
                label.setText(Html.fromHtml(text));
            } else {
                // Plain songs show their toString text unformatted.
                label.setText(currentSong.toString());
            }
            
            return row;
        }
    }
}
