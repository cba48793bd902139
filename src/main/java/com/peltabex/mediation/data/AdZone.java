/*
 * Holds one ad zone's settings parsed from string key/value maps, with its name lowercased and its
 * waterfall ids wrapped in a Waterfall. createFromValues builds a zone from such a map, and map
 * indexes an array of zones by that stored lowercased name. The reward and offer fields are public
 * and mutable, and they take part in equals and hashCode alongside the constructor-set values.
 */
package com.peltabex.mediation.data;

import com.peltabex.mediation.util.HashMapCaster;

import java.util.HashMap;

public class AdZone {

    /**
     * The internal id of the ad zone
     */
    public final int id;

    /**
     * The name of the ad zone. This name is the string the user provides for the zone ID when calling.
     */
    public final String name;

    /**
     * The waterfall of ad configurations to use.
     */
    public final Waterfall waterfall;

    /**
     * The frequency for this ad zone.
     */
    public final int frequency;

    private final boolean enabled;

    /**
     * The constructor does not set this or the two offer fields below, so each stays null until
     * assigned.
     */
    public Reward rewardedObject;
    public Offer IAPOfferObject;
    public Offer virtualGoodsOfferObject;

    public AdZone(int id, String name, int[] waterfall, int frequency, boolean enabled) {
        this.id = id;
        // The name is stored lowercased, so a key used to look a zone up in map must be lowercased
        // too to match; a null name stays null.
        if (name != null) {
            this.name = name.toLowerCase();
        } else {
            this.name = null;
        }
        this.waterfall = new Waterfall(waterfall);
        this.frequency = frequency;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "AdZone: " + id + ": " + name + ": " + waterfall.toString();
    }

    /**
     * Map a list of event zones by name to their object.
     *
     * @param zones The array of zones.
     * @return A map from name to object.
     */
    public static HashMap<String, AdZone> map(AdZone[] zones) {
        // A later zone with the same name replaces an earlier one, so the map can hold fewer
        // entries than the array; a null name becomes HashMap's null key, and a null array throws.
        HashMap<String, AdZone> map = new HashMap<>(zones.length);
        for (AdZone zone : zones) {
            map.put(zone.name, zone);
        }
        return map;
    }

    public static AdZone createFromValues(HashMap<String, String> map) {
        HashMapCaster hmc = new HashMapCaster(map);
        // The "w" entry supplies the waterfall ids and "freq" the frequency; handling of missing
        // or malformed entries is left to HashMapCaster.
        return new AdZone(hmc.getInt("id"), hmc.get("name"), hmc.getIntArray("w"), hmc.getInt("freq"), hmc.getBool("enabled"));
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AdZone adZone = (AdZone) o;

        if (id != adZone.id) {
            return false;
        }
        if (frequency != adZone.frequency) {
            return false;
        }
        if (enabled != adZone.enabled) {
            return false;
        }
        if (name != null ? !name.equals(adZone.name) : adZone.name != null) {
            return false;
        }
        // No null check is needed here because the constructor always assigns a new Waterfall.
        if (!waterfall.equals(adZone.waterfall)) {
            return false;
        }
        if (rewardedObject != null ?
            !rewardedObject.equals(adZone.rewardedObject) :
            adZone.rewardedObject != null) {
            return false;
        }
        if (IAPOfferObject != null ?
            !IAPOfferObject.equals(adZone.IAPOfferObject) :
            adZone.IAPOfferObject != null) {
            return false;
        }
        return !(virtualGoodsOfferObject != null ?
                !virtualGoodsOfferObject.equals(adZone.virtualGoodsOfferObject) :
                adZone.virtualGoodsOfferObject != null);

    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so equal zones hash alike; reassigning a reward or
        // offer field changes the hash of a zone already held in a hash-based collection.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + waterfall.hashCode();
        result = 31 * result + (rewardedObject != null ? rewardedObject.hashCode() : 0);
        result = 31 * result + (IAPOfferObject != null ? IAPOfferObject.hashCode() : 0);
        result = 31 * result + (virtualGoodsOfferObject != null ? virtualGoodsOfferObject.hashCode() : 0);
        result = 31 * result + frequency;
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
