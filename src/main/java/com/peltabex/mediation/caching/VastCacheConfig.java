package com.peltabex.mediation.caching;

/**
 * Settings of the VAST video cache, from the server or the defaults below.
 */
public class VastCacheConfig {
    /**
     * Largest total size of the cached files.
     */
    public long cacheSizeBytes = 100000000L;
    /**
     * Fraction of cacheSizeBytes above which cached files are deleted to make room.
     */
    public float highDiskPressureThreshold = 0.8f;
    /**
     * How long a cached file stays valid, in milliseconds.
     */
    public long ttl = 24 * 60 * 60 * 1000L;
    /**
     * How many ads of the priority list are cached ahead on wifi and on a cellular connection.
     */
    public int numCacheOnWifi = 3;
    public int numCacheOnCell = 1;
    /**
     * How many on-demand loads a zone may make; 0 or less means no limit.
     */
    public int maxOnDemandLoadsPerZone = 0;
    /**
     * How long a newly downloaded file is kept from being deleted, in milliseconds.
     */
    public long assetProtectionTimeMS = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VastCacheConfig that = (VastCacheConfig) o;
        return cacheSizeBytes == that.cacheSizeBytes
                && Float.compare(highDiskPressureThreshold, that.highDiskPressureThreshold) == 0
                && ttl == that.ttl
                && numCacheOnWifi == that.numCacheOnWifi
                && numCacheOnCell == that.numCacheOnCell
                && maxOnDemandLoadsPerZone == that.maxOnDemandLoadsPerZone
                && assetProtectionTimeMS == that.assetProtectionTimeMS;
    }

    @Override
    public int hashCode() {
        int result = (int) (cacheSizeBytes ^ (cacheSizeBytes >>> 32));
        result = 31 * result + Float.floatToIntBits(highDiskPressureThreshold);
        result = 31 * result + (int) (ttl ^ (ttl >>> 32));
        result = 31 * result + numCacheOnWifi;
        result = 31 * result + numCacheOnCell;
        result = 31 * result + maxOnDemandLoadsPerZone;
        result = 31 * result + (int) (assetProtectionTimeMS ^ (assetProtectionTimeMS >>> 32));
        return result;
    }
}
