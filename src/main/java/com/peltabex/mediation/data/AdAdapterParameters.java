package com.peltabex.mediation.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Parameters the server sends for one ad network's content, read from an &lt;ad&gt; element: its
 * network id, the zones it serves, its values, beacon URLs by type and endcard script.
 */
public class AdAdapterParameters {
    public final int id;
    @Nullable
    public final int[] zoneIds;
    @NonNull
    public final HashMap<String, String> values;
    @NonNull
    public final HashMap<String, String> beacons;
    @NonNull
    public final HashMap<String, String> endcard;

    public AdAdapterParameters(int id, @Nullable int[] zoneIds, @NonNull HashMap<String, String> values,
                               @NonNull HashMap<String, String> beacons, @NonNull HashMap<String, String> endcard) {
        this.id = id;
        this.zoneIds = zoneIds;
        this.values = values;
        this.beacons = beacons;
        this.endcard = endcard;
    }

    /**
     * @param values   the element's attributes and child values; "id" is the network id and
     *                 "zones" the comma separated zone ids, if any
     * @param beacons  beacon URLs by type
     * @param endcard  the endcard's script under "script"
     * @throws NumberFormatException when the id or a zone id is not a number
     */
    @NonNull
    public static AdAdapterParameters createFromValues(@NonNull HashMap<String, String> values,
                                                       @NonNull HashMap<String, String> beacons,
                                                       @NonNull HashMap<String, String> endcard) {
        int id = Integer.parseInt(values.get("id"));
        int[] zoneIds = null;
        String zones = values.get("zones");
        if (zones != null) {
            String[] parts = zones.split(",");
            zoneIds = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                zoneIds[i] = Integer.parseInt(parts[i].trim());
            }
        }
        return new AdAdapterParameters(id, zoneIds, values, beacons, endcard);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdAdapterParameters that = (AdAdapterParameters) o;
        return id == that.id && Arrays.equals(zoneIds, that.zoneIds) && values.equals(that.values)
                && beacons.equals(that.beacons) && endcard.equals(that.endcard);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + Arrays.hashCode(zoneIds);
        result = 31 * result + values.hashCode();
        result = 31 * result + beacons.hashCode();
        result = 31 * result + endcard.hashCode();
        return result;
    }
}
