/*
 * Checks the AppLovin adapter against the AppLovin SDK classes on the test classpath, whose static
 * AppLovinAdService.videoAds flag decides whether a load returns a video ad. One test shows a
 * rewarded ad through the full collection and an ALActivity built from the intent the adapter
 * starts. The other tests start bare adapters through start() and compare their isAdAvailable
 * results and recorded load error types.
 */
package com.peltabex.mediation.ads.adapters;

import static com.peltabex.mediation.ads.adapters.RecordingDisplayListener.available;
import static com.peltabex.mediation.ads.adapters.RecordingDisplayListener.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.sdk.AppLovinAdService;
import com.peltabex.mediation.ads.AdAdapterCollection;
import com.peltabex.mediation.ads.model.AdapterLoadError;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdAdapterTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled only by the overridden onAdFailedToLoad of adapters made by start(), in call order.
     */
    private final List<AdapterLoadError.Type> errors = new ArrayList<>();

    @After
    public void tearDown() {
        // The flag is static, so it is reset after every test; otherwise a test that set it would
        // change how later tests' loads come back.
        AppLovinAdService.videoAds = false;
    }

    /** An adapter made and started as AdAdapterCollection does, keeping its load errors. */
    private AppLovinAdAdapter start(AdAdapterConfig config) {
        // Overriding onAdFailedToLoad captures each error's type without a real listener.
        AppLovinAdAdapter adapter = new AppLovinAdAdapter() {
            @Override
            protected void onAdFailedToLoad(AdapterLoadError error) {
                errors.add(error.type);
            }
        };
        adapter.configure(config, null);
        adapter.init(host, config.getNetworkParams());
        adapter.loadAd(host, config.getNetworkParams());
        // Runs callbacks the load posted to the main looper, so availability is settled by the
        // time this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    @Test
    public void rewardedAdShowsThroughALActivity() {
        AdAdapterCollection adapters = new AdAdapterCollection(host,
                new AdAdapterConfig[]{config(41, "AppLovinAdAdapter", true, true, "applovin_sdk_key", "k")}, null);
        shadowOf(Looper.getMainLooper()).idle();
        AppLovinAdAdapter adapter = (AppLovinAdAdapter) available(adapters, 41);
        RecordingDisplayListener listener = new RecordingDisplayListener();

        // display starts an activity instead of drawing in host. The next line builds that
        // activity from the started intent, and building it plus idling the looper produces the
        // events checked below.
        adapter.display(new AdZone(1, "zone", new int[]{41}, 0, true), host, listener);
        ALActivity shown = Robolectric.buildActivity(ALActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Two clicks yield a single clicked event, which comes after closed in the list.
        adapter.adClicked(null);
        adapter.adClicked(null);

        assertEquals(Arrays.asList("displayed", "completed", "rewarded", "closed", "clicked"), listener.events);
        assertTrue(shown.isFinishing());
        // After the show, the collection no longer offers adapter 41.
        assertNull(available(adapters, 41));
    }

    @Test
    public void videoSlotTakesVideoAndRefusesStaticAds() {
        AppLovinAdService.videoAds = true;
        // Slot and ad kind must match: a video slot with videoAds true loads, a non-video slot
        // given a video ad does not, and a video slot with videoAds false does not. The two
        // failures each record PROVIDER_ADAPTER_ERROR.
        assertTrue(start(config(42, "AppLovinAdAdapter", false, true, "applovin_sdk_key", "k")).isAdAvailable());
        assertFalse(start(config(43, "AppLovinAdAdapter", false, false, "applovin_sdk_key", "k")).isAdAvailable());
        AppLovinAdService.videoAds = false;
        assertFalse(start(config(44, "AppLovinAdAdapter", false, true, "applovin_sdk_key", "k")).isAdAvailable());
        assertEquals(Arrays.asList(AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR,
                AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR), errors);
    }

    @Test
    public void failedLoadsMapAndDropTheCachedAd() {
        AppLovinAdAdapter adapter = start(config(45, "AppLovinAdAdapter", false, false, "applovin_sdk_key", "k"));
        assertTrue(adapter.isAdAvailable());

        // The codes map in turn to no fill, timed out and undefined, and a failure also drops the
        // ad the first load cached.
        adapter.failedToReceiveAd(204);
        adapter.failedToReceiveAd(-500);
        adapter.failedToReceiveAd(-1);

        assertFalse(adapter.isAdAvailable());
        assertEquals(Arrays.asList(AdapterLoadError.Type.PROVIDER_NO_FILL, AdapterLoadError.Type.PROVIDER_TIMED_OUT,
                AdapterLoadError.Type.PROVIDER_UNDEFINED), errors);
    }

    @Test
    public void missingSdkKeyFailsTheLoad() {
        // No ids are passed, so the config has no applovin_sdk_key and the load fails with an
        // adapter error.
        AppLovinAdAdapter adapter = start(config(46, "AppLovinAdAdapter", false, false));
        assertFalse(adapter.isAdAvailable());
        assertEquals(Arrays.asList(AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR), errors);
    }
}
