package com.peltabex.mediation.data;

import android.support.annotation.NonNull;

import java.util.Arrays;

/**
 * A dotted version number such as "2.11.2". Two versions are equal when all their numbers are.
 */
public class APIVersion {
    @NonNull
    private final String mText;
    @NonNull
    private final int[] mParts;

    /**
     * @param version the dotted text
     * @throws NumberFormatException when a part is not a number
     */
    public APIVersion(@NonNull String version) {
        mText = version;
        String[] parts = version.trim().split("\\.");
        mParts = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mParts[i] = Integer.parseInt(parts[i]);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Arrays.equals(mParts, ((APIVersion) o).mParts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mParts);
    }

    @Override
    public String toString() {
        return mText;
    }
}
