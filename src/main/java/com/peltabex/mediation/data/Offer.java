/*
 * Value pairing a zone id with an offer subtype. Two offers are equal only when both numbers
 * match, and hashCode mixes the same two numbers, so equal offers always hash alike.
 */
package com.peltabex.mediation.data;

/**
 * An offer shown in a zone. 51 as its subtype marks an in-app purchase.
 */
public class Offer {
    public final int adZoneID;
    public final int subtype;

    public Offer(int adZoneID, int subtype) {
        this.adZoneID = adZoneID;
        this.subtype = subtype;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Offer offer = (Offer) o;
        return adZoneID == offer.adZoneID && subtype == offer.subtype;
    }

    @Override
    public int hashCode() {
        // For example, zone 2 with subtype 51 hashes to 31 * 2 + 51 = 113.
        return 31 * adZoneID + subtype;
    }
}
