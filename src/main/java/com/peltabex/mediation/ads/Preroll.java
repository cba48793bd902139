/*
 * Holds the message and button texts given by PrerollFactory; display shows them as a dialog on
 * the given activity, and the player's choice reaches the request as onPrerollClosed with true or
 * false.
 */
package com.peltabex.mediation.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The question asked before a rewarded ad: the reward's pre-roll message with an accept and a
 * reject button. The answer goes to the request's onPrerollClosed.
 */
public class Preroll {
    @Nullable
    private final String mMessage;
    @NonNull
    private final String mYesText;
    @NonNull
    private final String mNoText;

    public Preroll(@Nullable String message, @NonNull String yesText, @NonNull String noText) {
        mMessage = message;
        mYesText = yesText;
        mNoText = noText;
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons, and the
     * request hears exactly one answer for each display; a null message shows the buttons alone.
     */
    public void display(@NonNull Activity activity, @NonNull final AdDisplayRequest request) {
        new AlertDialog.Builder(activity)
                .setMessage(mMessage)
                .setCancelable(false)
                .setPositiveButton(mYesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accept: the request is told true.
                        request.onPrerollClosed(true);
                    }
                })
                .setNegativeButton(mNoText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reject: the request is told false.
                        request.onPrerollClosed(false);
                    }
                })
                .show();
    }
}
