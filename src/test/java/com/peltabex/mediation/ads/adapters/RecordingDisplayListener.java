/*
 * Test helper shared by the adapter tests. It records display callbacks as short words in arrival
 * order, builds enabled AdAdapterConfig values from a flat list of id key/value pairs, and asks a
 * collection for the adapter it would offer a single-adapter zone.
 */
package com.peltabex.mediation.ads.adapters;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.peltabex.mediation.ads.AdAdapter;
import com.peltabex.mediation.ads.AdDisplayError;
import com.peltabex.mediation.ads.AdAdapterCollection;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Records, in order, the display events an adapter hands on; plus the adapter tests' shared set-up. */
class RecordingDisplayListener implements AdAdapter.DisplayListener {
    /**
     * Tests compare this list as a whole. Each recorded callback adds exactly one word; the VAST,
     * offer and URL callbacks add none.
     */
    final List<String> events = new ArrayList<>();

    /** An enabled config of the adapter class, with the network's ids. */
    static AdAdapterConfig config(int id, String className, boolean rewarded, boolean video, String... ids) {
        HashMap<String, String> values = new HashMap<>();
        values.put("id", Integer.toString(id));
        values.put("class", className);
        values.put("enabled", "1");
        values.put("rewarded", rewarded ? "1" : "0");
        values.put("video", video ? "1" : "0");
        // ids is read as key, value, key, value. An odd count throws at ids[i + 1], and no ids
        // gives an empty map, which the missing SDK key test relies on.
        HashMap<String, String> idsMap = new HashMap<>();
        for (int i = 0; i < ids.length; i += 2) idsMap.put(ids[i], ids[i + 1]);
        return AdAdapterConfig.createFromValues(values, idsMap);
    }

    /** The adapter the program offers for a one-adapter zone, or null when none has an ad. */
    static AdAdapter available(AdAdapterCollection adapters, int id) {
        // The zone names only this id, so null means this adapter has no ad, not that another
        // adapter won.
        return adapters.getTopAvailableAdapterForZone(new AdZone(1, "zone", new int[]{id}, 0, true));
    }

    public void onAdDisplayed(AdAdapter a) { events.add("displayed"); }
    public void onAdFailedToDisplay(AdAdapter a, AdDisplayError e) { events.add("failed"); }
    public void onAdSkipped(AdAdapter a) { events.add("skipped"); }
    public void onAdClicked(AdAdapter a) { events.add("clicked"); }
    public void onAdCompleted(AdAdapter a) { events.add("completed"); }
    public void onRewardedVideoCompleted(AdAdapter a) { events.add("rewarded"); }
    public void onAdClosed(AdAdapter a) { events.add("closed"); }
    public void onVastError(AdAdapter a, int i) {}
    public void onVastReplay(AdAdapter a) {}
    public void onVastSkip(AdAdapter a) {}
    public void onVastProgress(AdAdapter a, int i) {}
    public void onOfferDisplayed(Offer offer) {}
    public void onOfferAccepted() {}
    public void onOfferRejected() {}
    /**
     * Declines every clickthrough.
     */
    public boolean openClickthrough(@NonNull Uri uri) { return false; }
    public void onOpenMRaidUrl(@NonNull String url) {}
    public void sendRequestToBeacon(@NonNull String url) {}
}
