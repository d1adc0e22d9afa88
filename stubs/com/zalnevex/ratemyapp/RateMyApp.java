/* Stand-in for the RateMyApp library (a rate-this-app prompt), which no registry serves here. */
package com.zalnevex.ratemyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once the configured days have passed since the first launch, asks the
 * user to rate the app: rate (opens the store page), later (waits again) or never.
 */
public class RateMyApp {
    private static final String sPreferencesName = "ratemyapp";
    private static final String sLaunchCountKey = "launch_count";
    private static final String sFirstLaunchKey = "first_launch";
    private static final String sDontShowAgainKey = "dont_show_again";
    private static final long sDayMillis = 24L * 60 * 60 * 1000;

    private final int mDaysBeforeAlert;

    RateMyApp(int daysBeforeAlert) {
        mDaysBeforeAlert = daysBeforeAlert;
    }

    /**
     * The prompt needs an Activity to show; with another context the launch is only counted.
     */
    public void appLaunched(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(sPreferencesName, Context.MODE_PRIVATE);
        if (preferences.getBoolean(sDontShowAgainKey, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long first_launch = preferences.getLong(sFirstLaunchKey, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(sLaunchCountKey, preferences.getLong(sLaunchCountKey, 0) + 1);
        if (first_launch == 0) {
            first_launch = now;
            editor.putLong(sFirstLaunchKey, first_launch);
        }
        editor.commit();

        if (now >= first_launch + mDaysBeforeAlert * sDayMillis && context instanceof Activity) {
            showRateDialog((Activity) context, preferences);
        }
    }

    private void showRateDialog(final Activity activity, final SharedPreferences preferences) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(sDontShowAgainKey, true).commit();
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.later_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putLong(sFirstLaunchKey, System.currentTimeMillis()).putLong(sLaunchCountKey, 0).commit();
                    }
                })
                .setNegativeButton(R.string.never_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(sDontShowAgainKey, true).commit();
                    }
                })
                .show();
    }

    /**
     * Falls back to the web page of the store when no app handles market:// links.
     */
    private static void openStorePage(Context context) {
        String package_name = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }
}
