/*
 * Collects the pieces of a parsed server reply through chained calls that each return this same
 * builder, then createResponse assembles them into one Response. List fields gather entries in
 * call order. Map fields are created only on their first add, so they stay null when nothing was
 * added. Scalar fields keep their defaults (null, or -1 for server time) unless set.
 * createResponse has to run after all zones, rewards and offers are added, because that is when it
 * attaches each reward and offer to its zone by matching ids.
 */
package com.peltabex.mediation.api;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.ads.AdAdapterIdentifier;
import com.peltabex.mediation.caching.VastCacheConfig;
import com.peltabex.mediation.data.APIVersion;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdAdapterParameters;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Message;
import com.peltabex.mediation.data.Offer;
import com.peltabex.mediation.data.Reward;
import com.peltabex.mediation.data.VerifiedPurchase;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.login.Account;

import java.util.ArrayList;
import java.util.HashMap;

public class ResponseBuilder {

    private static final String TAG = ResponseBuilder.class.getSimpleName();
    private String sessionID = null;
    private String welcomeMessage = null;
    private APIVersion latestVersion = null;
    /**
     * -1 marks that no server time was set, and createResponse passes it on unchanged.
     */
    private long serverTime = -1;
    private ArrayList<Message> messages = new ArrayList<Message>();
    /**
     * Stays null until setGameConfig runs; the caller's map is kept by reference, so later changes
     * to it show through.
     */
    @Nullable
    private HashMap<String, String> gameConfig = null;
    private Account userAccount = null;
    private ArrayList<AdZone> adZones = new ArrayList<AdZone>();
    private ArrayList<AdAdapterConfig> adAdapterConfigs = new ArrayList<AdAdapterConfig>();
    private ArrayList<AdAdapterParameters> adAdapterParameters = new ArrayList<AdAdapterParameters>();
    private ArrayList<Offer> offers = new ArrayList<Offer>();
    private ArrayList<Reward> rewards = new ArrayList<Reward>();
    @Nullable
    private HashMap<String, String> dnsEntries = null;
    @Nullable
    private HashMap<ActionType, FuseError> errors = null;
    @Nullable
    private Integer globalProviderTimeout = null;
    @SuppressLint("UseSparseArrays")
    @Nullable
    private HashMap<Integer, Boolean> actions = null;
    private Float serverResponseTime;
    @Nullable
    private Boolean autoloadOnStart;
    @Nullable
    private Boolean autoloadOnAdClose;
    @Nullable
    private Integer autoFetchAdDelay = null;
    @Nullable
    private Integer vastExpiryDays;
    @Nullable
    public ActionType[] rtaActions = null;
    @Nullable
    public VerifiedPurchase.VerificationResponse purchaseVerification;
    @Nullable
    VastCacheConfig vastCacheConfig;
    private AdAdapterIdentifier[] vastPriorityList;
    @Nullable
    private Integer numConcurrentLoadsWifi;
    @Nullable
    private Integer numConcurrentLoadsCell;

    @NonNull
    public ResponseBuilder setSessionID(@NonNull String ID) {
        this.sessionID = ID;
        return this;
    }

    public ResponseBuilder setWelcomeMessage(@NonNull String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
        return this;
    }

    public ResponseBuilder setLatestVersion(@NonNull String latestVersion) {
        // The string is turned into an APIVersion at once, so the conversion happens here and not
        // in createResponse.
        this.latestVersion = new APIVersion(latestVersion);
        return this;
    }

    public ResponseBuilder setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return this;
    }

    public ResponseBuilder setPurchaseVerification(VerifiedPurchase.VerificationResponse response) {
        this.purchaseVerification = response;
        return this;
    }

    public ResponseBuilder addMessage(@NonNull Message message) {
        messages.add(message);
        return this;
    }

    public ResponseBuilder setGameConfig(@NonNull HashMap<String, String> gameConfig) {
        this.gameConfig = gameConfig;
        return this;
    }


    /**
     * Holds a single account, so a later call replaces the earlier one.
     */
    public ResponseBuilder addAccount(@NonNull Account account) {
        this.userAccount = account;
        return this;
    }

    /**
     * Zones are kept in call order and are the targets createResponse attaches rewards and offers
     * to.
     */
    public ResponseBuilder addAdZones(@NonNull AdZone adZone) {
        adZones.add(adZone);
        return this;
    }

    public ResponseBuilder addOffer(@NonNull Offer offer) {
        offers.add(offer);
        return this;
    }

    public ResponseBuilder addReward(@NonNull Reward reward) {
        rewards.add(reward);
        return this;
    }

    public ResponseBuilder addAdAdapterConfigs(@NonNull AdAdapterConfig adapterConfig) {
        adAdapterConfigs.add(adapterConfig);
        return this;
    }

    public ResponseBuilder addAdAdapterParameters(@NonNull AdAdapterParameters adapterParams) {
        adAdapterParameters.add(adapterParams);
        return this;
    }

    /**
     * A second entry for the same url replaces the earlier ip.
     */
    public ResponseBuilder addDNSEntry(@NonNull String url, @NonNull String ip) {
        if (this.dnsEntries == null) {
            this.dnsEntries = new HashMap<String, String>();
        }
        dnsEntries.put(url, ip);
        return this;
    }

    public ResponseBuilder setGlobalProviderTimeout(int timeout) {
        this.globalProviderTimeout = timeout;
        return this;
    }

    @SuppressLint("UseSparseArrays")
    public ResponseBuilder addAction(int id, boolean enable) {
        if (actions == null) {
            actions = new HashMap<Integer, Boolean>();
        }
        actions.put(id, enable);
        return this;
    }

    /**
     * Each id goes through ActionType.fromValue in order, so {3, 7} yields a two-element array; a
     * later call replaces the whole array.
     */
    public ResponseBuilder setRTAActions(@NonNull int[] ids) {

        ActionType[] actions = new ActionType[ids.length];
        for (int i = 0; i < ids.length; i++) {
            actions[i] = ActionType.fromValue(ids[i]);
        }

        this.rtaActions = actions;
        return this;
    }

    public ResponseBuilder addError(@NonNull ActionType type, @NonNull FuseError error) {
        if (errors == null) {
            errors = new HashMap<ActionType, FuseError>();
        }

        errors.put(type, error);
        return this;
    }

    /**
     * Takes a boxed Boolean, so null can be passed to unset it, unlike setAutoloadOnAdClose which
     * takes a primitive.
     */
    public ResponseBuilder setAutoloadOnStart(Boolean autoload) {
        this.autoloadOnStart = autoload;
        return this;
    }

    public ResponseBuilder setAutoloadOnAdClose(boolean autoload) {
        this.autoloadOnAdClose = autoload;
        return this;
    }

    public ResponseBuilder setVastCacheConfig(@NonNull VastCacheConfig vastCacheConfig) {
        this.vastCacheConfig = vastCacheConfig;
        return this;
    }


    public Response createResponse() {
        // Each reward scans the zones in order and goes only to the first zone whose id equals its
        // zoneId; if two rewards name zone 4, zone 4 ends up holding the second one.
        for (Reward reward : rewards) {
            boolean found = false;
            for (AdZone zone : adZones) {
                if (zone.id == reward.zoneId) {
                    zone.rewardedObject = reward;
                    found = true;
                    break;
                }
            }

            // A reward with no matching zone is logged and dropped, and building carries on.
            if (!found) {
                FuseLog.e(TAG, "Couldn't find zone to apply reward to: " + reward);
            }
        }

        // Offers are matched the same way on adZoneID, so each zone keeps at most one IAP offer
        // and one virtual goods offer, and a later offer of the same kind overwrites the earlier
        // one.
        for (Offer offer : offers) {
            boolean found = false;
            for (AdZone zone : adZones) {
                if (zone.id == offer.adZoneID) {
                    found = true;

                    // subtype 51 marks an IAP offer, anything else is a virtual goods offer
                    if (offer.subtype == 51) {
                        zone.IAPOfferObject = offer;
                    } else {
                        zone.virtualGoodsOfferObject = offer;
                    }
                    break;
                }
            }

            // An offer with no matching zone is logged and dropped, and building carries on.
            if (!found) {
                FuseLog.e(TAG, "Couldn't find zone to apply reward to");
            }
        }

        // Lists are copied into arrays of exactly their size, so an empty list gives a zero-length
        // array, not null, unlike the maps.
        AdZone[] zones = adZones.toArray(new AdZone[adZones.size()]);
        Message[] messages = this.messages.toArray(new Message[this.messages.size()]);
        AdAdapterConfig[] adapterConfigs = adAdapterConfigs.toArray(new AdAdapterConfig[adAdapterConfigs.size()]);
        AdAdapterParameters[] adapterParams = adAdapterParameters.toArray(new AdAdapterParameters[adAdapterParameters.size()]);


        // Arguments are matched to the constructor by position alone, and several neighbours share
        // a type (the two autoload Booleans, the two concurrent-load Integers), so a swapped pair
        // would still compile.
        return new Response(
                sessionID,
                welcomeMessage,
                latestVersion,
                serverTime,
                messages,
                gameConfig,
                userAccount,
                zones,
                adapterConfigs,
                adapterParams,
                dnsEntries,
                actions,
                globalProviderTimeout,
                rtaActions,
                errors,
                serverResponseTime,
                autoFetchAdDelay,
                autoloadOnStart,
                autoloadOnAdClose,
                vastExpiryDays,
                purchaseVerification,
                vastCacheConfig,
                vastPriorityList,
                numConcurrentLoadsWifi,
                numConcurrentLoadsCell);
    }

    public ResponseBuilder setServerResponseTime(float serverResponseTime) {
        this.serverResponseTime = serverResponseTime;
        return this;
    }

    public ResponseBuilder setAutoFetchAdDelay(@Nullable Integer autoFetchAdDelay) {
        this.autoFetchAdDelay = autoFetchAdDelay;
        return this;
    }

    /**
     * The int is boxed, and once set it cannot be put back to null through this builder.
     */
    public ResponseBuilder setVastExpiryDays(int expiryDays) {
        vastExpiryDays = expiryDays;
        return this;
    }

    /**
     * The array is stored as given, so later changes to it by the caller carry into the Response.
     */
    public ResponseBuilder setVastPriorityList(AdAdapterIdentifier[] vastPriorityList) {
        this.vastPriorityList = vastPriorityList;
        return this;
    }

    public ResponseBuilder setNumConcurrentLoadsWifi(@Nullable Integer numConcurrentLoadsWifi) {
        this.numConcurrentLoadsWifi = numConcurrentLoadsWifi;
        return this;
    }

    public ResponseBuilder setNumConcurrentLoadsCell(@Nullable Integer numConcurrentLoadsCell) {
        this.numConcurrentLoadsCell = numConcurrentLoadsCell;
        return this;
    }
}
