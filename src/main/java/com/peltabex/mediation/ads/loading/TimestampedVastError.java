/*
 * Records one VAST error code reported for one adapter id together with the time it was seen, as a
 * plain mutable value whose equality, hash and text form all use exactly these three fields.
 */
package com.peltabex.mediation.ads.loading;

/**
 * This class represents a VAST error and the time it occurred
 */
public class TimestampedVastError {
    public int adapterId;
    public int vastError;
    public long timestamp;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TimestampedVastError that = (TimestampedVastError) o;

        // The same error from the same adapter at another time is a different record, because the
        // timestamp takes part in equality.
        return adapterId == that.adapterId && vastError == that.vastError && timestamp == that.timestamp;
    }

    @Override
    public int hashCode() {
        int result = adapterId;
        result = 31 * result + vastError;
        // Folds the 64-bit timestamp into 32 bits by XORing its two halves; for example, 2^32+5
        // gives 1 XOR 5 = 4.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    public TimestampedVastError(int adapterId, int vastError, long timestamp) {
        this.adapterId = adapterId;
        this.vastError = vastError;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "TimestampedVastError{" +
                "adapterId=" + adapterId +
                ", vastError=" + vastError +
                ", timestamp=" + timestamp +
                '}';
    }
}
