package com.pelnotra.mp3player.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnotra.mp3player.R;

/**
 * Counts launches and days since the first one; past both it asks for a rating.
 */
public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        long dateFirstLaunch = prefs.getLong("date_first_launch", 0);
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", dateFirstLaunch);
        }

        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
                >= dateFirstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // Counts again from now, so the next ask comes after both thresholds again.
            editor.putLong("launch_count", 0);
            editor.putLong("date_first_launch", System.currentTimeMillis());
            Utilities.rateApp(mContext);
        }
        editor.commit();
    }
}
