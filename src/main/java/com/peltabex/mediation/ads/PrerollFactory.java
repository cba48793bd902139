package com.peltabex.mediation.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.Reward;

/**
 * Makes the pre-roll of a rewarded zone; a zone without a reward gets one without a message.
 */
public class PrerollFactory {
    @NonNull
    public Preroll create(@Nullable Reward reward, @NonNull String yesText, @NonNull String noText) {
        return new Preroll(reward != null ? reward.preRollMessage : null, yesText, noText);
    }
}
