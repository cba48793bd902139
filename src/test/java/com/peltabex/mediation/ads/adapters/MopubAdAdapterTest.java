/*
 * Shows MoPub interstitial and rewarded units through an AdAdapterCollection and checks the
 * listener events. Orientation, set by Robolectric qualifiers, decides which ad unit id is used:
 * the config ids are key/value pairs, with pp naming a portrait unit and pl a landscape one, as
 * the landscape test's outcomes bear out. The last test feeds interstitial failure codes straight
 * into the adapter and checks the mapped error types.
 */
package com.peltabex.mediation.ads.adapters;

import static com.peltabex.mediation.ads.adapters.RecordingDisplayListener.available;
import static com.peltabex.mediation.ads.adapters.RecordingDisplayListener.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.peltabex.mediation.ads.AdAdapterCollection;
import com.peltabex.mediation.ads.model.AdapterLoadError;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MopubAdAdapterTest {
    /**
     * Replaced by each show() call. landscapeLoadsOnlyTheLandscapeUnit relies on the host left
     * behind by its preceding show().
     */
    private Activity host;

    private List<String> show(AdAdapterConfig config) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AdAdapterCollection adapters = new AdAdapterCollection(host, new AdAdapterConfig[]{config}, null);
        shadowOf(Looper.getMainLooper()).idle();
        RecordingDisplayListener listener = new RecordingDisplayListener();
        available(adapters, config.getId()).display(new AdZone(1, "zone", new int[]{config.getId()}, 0, true), host, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing consumes the ad, so the same collection has none left to offer.
        assertNull(available(adapters, config.getId()));
        return listener.events;
    }

    @Test
    public void portraitInterstitialAndRewardedVideoShow() {
        assertEquals(Arrays.asList("displayed", "completed", "closed"),
                show(config(61, "MopubAdAdapter", false, false, "pp", "unit-p")));
        // A rewarded unit reports skipped after rewarded and before closed.
        List<String> rewarded = show(config(62, "MopubAdAdapter", true, true, "pp", "unit-rp", "pl", "unit-rl"));
        assertEquals(Arrays.asList("displayed", "completed", "rewarded", "skipped", "closed"), rewarded);
        // Another unit's completion reaches only its own adapter
        show(config(66, "MopubAdAdapter", true, true, "pp", "unit-rp2"));
        // rewarded is the same list object, so any event from adapter 66 reaching it would show up
        // here.
        assertEquals(Arrays.asList("displayed", "completed", "rewarded", "skipped", "closed"), rewarded);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLoadsOnlyTheLandscapeUnit() {
        // In landscape, the pl unit is loaded and shown.
        assertEquals(Arrays.asList("displayed", "completed", "closed"),
                show(config(63, "MopubAdAdapter", false, false, "pp", "unit-p2", "pl", "unit-l")));
        // A config with only a portrait unit gives nothing in landscape. host still holds the
        // activity from the show() above.
        AdAdapterCollection portraitOnly = new AdAdapterCollection(host,
                new AdAdapterConfig[]{config(64, "MopubAdAdapter", false, false, "pp", "unit-p3")}, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(available(portraitOnly, 64));
    }

    @Test
    public void loadErrorsMap() {
        final List<AdapterLoadError.Type> errors = new ArrayList<>();
        MopubAdAdapter adapter = new MopubAdAdapter() {
            @Override
            protected void onAdFailedToLoad(AdapterLoadError error) {
                errors.add(error.type);
            }
        };
        AdAdapterConfig config = config(65, "MopubAdAdapter", true, true, "pl", "unit-l2");
        adapter.configure(config, null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.init(host, config.getNetworkParams());
        adapter.loadAd(host, config.getNetworkParams());
        // There are four types for three callbacks. The first, invalid parameters, is recorded
        // before the callbacks, while starting an adapter whose only unit is under pl with no land
        // qualifier. After that, WARMUP maps to no fill, NETWORK_TIMEOUT to timed out and
        // INTERNAL_ERROR to adapter error.
        adapter.onInterstitialFailed(null, MoPubErrorCode.WARMUP);
        adapter.onInterstitialFailed(null, MoPubErrorCode.NETWORK_TIMEOUT);
        adapter.onInterstitialFailed(null, MoPubErrorCode.INTERNAL_ERROR);

        assertEquals(Arrays.asList(AdapterLoadError.Type.PROVIDER_INVALID_PARAMETERS, AdapterLoadError.Type.PROVIDER_NO_FILL,
                AdapterLoadError.Type.PROVIDER_TIMED_OUT, AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR), errors);
    }
}
