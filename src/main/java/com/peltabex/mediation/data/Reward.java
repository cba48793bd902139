/*
 * Immutable reward texts for one zone. They are compared field by field, with null-aware checks on
 * both messages, so rewards can be matched in tests or used as map keys.
 */
package com.peltabex.mediation.data;

import android.support.annotation.Nullable;

/**
 * The reward a zone gives for watching its ad, with the texts the pre-roll and post-roll show.
 */
public class Reward {
    public final int zoneId;
    @Nullable
    public final String preRollMessage;
    @Nullable
    public final String rewardMessage;

    public Reward(int zoneId, @Nullable String preRollMessage, @Nullable String rewardMessage) {
        this.zoneId = zoneId;
        this.preRollMessage = preRollMessage;
        this.rewardMessage = rewardMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Reward reward = (Reward) o;
        // A message matches only when both sides are null or both hold equal strings. Text on one
        // side and null on the other makes the rewards differ.
        return zoneId == reward.zoneId
                && (preRollMessage != null ? preRollMessage.equals(reward.preRollMessage) : reward.preRollMessage == null)
                && (rewardMessage != null ? rewardMessage.equals(reward.rewardMessage) : reward.rewardMessage == null);
    }

    @Override
    public int hashCode() {
        int result = zoneId;
        // A null message adds 0. For example, zone 3 with both messages null hashes to 31 * (31 *
        // 3) = 2883.
        result = 31 * result + (preRollMessage != null ? preRollMessage.hashCode() : 0);
        result = 31 * result + (rewardMessage != null ? rewardMessage.hashCode() : 0);
        return result;
    }
}
