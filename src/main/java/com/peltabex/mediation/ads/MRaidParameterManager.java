/*
 * Keeps one SharedAdParameters per network id and zone set, so MRAID content loaded for a zone
 * group is shared by the adapters passed in with it. updateParameters replaces an entry with the
 * same key, stopping its timer and reporting the discard. Only when no such entry exists does it
 * strip the incoming zones from other entries of that network. New parameters are stored only when
 * is_mraid is "1". Consumed content removes the first matching entry and marks its adapters
 * consumed; expiry removes the entry, marks its adapters expired and notifies the listener.
 */
package com.peltabex.mediation.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.AdAdapterParameters;
import com.peltabex.mediation.log.FuseLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class allows MRaid parameters to be shared across units in the same zone
 */
public class MRaidParameterManager implements AdAdapter.AdBodyListener, SharedAdParameters.ExpiryListener {
    public interface Listener {
        void onContentDiscarded(int networkId, @Nullable String serveId, @Nullable Integer campaignId, @Nullable int[] zones);
        void onContentExpired(int networkId, @Nullable String serveId, @Nullable Integer campaignId, long time, long expireTimeMS);
        void onParametersUpdated(int networkId, @Nullable String serveId, @Nullable Integer campaignId, @Nullable int[] zones);
    }

    /**
     * Map key; null zones become an empty array, and equals and hashCode compare arrays by content
     * and order, so {3,5} and {5,3} are different keys.
     */
    private static class IdZonesPair {
        @NonNull public final int[] zones;
        final int networkId;

        IdZonesPair(int networkId, @Nullable int[] zones) {
            this.networkId = networkId;
            this.zones = zones == null ? new int[0] : zones;
        }

        /**
         * A null zone matches only entries with no zones; for zones {3,5}, 5 matches while null
         * and 4 do not.
         */
        boolean containsZone(Integer zone) {
            if(zone == null) {
                return zones.length == 0;
            } else {
                for(int z : zones) {
                    if(z == zone) {
                        return true;
                    }
                }
            }
            return false;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IdZonesPair that = (IdZonesPair) o;

            return networkId == that.networkId && Arrays.equals(zones, that.zones);
        }

        @Override
        public int hashCode() {
            int result = Arrays.hashCode(zones);
            result = 31 * result + networkId;
            return result;
        }
    }
    @Nullable
    private Listener listener;
    @NonNull
    private HashMap<IdZonesPair, SharedAdParameters> sharedAdParamsMap = new HashMap<IdZonesPair, SharedAdParameters>();

    public void setListener(@NonNull Listener listener) {
        this.listener = listener;
    }

    public void updateParameters(AdAdapterParameters parameters, AdAdapter[] adAdapters) {
        // Removal needs an exact key match on network id and identical zone array.
        SharedAdParameters localParams = sharedAdParamsMap.remove(new IdZonesPair(parameters.id, parameters.zoneIds));
        if(localParams != null) {
            localParams.stopTimer();
            if(listener != null) {
                listener.onContentDiscarded(parameters.id, localParams.serveId, localParams.campaignId, localParams.zoneIds);
            }
        }
        // Runs only when no exact entry existed; it looks in every entry of the same network that
        // holds an incoming zone.
        if(localParams == null && parameters.zoneIds != null) {
            for (int zone : parameters.zoneIds) {
                for(IdZonesPair p: sharedAdParamsMap.keySet()) {
                    if(p.networkId == parameters.id && p.containsZone(zone)) {
                        sharedAdParamsMap.get(p).removeZone(zone);
                    }
                }
            }
        }
        // Non-MRAID parameters still clear the old state above, but store nothing.
        if(!"1".equals(parameters.values.get("is_mraid"))) {
            return;
        }
        String serveId = parameters.values.get("serve_id");
        Integer campId = null;
        // A missing or non-numeric campaign_id leaves campId null.
        try { String v = parameters.values.get("campaign_id"); if(v!=null) campId = Integer.parseInt(v); } catch (Exception e) {}
        long expiry = 0;
        String ttlString = parameters.values.get("ttl_s");
        try {
            float ttlFloat = Float.parseFloat(ttlString);
            // For example, ttl_s "2.5" gives 2500 ms; a missing or unparseable value is logged and
            // leaves expiry at 0.
            expiry = (long)(ttlFloat*1000);
            if(expiry > 0) {
                FuseLog.v("SharedAdParameters", parameters.id + " <- content will expire in " + expiry + "ms");
            }
        } catch(Exception e) {
            FuseLog.e("SharedAdParameters", parameters.id + " <- Could not parse ttl value: "+ttlString);
        }
        SharedAdParameters params = new SharedAdParameters(parameters.id,parameters.zoneIds,adAdapters,campId,serveId,expiry,this);
        sharedAdParamsMap.put(new IdZonesPair(parameters.id,parameters.zoneIds),params);
        if(this.listener != null) {
            this.listener.onParametersUpdated(parameters.id, serveId, campId, parameters.zoneIds);
        }
    }

    @Override
    public void onContentConsumed(AdAdapterIdentifier adapterInfo) {
        SharedAdParameters localParams = null;
        Iterator<IdZonesPair> iterator = sharedAdParamsMap.keySet().iterator();
        while(iterator.hasNext()) {
            IdZonesPair k = iterator.next();
            if(k.networkId == adapterInfo.adapterId && k.containsZone(adapterInfo.zoneId)) {
                // The loop breaks right after this removal, so iteration never continues over the
                // changed map, and at most one entry is removed.
                localParams = sharedAdParamsMap.remove(k);
                break;
            }
        }
        if(localParams != null) {
            localParams.stopTimer();

            for (AdAdapter p : localParams.adAdapters) {
                p.setIsConsumed(true);
            }
        }
    }

    @Override
    public void onContentExpired(int networkId, int[] zoneIds, long originalExpireTimeMS) {
        // If the entry was already replaced or consumed, nothing matches and the expiry is ignored
        // without notifying the listener.
        SharedAdParameters localParams = sharedAdParamsMap.remove(new IdZonesPair(networkId,zoneIds));
        if(localParams != null) {
            for (AdAdapter p : localParams.adAdapters) {
                p.setContentExpired();
            }
            if(listener != null) {
                listener.onContentExpired(networkId, localParams.serveId, localParams.campaignId, System.currentTimeMillis(), originalExpireTimeMS);
            }
        }
    }
}
