/*
 * Drives MRaidParameterManager through an AdAdapterCollection of two loaded adapters, ids 7 and 8,
 * on Robolectric's paused main looper. Each test feeds parameter entries through updateParameters
 * and then checks two things: which adapter the collection still offers for a zone, and the
 * ordered listener events the manager reports into heard. Time-based behaviour is checked by
 * advancing the main looper's clock with idleFor, so expiry happens without real waiting.
 */
package com.peltabex.mediation.ads;

import static com.peltabex.mediation.ads.AdDisplayHandlerTest.config;
import static com.peltabex.mediation.ads.AdDisplayHandlerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdAdapterParameters;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.util.TimestampProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Shared MRAID parameters over adapters of the real adapter collection, which tells the manager when
 * an adapter's content is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MRaidParameterManagerTest {
    /**
     * The same manager is handed to the collection in setUp, so the collection and the listener
     * work on one shared set of entries.
     */
    private final MRaidParameterManager manager = new MRaidParameterManager();
    /**
     * Each listener call appends one line here. Discarded lines carry no campaign id and expired
     * lines carry no zones, so the assertions compare these exact formats.
     */
    private final ArrayList<String> heard = new ArrayList<>();
    private Activity host;
    private AdAdapterCollection collection;

    @Before
    public void setUp() {
        manager.setListener(new MRaidParameterManager.Listener() {
            @Override
            public void onContentDiscarded(int networkId, String serveId, Integer campaignId, int[] zones) {
                heard.add("discarded " + networkId + " " + serveId + " " + Arrays.toString(zones));
            }

            @Override
            public void onContentExpired(int networkId, String serveId, Integer campaignId, long time, long expireTimeMS) {
                heard.add("expired " + networkId + " " + serveId + " " + campaignId);
            }

            @Override
            public void onParametersUpdated(int networkId, String serveId, Integer campaignId, int[] zones) {
                heard.add("updated " + networkId + " " + serveId + " " + campaignId + " " + Arrays.toString(zones));
            }
        });
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The collection gets the manager so that showing an adapter's content can be reported
        // back to it. config(id, false) comes from AdDisplayHandlerTest.
        collection = new AdAdapterCollection(host, new AdAdapterConfig[]{config(7, false), config(8, false)}, manager);
        // Lets both adapters finish loading before any test asks the collection for them.
        idle();
    }

    /**
     * Builds one entry's parameters. ttl_s is read in seconds: "1.5" gives the 1500 ms expiry
     * traced in the first test. The campaign id is fixed at 42, which is why every updated and
     * expired line ends in 42.
     */
    private static AdAdapterParameters params(int id, String zones, String mraid, String serveId, String ttl) {
        HashMap<String, String> values = new HashMap<>();
        values.put("id", Integer.toString(id));
        values.put("zones", zones);
        values.put("is_mraid", mraid);
        values.put("serve_id", serveId);
        values.put("campaign_id", "42");
        values.put("ttl_s", ttl);
        return AdAdapterParameters.createFromValues(values, new HashMap<String, String>(), new HashMap<String, String>());
    }

    /**
     * A zone served only by the given adapter id, so a lookup has exactly one candidate.
     */
    private static AdZone zone(int id, int adapterId) {
        return new AdZone(id, "zone" + id, new int[]{adapterId}, 1, true);
    }

    /**
     * Advances the paused main looper's clock and runs whatever falls due, which is how the tests
     * move past a ttl without sleeping.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void expiredContentIsNoLongerOffered() {
        AdAdapter adapter = collection.getTopAvailableAdapterForZone(zone(3, 7));
        assertNotNull(adapter);
        // Attaches an MRAID entry for zone 3 to the loaded adapter; the update is reported at
        // once.
        manager.updateParameters(params(7, "3", "1", "s1", "1.5"), new AdAdapter[]{adapter});
        assertEquals(Arrays.asList("updated 7 s1 42 [3]"), heard);

        // Trace: a ttl of 1.5 s is 1500 ms, so at 1499 ms the adapter is still offered, and one
        // more millisecond withdraws it.
        idleFor(1499);
        assertSame(adapter, collection.getTopAvailableAdapterForZone(zone(3, 7)));
        idleFor(1);
        assertNull(collection.getTopAvailableAdapterForZone(zone(3, 7)));
        // By the end the expiry has been heard exactly once, after the update.
        idleFor(5000);
        assertEquals(Arrays.asList("updated 7 s1 42 [3]", "expired 7 s1 42"), heard);
    }

    @Test
    public void shownContentMarksTheEntrysAdaptersConsumed() {
        AdAdapter shown = collection.getTopAvailableAdapterForZone(zone(3, 7));
        AdAdapter sharing = collection.getTopAvailableAdapterForZone(zone(5, 8));
        // One entry is shared by adapter 7 (zone 3) and adapter 8 (zone 5).
        manager.updateParameters(params(7, "3", "1", "s1", "1.5"), new AdAdapter[]{shown, sharing});

        // Shows zone 3 through the real display path. openContainer and playAppLovin, from
        // AdDisplayHandlerTest, step the shown ad through its playback.
        AdDisplayHandler handler = new AdDisplayHandler(host, collection,
                new AdDisplayRequest.Factory(new PrerollFactory(), new PostRollFactory()), new TimestampProvider(), () -> 0L);
        handler.displayAd(zone(3, 7), null);
        AdDisplayHandlerTest.openContainer(host);
        AdDisplayHandlerTest.playAppLovin(host);

        // Adapter 8 still holds its ad, but the content it shared was consumed.
        assertNull(collection.getTopAvailableAdapterForZone(zone(5, 8)));
        // Well past the 1.5 s ttl, no expiry or discard is reported: content that was shown leaves
        // only its update line.
        idleFor(5000);
        assertEquals(Arrays.asList("updated 7 s1 42 [3]"), heard);
    }

    @Test
    public void newParametersReplaceOrClearOlderEntries() {
        AdAdapter[] none = new AdAdapter[0];
        // These entries are attached to no adapter, so only the listener events are checked.
        manager.updateParameters(params(5, "1,2", "1", "a", "0"), none);
        // Zone 2 moves to the new entry and leaves entry a.
        manager.updateParameters(params(5, "2,3", "1", "b", "0"), none);
        manager.updateParameters(params(5, "1,2", "1", "c", "0"), none);
        // Not MRAID: entry b is cleared and nothing takes its place.
        manager.updateParameters(params(5, "2,3", "0", "d", "0"), none);
        // Another network's entry for the same zones is left alone.
        manager.updateParameters(params(6, "1,2", "1", "e", "0"), none);

        // Trace of heard: b's update is followed by a discard of a listing [1]. c brings only its
        // update. d, which is not MRAID, brings no update but a discard of b listing [2, 3]. e, on
        // network 6, brings only its update.
        assertEquals(Arrays.asList("updated 5 a 42 [1, 2]", "updated 5 b 42 [2, 3]", "discarded 5 a [1]",
                "updated 5 c 42 [1, 2]", "discarded 5 b [2, 3]", "updated 6 e 42 [1, 2]"), heard);
    }
}
