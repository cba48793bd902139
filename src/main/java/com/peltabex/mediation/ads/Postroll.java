/*
 * Holds the message and the button text given by PostRollFactory; display shows them as a dialog
 * on the given activity and, when the button is pressed, passes the close on to the request.
 */
package com.peltabex.mediation.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The note shown after a reward was earned: the reward's message with a continue button, which
 * goes to the request's onPostrollClosed.
 */
public class Postroll {
    @Nullable
    private final String mMessage;
    @NonNull
    private final String mContinueText;

    public Postroll(@Nullable String message, @NonNull String continueText) {
        mMessage = message;
        mContinueText = continueText;
    }

    /**
     * The dialog cannot be cancelled, so pressing continue is the only way it closes, and the
     * request always hears onPostrollClosed; a null message shows a dialog with the button alone.
     */
    public void display(@NonNull Activity activity, @NonNull final AdDisplayRequest request) {
        new AlertDialog.Builder(activity)
                .setMessage(mMessage)
                .setCancelable(false)
                .setPositiveButton(mContinueText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.onPostrollClosed();
                    }
                })
                .show();
    }
}
