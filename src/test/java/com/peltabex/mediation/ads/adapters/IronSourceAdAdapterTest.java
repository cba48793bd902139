/*
 * Runs the IronSource adapter against the IronSource SDK classes on the test classpath. It shows
 * rewarded video and interstitial slots through an AdAdapterCollection, and maps interstitial load
 * failure codes to AdapterLoadError types. Static flags on IronSourceAdAdapter are cleared in
 * setUp so each test binds its own adapter.
 */
package com.peltabex.mediation.ads.adapters;

import static com.peltabex.mediation.ads.adapters.RecordingDisplayListener.available;
import static com.peltabex.mediation.ads.adapters.RecordingDisplayListener.config;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.peltabex.mediation.ads.AdAdapterCollection;
import com.peltabex.mediation.ads.model.AdapterLoadError;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IronSourceAdAdapterTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** Only the first adapter of a kind in a process becomes the SDK listener: each test starts a new process's state. */
    @Before
    public void setUp() throws Exception {
        // Writes false into the static fields by name. If either field in IronSourceAdAdapter is
        // renamed, getDeclaredField throws and every test fails in setup.
        for (String name : new String[]{"initialized", "rewardedInitialized"}) {
            Field field = IronSourceAdAdapter.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    /**
     * Builds a one-adapter collection whose rewarded and video flags both follow rewarded. It
     * shows that adapter in a single-adapter zone and returns the events once the looper is idled.
     */
    private List<String> showOnly(boolean rewarded, int id) {
        AdAdapterCollection adapters = new AdAdapterCollection(host, new AdAdapterConfig[]{config(id, "IronSourceAdAdapter",
                rewarded, rewarded, "supersonic_app_key", "k", "supersonic_placement_name", "p")}, null);
        // Lets the adapter finish loading before the collection is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        RecordingDisplayListener listener = new RecordingDisplayListener();
        available(adapters, id).display(new AdZone(1, "zone", new int[]{id}, 0, true), host, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return listener.events;
    }

    @Test
    public void rewardedVideoAndInterstitialShow() {
        // A rewarded video adds rewarded between completed and closed; an interstitial has no
        // reward event.
        assertEquals(Arrays.asList("displayed", "completed", "rewarded", "closed"), showOnly(true, 51));
        assertEquals(Arrays.asList("displayed", "completed", "closed"), showOnly(false, 52));
    }

    @Test
    public void interstitialLoadErrorsMapByCodeGroup() {
        final List<AdapterLoadError.Type> errors = new ArrayList<>();
        IronSourceAdAdapter adapter = new IronSourceAdAdapter() {
            @Override
            protected void onAdFailedToLoad(AdapterLoadError error) {
                errors.add(error.type);
            }
        };
        AdAdapterConfig config = config(53, "IronSourceAdAdapter", false, false, "supersonic_app_key", "k");
        adapter.configure(config, null);
        adapter.init(host, config.getNetworkParams());
        adapter.loadAd(host, config.getNetworkParams());
        // Trace: 524 maps to adapter error, 510 to no fill, 506 to adapter error and 600 to
        // invalid parameters.
        for (int code : new int[]{524, 510, 506, 600}) {
            adapter.onInterstitialAdLoadFailed(new IronSourceError(code, "e"));
        }
        // Idles so that any error the adapter posts to the main looper is recorded before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR, AdapterLoadError.Type.PROVIDER_NO_FILL,
                AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR, AdapterLoadError.Type.PROVIDER_INVALID_PARAMETERS), errors);
    }
}
