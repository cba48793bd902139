/*
 * Builds one adapter config and one zone from string maps, then hands the config to an
 * AdAdapterCollection, which creates that adapter and starts it loading, and builds an
 * AdDisplayHandler from the collection, the pre-roll and post-roll factories and the session
 * start. showAd asks the handler to show an ad in the zone, and the handler answers through the
 * Listener methods below, which print what they get. onCreate has to run before showAd, since it
 * sets both fields showAd uses.
 */
package com.peltabex.mediation.example;

import android.app.Activity;
import android.os.Bundle;

import com.peltabex.mediation.ads.AdAdapterCollection;
import com.peltabex.mediation.ads.AdDisplayHandler;
import com.peltabex.mediation.ads.AdDisplayOutcome;
import com.peltabex.mediation.ads.AdDisplayRequest;
import com.peltabex.mediation.ads.PostRollFactory;
import com.peltabex.mediation.ads.PrerollFactory;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Reward;
import com.peltabex.mediation.util.TimestampProvider;

import java.util.HashMap;

/**
 * The host app's part: the adapter configs and the zone come as the server sends them, the SDK's
 * own classes load and show the ad, and the outcome is printed.
 */
public class HostActivity extends Activity implements AdDisplayHandler.Listener {
    /**
     * Taken once, when the activity object is created, and returned by the lambda handed to the
     * handler, so every call sees the same session start.
     */
    private final long mSessionStart = System.currentTimeMillis();
    private AdDisplayHandler mAdDisplayHandler;
    private AdZone mZone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first map holds the adapter settings and the second the network parameters;
        // AdAdapterCollection finds the adapter class by its name inside the adapters package,
        // where AppLovinAdAdapter is, and skips configs that are not enabled.
        AdAdapterConfig appLovin = AdAdapterConfig.createFromValues(
                values("id", "1", "class", "AppLovinAdAdapter", "enabled", "true", "video", "true", "rewarded", "true"),
                values("applovin_sdk_key", "example-sdk-key", "applovin_zone_id", "example-zone"));
        mZone = AdZone.createFromValues(values("id", "10", "name", "Coins", "w", "1", "freq", "1", "enabled", "true"));
        // The pre-roll and post-roll factories take their messages from the zone's reward, so
        // without one both dialogs would show no message.
        mZone.rewardedObject = new Reward(mZone.id, "Watch a video for 5 coins?", "You earned 5 coins!");

        // No AdBodyListener is given, and NetworkWrapper checks for null, so shown content is
        // marked consumed for no other adapter; the collection inits the adapter and starts its
        // load right here.
        AdAdapterCollection adapters = new AdAdapterCollection(this, new AdAdapterConfig[]{appLovin}, null);
        mAdDisplayHandler = new AdDisplayHandler(this, adapters,
                new AdDisplayRequest.Factory(new PrerollFactory(), new PostRollFactory()),
                new TimestampProvider(), () -> mSessionStart);
        // Without a listener the finished outcome of showAd would reach none of the printing
        // methods below.
        mAdDisplayHandler.setListener(this);
    }

    /**
     * Shows an ad in the zone, as a game does when the player asks for coins.
     */
    public void showAd() {
        mAdDisplayHandler.displayAd(mZone, null);
    }

    @Override
    public void onAdDisplayFinished(AdZone returningZone, AdDisplayOutcome outcome) {
        System.out.println("Outcome for zone '" + returningZone.name + "' from adapter " + outcome.getAdapterId()
                + ": displayed=" + outcome.didShowAd() + ", completed=" + outcome.didCompleteAd()
                + ", reward earned=" + outcome.didEarnReward() + ", video=" + outcome.wasVideoAd()
                + ", error=" + outcome.getError());
        System.out.println("Events: " + outcome.events);
    }

    @Override
    public void reportUrlToOpen(String adUrl) {
        System.out.println("Ad asked to open " + adUrl);
    }

    /**
     * The appearance of the ad is not printed; only the finished outcome is.
     */
    @Override
    public void onAdDidDisplay(int adType, int orientation) {
    }

    /**
     * Reads the arguments as key, value pairs: ("id", "10", "w", "1") gives {id=10, w=1}; a
     * repeated key keeps its last value, and an odd count throws on the last key's missing value.
     */
    private static HashMap<String, String> values(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
