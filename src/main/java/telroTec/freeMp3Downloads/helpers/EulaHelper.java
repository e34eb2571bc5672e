/*
 * Shows the license agreement dialog and records its acceptance in the default shared preferences.
 * The stored key joins EULA_PREFIX with the integer license_version resource, so eulaIsShown only
 * reports true for the current license version. In mandatory mode the dialog cannot be cancelled.
 * Accepting stores the flag, then hands control back to the activity through checkPermissions or
 * initialize; refusing finishes the activity. Inside the dialog, buttons swap between the main
 * page and a WebView page showing the terms or privacy policy. toggleTCView relies on the mainView
 * that show inflates, so show must run first.
 */
package telroTec.freeMp3Downloads.helpers;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import telroTec.freeMp3Downloads.MainActivity;
import telroTec.freeMp3Downloads.R;

public class EulaHelper {
    private MainActivity activity;

    private String EULA_PREFIX = "FMD_EULA_";
    private String TERMS_LINK = "file:///android_res/raw/terms.html";
    private String PRIVACY_POLICY_LINK = "file:///android_res/raw/privacy_policy.html";

    private WebView termsWebView;
    private View mainView;

    public EulaHelper(MainActivity activity) {
        this.activity = activity;
    }

    public void show(final boolean mandatory) {
        String versionName = activity.getString(R.string.app_name);
        // The title is built from the app_name string and license_title, joined by one space.
        String title = String.valueOf((versionName + " " + activity.getString(R.string.license_title)));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        builder.setTitle(title);
        if (mandatory) {
            // Back and outside taps cannot dismiss the mandatory dialog, so the user must pick
            // accept or refuse.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.accept_label, (dialog, which) -> {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(getEulaKey(), true);
                // commit writes synchronously, so the flag is stored before the activity continues
                // below.
                editor.commit();

                dialog.dismiss();
                // The runtime permission model starts at API 23 (M), so only those devices go
                // through checkPermissions; older ones call initialize directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.checkPermissions();
                } else {
                    activity.initialize();
                }
            })
            .setNegativeButton(R.string.refuse_label, (dialog, which) -> {
                activity.finish();
            });
        } else {
            builder.setNeutralButton(R.string.close_help, (dialog, which) -> {
                dialog.dismiss();
            });
        }

        // Each show call inflates a new view and replaces the field, which toggleTCView then
        // searches for its two pages.
        mainView = activity.getLayoutInflater().inflate(R.layout.eula_view, null);

        termsWebView = mainView.findViewById(R.id.terms_web_view);

        Button btn = mainView.findViewById(R.id.privacy_policy_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The android_res URL loads a raw resource page into the WebView before the terms
                // page is made visible.
                termsWebView.loadUrl(PRIVACY_POLICY_LINK);
                toggleTCView(true);
            }
        });

        btn = mainView.findViewById(R.id.terms_conditions_button);
        btn.setOnClickListener((view) -> {
            termsWebView.loadUrl(TERMS_LINK);
            toggleTCView(true);
        });

        btn = mainView.findViewById(R.id.terms_back_button);
        btn.setOnClickListener((view) -> {
            toggleTCView(false);
        });


        builder.setView(mainView);
        builder.create().show();
    }

    /**
     * true shows the terms page and hides the main page, false does the reverse; GONE keeps the
     * hidden page from taking space.
     */
    private void toggleTCView(boolean showTCPage) {
        View tcPage = mainView.findViewById(R.id.eula_specific_terms_layout);
        View mainPage = mainView.findViewById(R.id.eula_main_layout);
        if (showTCPage) {
            tcPage.setVisibility(View.VISIBLE);
            mainPage.setVisibility(View.GONE);
        } else {
            tcPage.setVisibility(View.GONE);
            mainPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults to false when nothing is stored. For example, with license_version 3 the key is
     * "FMD_EULA_3", so an acceptance stored under "FMD_EULA_2" no longer counts.
     */
    public boolean eulaIsShown() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getBoolean(getEulaKey(), false);
    }

    private String getEulaKey() {
        return EULA_PREFIX + activity.getResources().getInteger(R.integer.license_version);
    }
}
