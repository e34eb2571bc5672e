/*
 * Holds references to the search screen's views under a ConstraintLayout root: a text field and a
 * button inside a search row, a results list and a loading progress bar. inflate creates
 * search_fragment and forwards the root to bind. bind looks up all five children and builds the
 * binding through the private constructor.
 */
package telroTec.freeMp3Downloads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import telroTec.freeMp3Downloads.R;

public final class SearchFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar resultLoadingProgressBar;

  @NonNull
  public final ListView resultsListView;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final LinearLayoutCompat searchRow;

  @NonNull
  public final EditText searchText;

  private SearchFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar resultLoadingProgressBar, @NonNull ListView resultsListView,
      @NonNull Button searchButton, @NonNull LinearLayoutCompat searchRow,
      @NonNull EditText searchText) {
    this.rootView = rootView;
    this.resultLoadingProgressBar = resultLoadingProgressBar;
    this.resultsListView = resultsListView;
    this.searchButton = searchButton;
    this.searchRow = searchRow;
    this.searchText = searchText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new tree unattached; the caller adds getRoot() wherever it belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes layout params during inflation. Attaching is a separate
    // addView step, so attachToParent true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If result_loading_progress_bar is absent, id still holds that id when the block breaks.
    // Later views such as search_text are never looked up, and the error names the progress bar.
    missingId: {
      id = R.id.result_loading_progress_bar;
      ProgressBar resultLoadingProgressBar = rootView.findViewById(id);
      if (resultLoadingProgressBar == null) {
        break missingId;
      }

      id = R.id.results_list_view;
      ListView resultsListView = rootView.findViewById(id);
      if (resultsListView == null) {
        break missingId;
      }

      id = R.id.search_button;
      Button searchButton = rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.search_row;
      LinearLayoutCompat searchRow = rootView.findViewById(id);
      if (searchRow == null) {
        break missingId;
      }

      id = R.id.search_text;
      EditText searchText = rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout makes this cast throw ClassCastException,
      // which can happen only after all five lookups succeeded.
      return new SearchFragmentBinding((ConstraintLayout) rootView, resultLoadingProgressBar,
          resultsListView, searchButton, searchRow, searchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
