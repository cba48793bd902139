/*
 * Drives whole ad displays under Robolectric. Each test builds an adapter collection and wraps it
 * in an AdDisplayHandler whose clock reads the mutable now array and whose session source returns
 * 5. It then calls displayAd and steps by hand through the activities and dialogs that get
 * started. The listener stores the last outcome and reported URL in fields, and the assertions
 * read those fields. Started activities are taken in order from the host's or container's shadow
 * queue, so the helpers must be called in the order the code starts them.
 */
package com.peltabex.mediation.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.peltabex.mediation.ads.adapters.ALActivity;
import com.peltabex.mediation.common.R;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Reward;
import com.peltabex.mediation.util.TimestampProvider;
import com.peltabex.mediation.vast.activity.InAppBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Ad displays run through the handler, the real adapter collection with the AppLovin adapter on its
 * stand-in, the container activity and the pre-roll and post-roll dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayHandlerTest {
    private Activity host;
    /**
     * This is a one-element array so the anonymous TimestampProvider reads whatever value a test
     * sets mid-test. It starts at 1000, the start time the rewarded test expects.
     */
    private final long[] now = {1000};
    /**
     * Stays null until the handler reports a finished display; tests assert null to show a display
     * is still running.
     */
    private AdDisplayOutcome outcome;
    private String reportedUrl;

    @Before
    public void setUp() {
        // A real, set-up activity is needed because displays start activities from it, and its
        // shadow records them.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** An enabled AppLovin adapter config; rewarded ones serve video. */
    static AdAdapterConfig config(int id, boolean rewarded) {
        HashMap<String, String> values = new HashMap<>();
        values.put("id", Integer.toString(id));
        values.put("class", "AppLovinAdAdapter");
        values.put("enabled", "1");
        // Rewarded and video are set together, which is why the rewarded test can assert
        // wasVideoAd.
        values.put("rewarded", rewarded ? "1" : "0");
        values.put("video", rewarded ? "1" : "0");
        HashMap<String, String> ids = new HashMap<>();
        ids.put("applovin_sdk_key", "key");
        return AdAdapterConfig.createFromValues(values, ids);
    }

    static void idle() {
        // Runs every task queued on the main looper, so adapter loads and posted dialog callbacks
        // take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the ALActivity the adapter started from the host, and plays the ad to its end. */
    static void playAppLovin(Activity host) {
        // Taking the next started activity consumes it, so a later getNextStartedActivity on the
        // host sees the one after.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ALActivity.class.getName(), intent.getComponent().getClassName());
        // Setting up ALActivity drives its lifecycle, and the idle that follows lets the ad play
        // to its end and report back.
        Robolectric.buildActivity(ALActivity.class, intent).setup();
        idle();
    }

    static ContainerActivity openContainer(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private AdAdapterCollection loaded(boolean rewarded) {
        // The collection starts loading its adapter on creation, and the idle lets that load
        // finish so displays find the zone loaded.
        AdAdapterCollection collection = new AdAdapterCollection(host, new AdAdapterConfig[]{config(7, rewarded)}, null);
        idle();
        return collection;
    }

    AdDisplayHandler handler(AdAdapterCollection collection) {
        // The clock returns now[0] and the session source returns 5; the rewarded test reads these
        // back as start time 1000 and session start time 5.
        AdDisplayHandler handler = new AdDisplayHandler(host, collection,
                new AdDisplayRequest.Factory(new PrerollFactory(), new PostRollFactory()),
                new TimestampProvider() {
                    @Override
                    public long get() {
                        return now[0];
                    }
                }, () -> 5L);
        // The listener only records what it is given; onAdDidDisplay is ignored.
        handler.setListener(new AdDisplayHandler.Listener() {
            @Override
            public void onAdDisplayFinished(AdZone returningZone, AdDisplayOutcome o) {
                outcome = o;
            }

            @Override
            public void reportUrlToOpen(String adUrl) {
                reportedUrl = adUrl;
            }

            @Override
            public void onAdDidDisplay(int adType, int orientation) {
            }
        });
        return handler;
    }

    private static AdZone rewardedZone() {
        // The waterfall lists ids 9 then 7, but only config 7 exists in the collection, and the
        // outcome names adapter 7.
        AdZone zone = new AdZone(3, "Bonus", new int[]{9, 7}, 1, true);
        // The two texts are the messages that answer() expects to see on the pre-roll and
        // post-roll dialogs.
        zone.rewardedObject = new Reward(3, "Watch for 5 coins?", "You earned 5 coins");
        return zone;
    }

    /** Clicks the button of the latest dialog that carries the text, after checking its message. */
    private static void answer(String message, String buttonText) {
        // Only the most recent dialog is checked, so answer must be called once each dialog is up
        // and before the next appears.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Both the positive and negative buttons are tried, so callers pick a button by its text
        // rather than its role.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && buttonText.equals(button.getText().toString())) {
                button.performClick();
                idle();
                return;
            }
        }
        // Failing when no button carries the text keeps a renamed button from letting the test
        // pass.
        throw new AssertionError("no button " + buttonText);
    }

    private static ArrayList<String> names(AdDisplayOutcome outcome) {
        ArrayList<String> names = new ArrayList<>();
        for (AdDisplayOutcome.Event event : outcome.events) {
            names.add(event.event);
        }
        return names;
    }

    @Test
    public void rewardedAdRunsPrerollAdapterAndPostroll() {
        handler(loaded(true)).displayAd(rewardedZone(), null);
        // The container opens first and shows the pre-roll. The adapter's activity starts only
        // after the pre-roll is accepted, which is why playAppLovin follows answer.
        ContainerActivity container = openContainer(host);
        answer("Watch for 5 coins?", "Yes please!");
        playAppLovin(host);
        // The display is not finished while the post-roll is still open, so no outcome has been
        // reported yet.
        assertNull(outcome);
        answer("You earned 5 coins", "Continue");

        // The post-roll comes only after ad_closed, and reward_earned follows ad_completed.
        assertEquals(Arrays.asList("started", "container_started", "preroll_shown", "preroll_accepted",
                "adapter_display_requested", "ad_displayed", "ad_completed", "reward_earned", "ad_closed",
                "postroll_shown", "postroll_closed"), names(outcome));
        assertTrue(outcome.didShowAd());
        assertTrue(outcome.didCompleteAd());
        assertTrue(outcome.didEarnReward());
        assertFalse(outcome.didClickAd());
        assertNull(outcome.getError());
        assertTrue(outcome.wasVideoAd());
        assertEquals(new AdAdapterIdentifier(7, 3), outcome.getAdapterId());
        assertEquals(1000, outcome.getStartTime());
        assertEquals(5, outcome.getSessionStartTime());
        assertTrue(container.isFinishing());
    }

    @Test
    public void rejectedPrerollShowsNoAdAndEarnsNoReward() {
        HashMap<String, String> options = new HashMap<>();
        options.put("FuseRewardedOptionKey_PreRollNoButtonText", "Not now");
        // This option changes the pre-roll's negative button text to "Not now", the text answer
        // then clicks.
        handler(loaded(true)).displayAd(rewardedZone(), options);
        ContainerActivity container = openContainer(host);
        answer("Watch for 5 coins?", "Not now");

        // The rejection is recorded exactly once.
        assertEquals(1, outcome.getEventCount("preroll_rejected"));
        assertFalse(outcome.didShowAd());
        assertFalse(outcome.didEarnReward());
        // No adapter activity was started, so the ad never ran.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(container.isFinishing());
    }

    @Test
    public void disabledCappedAndUnloadedZonesFailToDisplay() {
        // The adapter's load has not come back yet: nothing is loaded.
        AdDisplayHandler handler = handler(new AdAdapterCollection(host, new AdAdapterConfig[]{config(7, false)}, null));
        // A zone built with false as its last flag is reported as ZoneDisabled.
        handler.displayAd(new AdZone(1, "off", new int[]{7}, 1, false), null);
        assertEquals(AdDisplayError.ZoneDisabled, outcome.getError());

        // With 2 as the fourth argument, every second display is refused. The first attempt counts
        // toward the cap even though it fails as ZoneNotLoaded, so the second attempt is
        // FrequencyCapped.
        AdZone everySecond = new AdZone(2, "capped", new int[]{7}, 2, true);
        handler.displayAd(everySecond, null);
        assertEquals(AdDisplayError.ZoneNotLoaded, outcome.getError());
        handler.displayAd(everySecond, null);
        assertEquals(AdDisplayError.FrequencyCapped, outcome.getError());
        assertFalse(outcome.didShowAd());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void liveDisplayIsRefusedAndAStaleOneAborted() {
        AdDisplayHandler handler = handler(loaded(false));
        AdZone zone = new AdZone(4, "inter", new int[]{7}, 1, true);
        handler.displayAd(zone, null);
        // The first display starts an activity and stays live, because nothing here lets it
        // finish.
        assertNotNull(shadowOf(host).getNextStartedActivity());

        // At 60999 the live display began 59999 ms earlier, so the new request is refused and no
        // outcome is reported.
        now[0] = 60999;
        handler.displayAd(zone, null);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(outcome);

        // At 61000, a full 60000 ms after the start, the old display is aborted with an outcome,
        // and the new display starts.
        now[0] = 61000;
        handler.displayAd(zone, null);
        assertTrue(outcome.didAbortAd());
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void clickthroughOpensInAppBrowser() {
        HashMap<String, String> options = new HashMap<>();
        // With this option true, openClickthrough sends the URL to InAppBrowserActivity rather
        // than to an outside view intent.
        options.put("FuseSDKOption_ShowClickthroughInApp", "true");
        handler(loaded(false)).displayAd(new AdZone(4, "inter", new int[]{7}, 1, true), options);
        ContainerActivity container = openContainer(host);

        // activeAdDisplayRequest is a static field holding the running request, which is how the
        // test reaches it.
        assertTrue(AdDisplayRequest.activeAdDisplayRequest.openClickthrough(Uri.parse("http://127.0.0.1/offer")));
        // The browser is started from the container, not from the host.
        Intent intent = shadowOf(container).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        WebView webView = (WebView) browser.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/offer", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void clickthroughOpensOnlyThroughADefaultViewHandler() throws Exception {
        handler(loaded(false)).displayAd(new AdZone(4, "inter", new int[]{7}, 1, true), null);
        ContainerActivity container = openContainer(host);
        // Draining the adapter's start here leaves later checks to look only at the container's
        // queue.
        shadowOf(host).getNextStartedActivity(); // the adapter's ALActivity
        ShadowPackageManager packages = shadowOf(host.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // This registers a browser whose http ACTION_VIEW filter has BROWSABLE but not
        // CATEGORY_DEFAULT.
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        packages.addIntentFilterForActivity(browser, filter);
        Uri uri = Uri.parse("http://127.0.0.1/offer");

        // While the only matching filter lacks the default category, openClickthrough returns
        // false and starts nothing.
        assertFalse(AdDisplayRequest.activeAdDisplayRequest.openClickthrough(uri));
        assertNull(shadowOf(container).getNextStartedActivity());

        // After CATEGORY_DEFAULT is added and the filter registered again, the open succeeds and a
        // view intent carrying the URI is started from the container.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(browser, filter);
        assertTrue(AdDisplayRequest.activeAdDisplayRequest.openClickthrough(uri));
        Intent view = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
    }

    @Test
    public void mraidUrlGoesToListenerOrContainer() {
        AdDisplayHandler handler = handler(loaded(false));
        AdZone zone = new AdZone(4, "inter", new int[]{7}, 1, true);
        HashMap<String, String> options = new HashMap<>();
        // The value TRUE in capitals still turns on URL handling by the listener.
        options.put("FuseSDKOption_HandleAdURLs", "TRUE");
        handler.displayAd(zone, options);
        ContainerActivity container = openContainer(host);
        shadowOf(host).getNextStartedActivity(); // the adapter's ALActivity
        // With the option on, the URL goes only to reportUrlToOpen, and the container starts
        // nothing.
        AdDisplayRequest.activeAdDisplayRequest.onOpenMRaidUrl("http://127.0.0.1/a");
        assertEquals("http://127.0.0.1/a", reportedUrl);
        assertNull(shadowOf(container).getNextStartedActivity());
        // Aborting ends the live display so the next displayAd is not refused as still running.
        AdDisplayRequest.activeAdDisplayRequest.abort();

        // Without options, the container opens the URL itself as a view intent. reportedUrl keeps
        // its earlier value, which shows the listener was not called.
        handler.displayAd(zone, null);
        container = openContainer(host);
        shadowOf(host).getNextStartedActivity();
        AdDisplayRequest.activeAdDisplayRequest.onOpenMRaidUrl("http://127.0.0.1/b");
        Intent view = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/b", view.getDataString());
        assertEquals("http://127.0.0.1/a", reportedUrl);
    }
}
