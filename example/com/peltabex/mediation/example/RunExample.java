/*
 * Runs the host app under Robolectric, whose started intents and dialogs are not acted on by
 * themselves: each round drains the main looper, builds any activity the code started (so that
 * ContainerActivity or ALActivity actually runs), and otherwise clicks the positive button of a
 * new dialog. This answers the pre-roll with accept and the post-roll with continue, and the fixed
 * twenty rounds bound the run.
 */
package com.peltabex.mediation.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the example host app under Robolectric, the Android host here: builds each activity the
 * code starts and answers the pre-roll and post-roll with their first button, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Lets the work onCreate queued on the main thread run before the ad is asked for.
        shadowOf(Looper.getMainLooper()).idle();
        host.showAd();
        AlertDialog answered = null;
        for (int step = 0; step < 20; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // The activity is built from its own intent, so its extras reach it, and the round
                // ends there so that every pending start is handled before any dialog.
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                continue;
            }
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog stays the same until a newer one appears, so the answered check
            // keeps each dialog from being clicked twice.
            if (dialog != null && dialog != answered && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getMessage() + " -> " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                answered = dialog;
            }
        }
    }
}
