package com.peltabex.mediation.data;

import android.support.annotation.NonNull;

import java.util.Arrays;

/**
 * The ids of the adapter configs a zone tries, in order.
 */
public class Waterfall {
    @NonNull
    public final int[] adapterConfigIds;

    /**
     * @param adapterConfigIds the ids in order; null gives an empty waterfall
     */
    public Waterfall(int[] adapterConfigIds) {
        this.adapterConfigIds = adapterConfigIds == null ? new int[0] : adapterConfigIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Arrays.equals(adapterConfigIds, ((Waterfall) o).adapterConfigIds);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(adapterConfigIds);
    }

    @Override
    public String toString() {
        return Arrays.toString(adapterConfigIds);
    }
}
