package com.peltabex.mediation.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.Reward;

/**
 * Makes the post-roll of a rewarded zone; a zone without a reward gets one without a message.
 */
public class PostRollFactory {
    @NonNull
    public Postroll create(@Nullable Reward reward, @NonNull String continueText) {
        return new Postroll(reward != null ? reward.rewardMessage : null, continueText);
    }
}
