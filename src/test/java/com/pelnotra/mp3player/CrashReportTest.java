/*
 * Checks the app's crash path end to end under Robolectric. An exception given to the default
 * uncaught-exception handler must start CustomErrorActivity in a new task, pass the formatted
 * stack trace as an extra, and kill the process. The error screen must then show that report and
 * offer it by email through a chooser. The second half builds the error screen from the same
 * intent the handler started.
 */
package com.pelnotra.mp3player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelnotra.mp3player.activities.CustomErrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashReport() {
        // Calls the installed handler directly instead of throwing, so the test thread survives;
        // the nested cause lets the "Caused by:" section be checked.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom", new IllegalArgumentException("bad tag")));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomErrorActivity.class.getName(), started.getComponent().getClassName());
        // The flag is needed because the start comes from the application context, not from an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        String report = started.getStringExtra(CustomErrorActivity.ERROR_REPORT);
        // The report follows the printStackTrace layout, whose first line is the exception class
        // name and its message.
        assertTrue(report.startsWith("java.lang.IllegalStateException: boom\n"));
        assertTrue(report.contains("at " + CrashReportTest.class.getName() + ".crashReport("));
        assertTrue(report.contains("Caused by: java.lang.IllegalArgumentException: bad tag"));

        Activity screen = Robolectric.buildActivity(CustomErrorActivity.class, started).setup().get();
        assertEquals(report, ((TextView) screen.findViewById(R.id.txtErrorReport)).getText().toString());
        // The chooser must wrap a SENDTO mailto intent that carries the same report text.
        screen.findViewById(R.id.btnEmailReport).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Music Player Bugs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
