/*
 * Binds the end-user agreement layout: a linear root holding a main section, a specific-terms
 * section, a text view, three buttons and a web view. inflate builds eula_view and hands the tree
 * to bind. bind resolves the seven children by id and passes them, with the root, to the private
 * constructor, so a binding exists only when all seven were found. The fields are final, so a
 * binding stays tied to the tree it was made from, and a freshly inflated tree needs a fresh
 * binding.
 */
package telroTec.freeMp3Downloads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import telroTec.freeMp3Downloads.R;

public final class EulaViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout eulaMainLayout;

  @NonNull
  public final LinearLayout eulaSpecificTermsLayout;

  @NonNull
  public final TextView eulaViewText;

  @NonNull
  public final Button privacyPolicyButton;

  @NonNull
  public final Button termsBackButton;

  @NonNull
  public final Button termsConditionsButton;

  @NonNull
  public final WebView termsWebView;

  private EulaViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout eulaMainLayout,
      @NonNull LinearLayout eulaSpecificTermsLayout, @NonNull TextView eulaViewText,
      @NonNull Button privacyPolicyButton, @NonNull Button termsBackButton,
      @NonNull Button termsConditionsButton, @NonNull WebView termsWebView) {
    this.rootView = rootView;
    this.eulaMainLayout = eulaMainLayout;
    this.eulaSpecificTermsLayout = eulaSpecificTermsLayout;
    this.eulaViewText = eulaViewText;
    this.privacyPolicyButton = privacyPolicyButton;
    this.termsBackButton = termsBackButton;
    this.termsConditionsButton = termsConditionsButton;
    this.termsWebView = termsWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EulaViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EulaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to build layout params. Attaching is done by addView below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.eula_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EulaViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run in field order from eula_main_layout to terms_web_view. The first null lookup
    // exits the block with id still holding that view's id.
    missingId: {
      id = R.id.eula_main_layout;
      LinearLayout eulaMainLayout = rootView.findViewById(id);
      if (eulaMainLayout == null) {
        break missingId;
      }

      id = R.id.eula_specific_terms_layout;
      LinearLayout eulaSpecificTermsLayout = rootView.findViewById(id);
      if (eulaSpecificTermsLayout == null) {
        break missingId;
      }

      id = R.id.eula_view_text;
      TextView eulaViewText = rootView.findViewById(id);
      if (eulaViewText == null) {
        break missingId;
      }

      id = R.id.privacy_policy_button;
      Button privacyPolicyButton = rootView.findViewById(id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.terms_back_button;
      Button termsBackButton = rootView.findViewById(id);
      if (termsBackButton == null) {
        break missingId;
      }

      id = R.id.terms_conditions_button;
      Button termsConditionsButton = rootView.findViewById(id);
      if (termsConditionsButton == null) {
        break missingId;
      }

      id = R.id.terms_web_view;
      WebView termsWebView = rootView.findViewById(id);
      if (termsWebView == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayout. Any other root type throws
      // ClassCastException here, after all children were found.
      return new EulaViewBinding((LinearLayout) rootView, eulaMainLayout, eulaSpecificTermsLayout,
          eulaViewText, privacyPolicyButton, termsBackButton, termsConditionsButton,
          termsWebView);
    }
    // getResourceName yields the package:id/name form, so a missing terms_web_view gives a message
    // ending in id/terms_web_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
