/*
 * Reads a kept yes/no answer from private preferences and, when one exists, passes its negation to
 * setNPA without showing anything. Otherwise it calls setNPA(true) at once and shows a dialog
 * whose answer is stored and passed on the same way.
 */
package com.calviro.phototattoo.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.calviro.phototattoo.MyApplication;
import com.calviro.phototattoo.R;

/**
 * Asks once whether ads may be personalised and hands the kept answer to MyApplication on every start.
 * Until it is answered, ads are not personalised.
 */
public class ConsentAd {

    private static final String PREFS = "consent_ad";
    private static final String KEY_PERSONALIZED = "personalized";

    public void init(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        final MyApplication application = (MyApplication) activity.getApplication();
        if (prefs.contains(KEY_PERSONALIZED)) {
            application.setNPA(!prefs.getBoolean(KEY_PERSONALIZED, false));
            return;
        }
        // Called before the dialog, so the value is already true while no answer is kept.
        application.setNPA(true);
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons: only the positive button stores true, so the
                // negative one stores false.
                boolean personalized = which == DialogInterface.BUTTON_POSITIVE;
                prefs.edit().putBoolean(KEY_PERSONALIZED, personalized).apply();
                application.setNPA(!personalized);
            }
        };
        // Back and outside touches don't dismiss it, so the answer comes through one of the two
        // buttons, which is what stores the key.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.consent_question)
                .setPositiveButton(R.string.consent_yes, answer)
                .setNegativeButton(R.string.consent_no, answer)
                .setCancelable(false)
                .show();
    }
}
