/*
 * Carries one parsed server reply: the session, messages, ad zones and adapter setup, DNS entries,
 * action flags, per-action errors and ad loading settings. The constructor takes every server
 * field at once and stores each reference exactly as given. The request timing and the actions
 * that produced the reply are attached afterwards through the two setters. equals, hashCode and
 * toString all cover the same seventeen fields, so equal responses hash alike. The loading
 * settings, errors, response time and request data play no part in these three methods.
 */
package com.peltabex.mediation.api;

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
import com.peltabex.mediation.data.VerifiedPurchase;
import com.peltabex.mediation.login.Account;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Response {
    @Nullable
    public final String sessionID;
    @Nullable
    public final String welcomeMessage;
    @Nullable
    public final APIVersion latestVersion;
    public final long serverTime;
    @NonNull
    public final Message[] messages;
    @Nullable
    public final HashMap<String, String> gameConfig;
    public final Account userAccount;
    @NonNull
    public final AdZone[] adZones;
    @NonNull
    public final AdAdapterConfig[] adAdapterConfigs;
    @NonNull
    public final AdAdapterParameters[] adAdapterParameters;
    @Nullable
    public final HashMap<String, String> dnsEntries;
    @Nullable
    public final HashMap<Integer, Boolean> actions;
    public final Integer globalProviderTimeout;
    @Nullable
    public final ActionType[] rtaActions;
    /**
     * Not final, so the per-action errors can be replaced after construction; changing them does
     * not affect equality or the hash.
     */
    @Nullable
    public HashMap<ActionType, FuseError> errors;
    @Nullable
    public final Float serverResponseTime;
    @Nullable
    public final Integer autoFetchAdsDelay;
    @Nullable
    public final Boolean autoloadOnStart;
    @Nullable
    public final Boolean autoloadOnAdClose;
    @Nullable
    public final Integer vastExpiryDays;
    @Nullable
    public final VerifiedPurchase.VerificationResponse purchaseVerification;
    @Nullable
    public final VastCacheConfig vastCacheConfig;
    @Nullable
    public final AdAdapterIdentifier[] vastPriorityList;
    /**
     * These two limits are not final and may be replaced or set to null after construction; they
     * are not part of equality.
     */
    @Nullable
    public Integer numConcurrentLoadsWifi;
    @Nullable
    public Integer numConcurrentLoadsCell;

    /**
     * Filled in only through the setters after construction, so until then they hold 0 and null.
     */
    public long requestDuration;
    public List<Action> requestActions;


    /**
     * Arrays and maps are kept by reference rather than copied, so later changes made through the
     * caller's references show up in this response, its equality and its hash.
     */
    public Response(@Nullable String sessionID,
                    @Nullable String welcomeMessage,
                    @Nullable APIVersion latestVersion,
                    long serverTime,
                    @NonNull Message[] messages,
                    @Nullable HashMap<String, String> gameConfig,
                    Account userAccount,
                    @NonNull AdZone[] adZones,
                    @NonNull AdAdapterConfig[] adAdapterConfigs,
                    @NonNull AdAdapterParameters[] adAdapterParameters,
                    @Nullable HashMap<String, String> dnsEntries,
                    @Nullable HashMap<Integer, Boolean> actions,
                    @Nullable Integer globalProviderTimeout,
                    @Nullable ActionType[] rtaActions,
                    @Nullable HashMap<ActionType, FuseError> errors,
                    @Nullable Float serverResponseTime,
                    @Nullable Integer autoFetchAdsDelay,
                    @Nullable Boolean autoloadOnStart,
                    @Nullable Boolean autoloadOnAdClose,
                    @Nullable Integer vastExpiryDays,
                    @Nullable VerifiedPurchase.VerificationResponse purchaseVerification,
                    @Nullable VastCacheConfig vastCacheConfig,
                    @Nullable AdAdapterIdentifier[] vastPriorityList,
                    @Nullable Integer numConcurrentLoadsWifi,
                    @Nullable Integer numConcurrentLoadsCell) {
        this.sessionID = sessionID;
        this.welcomeMessage = welcomeMessage;
        this.latestVersion = latestVersion;
        this.serverTime = serverTime;
        this.messages = messages;
        this.gameConfig = gameConfig;
        this.userAccount = userAccount;
        this.adZones = adZones;
        this.adAdapterConfigs = adAdapterConfigs;
        this.adAdapterParameters = adAdapterParameters;
        this.dnsEntries = dnsEntries;
        this.actions = actions;
        this.globalProviderTimeout = globalProviderTimeout;
        this.rtaActions = rtaActions;
        this.errors = errors;
        this.serverResponseTime = serverResponseTime;
        this.autoFetchAdsDelay = autoFetchAdsDelay;
        this.autoloadOnStart = autoloadOnStart;
        this.autoloadOnAdClose = autoloadOnAdClose;
        this.vastExpiryDays = vastExpiryDays;
        this.purchaseVerification = purchaseVerification;
        this.vastCacheConfig = vastCacheConfig;
        this.vastPriorityList = vastPriorityList;
        this.numConcurrentLoadsWifi = numConcurrentLoadsWifi;
        this.numConcurrentLoadsCell = numConcurrentLoadsCell;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires exactly the same runtime class, so an instance of a subclass never equals a
        // plain Response, and the cast below cannot fail.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Response response = (Response) o;

        // The primitive serverTime is compared first, before any of the object fields.
        if (serverTime != response.serverTime) {
            return false;
        }
        // Two nulls count as equal, a null and a non-null differ, and otherwise the field's own
        // equals decides; every nullable field below follows this pattern.
        if (globalProviderTimeout != null ? !globalProviderTimeout.equals(response.globalProviderTimeout) : response.globalProviderTimeout != null) {
            return false;
        }
        if (sessionID != null ? !sessionID.equals(response.sessionID) : response.sessionID != null) {
            return false;
        }
        if (welcomeMessage != null ? !welcomeMessage.equals(response.welcomeMessage) : response.welcomeMessage != null) {
            return false;
        }
        if (latestVersion != null ? !latestVersion.equals(response.latestVersion) : response.latestVersion != null) {
            return false;
        }
        // Arrays.equals compares length and then elements in order, and treats two null arrays as
        // equal, so the same messages in another order make two responses unequal.
        if (!Arrays.equals(messages, response.messages)) {
            return false;
        }
        if (gameConfig != null ? !gameConfig.equals(response.gameConfig) : response.gameConfig != null) {
            return false;
        }
        if (userAccount != null ? !userAccount.equals(response.userAccount) : response.userAccount != null) {
            return false;
        }
        if (!Arrays.equals(adZones, response.adZones)) {
            return false;
        }
        if (!Arrays.equals(adAdapterConfigs, response.adAdapterConfigs)) {
            return false;
        }
        if (!Arrays.equals(adAdapterParameters, response.adAdapterParameters)) {
            return false;
        }
        if (dnsEntries != null ? !dnsEntries.equals(response.dnsEntries) : response.dnsEntries != null) {
            return false;
        }
        if (actions != null ? !actions.equals(response.actions) : response.actions != null) {
            return false;
        }
        if (purchaseVerification != null ? !purchaseVerification.equals(response.purchaseVerification) : response.purchaseVerification != null) {
            return false;
        }
        if (vastCacheConfig != null ? !vastCacheConfig.equals(response.vastCacheConfig) : response.vastCacheConfig != null) {
            return false;
        }
        if (!Arrays.equals(vastPriorityList, response.vastPriorityList)) {
            return false;
        }
        // rtaActions is the last check, so reaching this line means every earlier field matched.
        return Arrays.equals(rtaActions, response.rtaActions);

    }

    /**
     * Combines the same seventeen fields that equals compares, multiplying the running result by
     * 31 before each one, so the order of fields affects the hash; null objects and null arrays
     * each add 0.
     */
    @Override
    public int hashCode() {
        int result = sessionID != null ? sessionID.hashCode() : 0;
        result = 31 * result + (welcomeMessage != null ? welcomeMessage.hashCode() : 0);
        result = 31 * result + (latestVersion != null ? latestVersion.hashCode() : 0);
        // A Long hashes as the XOR of its upper and lower 32 bits, so a serverTime of 2^32+7
        // contributes 1 XOR 7 = 6.
        result = 31 * result + Long.valueOf(serverTime).hashCode();
        result = 31 * result + Arrays.hashCode(messages);
        result = 31 * result + (gameConfig != null ? gameConfig.hashCode() : 0);
        result = 31 * result + (userAccount != null ? userAccount.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(adZones);
        result = 31 * result + Arrays.hashCode(adAdapterConfigs);
        result = 31 * result + Arrays.hashCode(adAdapterParameters);
        // An Integer's hash equals its value, so adding the unboxed number agrees with comparing
        // the timeouts through equals.
        result = 31 * result + (globalProviderTimeout != null ? globalProviderTimeout : 0);
        result = 31 * result + (dnsEntries != null ? dnsEntries.hashCode() : 0);
        result = 31 * result + (actions != null ? actions.hashCode() : 0);
        result = 31 * result + (purchaseVerification != null ? purchaseVerification.hashCode() : 0);
        result = 31 * result + (vastCacheConfig != null ? vastCacheConfig.hashCode() : 0);
        // Arrays.hashCode combines element hashes in order and returns 0 for a null array, which
        // matches Arrays.equals treating two null arrays as equal.
        result = 31 * result + Arrays.hashCode(rtaActions);
        result = 31 * result + Arrays.hashCode(vastPriorityList);

        return result;
    }

    /**
     * Text form for logs, listing the same seventeen fields as equals; Arrays.toString prints null
     * for a null array, and latestVersion is shown in quotes.
     */
    @Override
    public String toString() {
        return "Response{" +
                "sessionID='" + sessionID + '\'' +
                ", welcomeMessage='" + welcomeMessage + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                ", serverTime=" + serverTime +
                ", messages=" + Arrays.toString(messages) +
                ", gameConfig=" + gameConfig +
                ", userAccount=" + userAccount +
                ", adZones=" + Arrays.toString(adZones) +
                ", adAdapterConfigs=" + Arrays.toString(adAdapterConfigs) +
                ", adAdapterParameters=" + Arrays.toString(adAdapterParameters) +
                ", globalProviderTimeout=" + globalProviderTimeout +
                ", dnsEntries=" + dnsEntries +
                ", actions=" + actions +
                ", rtaActions=" + Arrays.toString(rtaActions) +
                ", purchaseVerification=" + purchaseVerification +
                ", vastCacheConfig=" + vastCacheConfig +
                ", vastPriorityList=" + Arrays.toString(vastPriorityList) +
                '}';
    }

    /**
     * Attached after construction; changing it never alters equality, the hash or the text form.
     */
    public void setRequestDuration(long requestDuration) {
        this.requestDuration = requestDuration;
    }

    /**
     * Stores the given list itself, so later changes made through the caller's reference show up
     * in this response.
     */
    public void setRequestActions(@NonNull List<Action> requestActions) {
        this.requestActions = requestActions;
    }
}
