package com.peltabex.mediation.data;

/**
 * An offer shown in a zone. t is the offer's subtype; 51 marks an in-app purchase.
 */
public class Offer {
    public final int adZoneID;
    public final int t;

    public Offer(int adZoneID, int t) {
        this.adZoneID = adZoneID;
        this.t = t;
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
        return adZoneID == offer.adZoneID && t == offer.t;
    }

    @Override
    public int hashCode() {
        return 31 * adZoneID + t;
    }
}
