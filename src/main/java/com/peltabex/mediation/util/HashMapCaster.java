package com.peltabex.mediation.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.APIVersion;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads typed values out of a map of server strings. A missing or unreadable value gives the
 * plain default: 0, false or null. Lists are comma separated, for example "1,2,3".
 */
public class HashMapCaster {
    @NonNull
    private final HashMap<String, String> mMap;

    public HashMapCaster(@NonNull HashMap<String, String> map) {
        mMap = map;
    }

    @Nullable
    public String get(String key) {
        return mMap.get(key);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(mMap.get(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(mMap.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * "true" in any case and "1" are true; anything else is false.
     */
    public boolean getBool(String key) {
        String value = mMap.get(key);
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
    }

    /**
     * @return the numbers of a comma separated list, or null when the key is missing or a number
     * is bad
     */
    @Nullable
    public int[] getIntArray(String key) {
        String[] parts = split(key);
        if (parts == null) {
            return null;
        }
        try {
            int[] result = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
            return result;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    public APIVersion getAPIVersion(String key) {
        try {
            return new APIVersion(mMap.get(key));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return the versions of a comma separated list, leaving out bad ones, or null when the key
     * is missing
     */
    @Nullable
    public ArrayList<APIVersion> getAPIVersions(String key) {
        String[] parts = split(key);
        if (parts == null) {
            return null;
        }
        ArrayList<APIVersion> versions = new ArrayList<>(parts.length);
        for (String part : parts) {
            try {
                versions.add(new APIVersion(part));
            } catch (NumberFormatException e) {
                // a bad version is left out
            }
        }
        return versions;
    }

    @Nullable
    private String[] split(String key) {
        String value = mMap.get(key);
        if (value == null) {
            return null;
        }
        return value.trim().isEmpty() ? new String[0] : value.split(",");
    }
}
