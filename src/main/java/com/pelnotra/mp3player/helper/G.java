/*
 * Application subclass that holds the app-wide static music service reference and, at startup,
 * installs a default handler for uncaught exceptions, which opens the crash report screen and then
 * ends the process.
 */
package com.pelnotra.mp3player.helper;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.pelnotra.mp3player.activities.CustomErrorActivity;
import com.pelnotra.mp3player.services.MusicService;

public class G extends Application {

    //music service instance shared across the app
    public static MusicService serviceMusic;

    @Override
    public void onCreate() {
        super.onCreate();
        // An uncaught error opens the crash report screen with its stack trace.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Intent intent = new Intent(G.this, CustomErrorActivity.class);
                intent.putExtra(CustomErrorActivity.ERROR_REPORT, Log.getStackTraceString(e));
                // The Application is not an activity, so NEW_TASK is needed to start one from it;
                // CLEAR_TASK drops the existing back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
}
