package com.peltabex.mediation.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.util.HashMapCaster;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings for one ad network adapter, built from a flat map of server string values. The fields
 * are final, but the lists and map inside them are the instances passed in. Changes made to those
 * through another reference show up in this config.
 */
public class AdAdapterConfig {
    private final int id;

    /**
     * The class name for the adapter. This is not the full class name, only the name of the class from the providers
     * package.
     */
    public final String className;

    /**
     * If the adapter is enabled in the mediation service.
     */
    public final boolean isEnabled;

    /**
     * If the adapter represents a FuseAd.
     */
    public final boolean isFuseAd;

    /**
     * If enabled, the logs from the provider will be reported back for support and analytics.
     */
    public final boolean isLoggingEnabled;

    /**
     * If enabled, the final verification of the call back to the server should be used.
     */
    public final boolean isServerToServer;

    /**
     * If the thrown provider will be a VAST WebView implementation.
     */
    public final boolean isVast;

    /**
     * If the thrown provider will be a Video.
     */
    public final boolean isVideo;

    /**
     * If the thrown provider will be a Incentivized.
     */
    public final boolean isRewarded;

    /**
     * If should preload an ad when the ad has just been consumed.
     */
    public final boolean shouldPreload;

    /**
     * Orientation configuration for the provider. 0 is portrait, 1 is landscape, 2 is auto rotate.
     */
    public final int rotateMode;

    /**
     * Time until the close button shows in milliseconds.
     */
    public final long closeButtonDelay;

    /**
     * Once an IV ad is shown and closed or just closed. Mediation should expect to call requestAd again and see if there
     * are more IV ads to fill.
     */
    public final boolean returnToInterstitial;

    /**
     * Number of seconds the user needs to view the ad before triggering a reward callback.
     */
    public final int rewardTimer;

    /**
     * The background color of the page. This is a int value for Android.
     */
    public final int backgroundColor;

    /**
     * The maximum size of video asset to download on wifi connections
     */
    public final String maxVastFileSize;

    /**
     * The maximum size of video asset to download on cellular connections
     */
    public final String maxVastFileSizeCellular;

    /**
     * The XML VAST content will be validated against the VAST schema
     */
    public final boolean shouldValidateSchema;

    /**
     * The minimum version that the adapter supports.
     */
    public final APIVersion minimumAdapterVersion;

    /**
     * The maximum version that the adapter supports.
     */
    public final APIVersion maximumAdapterVersion;

    /**
     * The version of this SDK.
     */
    public final APIVersion sdkVersion;

    /**
     * A list of adapter versions that are explicitly unsupported, even if they fall within the
     * minimumAdapterVersion to maximumAdapterVersion range.
     */
    public final ArrayList<APIVersion> blacklistedAdapterVersions;
    /**
     * A list of provider versions that are explicitly unsupported, even if they fall within the
     * minimumAdapterVersion to maximumAdapterVersion range.
     */
    public final ArrayList<APIVersion> blacklistedProviderVersions;

    /**
     * The base URL to use for the document.
     */
    public final String baseUrl;

    /**
     * Seconds to wait before cancelling vast wrapper requests
     */
    public final int vastWrapperTimeout;

    /**
     * Seconds to wait before cancelling async video downloads
     */
    public final int vastCacheTimeout;

    /**
     * Milliseconds to wait before fading out the close button control
     */
    public final String vastControlFadeTimeout;

    /**
     * Text to display in the overlay area
     */
    public final String vastOverlayText;

    /**
     * A set of provider specific IDs. The key is typically the class name, but always depends on what the provider
     * needs.
     */
    public final HashMap<String, String> providerIds;

    /**
     * The timeout in seconds for the whole loading process.
     */
    public final int timeout;

    /**
     * The media type of this entry. Can be any combination of audio, vast or video.
     */
    public final int mediaType;

    /**
     * The timeout in seconds to show an ad.
     */
    public final int showAdTimeout;

    /**
     * The timeout in seconds to check if an ad is ready.
     */
    public final int preloadAdTimeout;

    /**
     * The timeout in seconds for the time between loading an ad and showing the ad.
     */
    public final int otherLoadingTimeout;

    /**
     * The adapter should be loaded on demand when the zone is accessed
     */
    public final boolean loadOnDemand;

    /**
     * Delay initializing the adapter for N seconds. This is handled entirely by mediation.
     * Default = -1 (did not read from config)
     */
    public final int initDelay;

    /**
     * Every value is passed by position, and many neighbouring parameters share a type (int,
     * boolean, String), so swapping two of them still compiles and no error shows it. When a
     * parameter is added or moved, keep the argument order in createFromValues in step with this
     * list.
     */
    public AdAdapterConfig(int id, String className, boolean isEnabled, boolean isFuseAd, boolean isLoggingEnabled,
            boolean isServerToServer, boolean isVast, boolean isVideo, boolean isRewarded, boolean shouldPreload, int rotateMode,
            long closeButtonDelay, boolean returnToInterstitial, int rewardTimer, int backgroundColor, String maxVastFileSize,
            String maxVastFileSizeCellular, boolean shouldValidateSchema, APIVersion minimumAdapterVersion, APIVersion maximumAdapterVersion,
            ArrayList<APIVersion> blacklistedAdapterVersions, ArrayList<APIVersion> blacklistedProviderVersions,
            @Nullable HashMap<String, String> providerIds,
            int timeout, int mediaType, int showAdTimeout, int preloadAdTimeout, int otherLoadingTimeout,
            APIVersion sdkVersion, String baseUrl, int vastCacheTimeout, String vastControlFadeTimeout, String vastOverlayText,
            int vastWrapperTimeout, int initDelay, boolean loadOnDemand) {
        this.id = id;
        this.className = className;
        this.isEnabled = isEnabled;
        this.isFuseAd = isFuseAd;
        this.isLoggingEnabled = isLoggingEnabled;
        this.isServerToServer = isServerToServer;
        this.isVast = isVast;
        this.isVideo = isVideo;
        this.isRewarded = isRewarded;
        this.shouldPreload = shouldPreload;
        this.rotateMode = rotateMode;
        this.closeButtonDelay = closeButtonDelay;
        this.returnToInterstitial = returnToInterstitial;
        this.rewardTimer = rewardTimer;
        this.backgroundColor = backgroundColor;

        this.maxVastFileSize = maxVastFileSize;
        this.maxVastFileSizeCellular = maxVastFileSizeCellular;
        this.shouldValidateSchema = shouldValidateSchema;
        this.minimumAdapterVersion = minimumAdapterVersion;
        this.maximumAdapterVersion = maximumAdapterVersion;
        this.sdkVersion = sdkVersion;
        // A null list is replaced by an empty one. After construction, blacklistedAdapterVersions,
        // blacklistedProviderVersions and providerIds are never null, so callers can iterate them
        // without a check. A non-null argument is kept as the same instance and is not copied.
        if (blacklistedAdapterVersions != null) {
            this.blacklistedAdapterVersions = blacklistedAdapterVersions;
        } else {
            this.blacklistedAdapterVersions = new ArrayList<>(0);
        }

        if (blacklistedProviderVersions != null) {
            this.blacklistedProviderVersions = blacklistedProviderVersions;
        } else {
            this.blacklistedProviderVersions = new ArrayList<>(0);
        }

        this.baseUrl = baseUrl;
        // The same rule applies to the id map: null becomes an empty map, and a non-null map is
        // kept as given.
        if (providerIds != null) {
            this.providerIds = providerIds;
        } else {
            this.providerIds = new HashMap<>(0);
        }
        this.timeout = timeout;
        this.mediaType = mediaType;
        this.showAdTimeout = showAdTimeout;
        this.preloadAdTimeout = preloadAdTimeout;
        this.otherLoadingTimeout = otherLoadingTimeout;
        this.vastWrapperTimeout = vastWrapperTimeout;
        this.vastCacheTimeout = vastCacheTimeout;
        this.vastControlFadeTimeout = vastControlFadeTimeout;
        this.vastOverlayText = vastOverlayText;
        this.initDelay = initDelay;
        this.loadOnDemand = loadOnDemand;
    }

    public int getId() {
        return id;
    }

    /**
     * Builds the config values passed on to the network.
     */
    public HashMap<String, String> getNetworkParams() {
        // The result starts as a copy of providerIds, so the puts below never change the config's
        // own map. The fixed keys are written after the copy. A provider id under the same key,
        // for example "timeout", is therefore replaced by the config value.
        HashMap<String, String> params;
        if (providerIds != null) {
            params = new HashMap<>(providerIds);
        } else {
            params = new HashMap<>();
        }

        // Booleans are sent as the strings "true" or "false" and numbers as decimal text, so a
        // closeButtonDelay of 3000 becomes "3000". Some key names differ from the field names:
        // maxVastFileSize goes out as "maxFileSize" and vastWrapperTimeout as "vast_wrapper_to".
        // Whoever reads these params must use the keys written here.
        params.put("isVideo", isVideo ? "true" : "false");
        params.put("isRewarded", isRewarded ? "true" : "false");
        params.put("shouldPreload", shouldPreload ? "true" : "false");
        params.put("rewardTimer", Integer.toString(rewardTimer));
        params.put("backgroundColor", Integer.toString(backgroundColor));
        params.put("rotateMode", Integer.toString(rotateMode));
        params.put("timeout", Integer.toString(timeout));
        // sdkVersion is dereferenced here, so it must be non-null. createFromValues always
        // supplies one.
        params.put("fuse_sdk_version", sdkVersion.toString());
        params.put("closeButtonDelay", Long.toString(closeButtonDelay));

        params.put("shouldValidateSchema", shouldValidateSchema ? "true" : "false");

        // These String fields may be null. A HashMap then stores the key with a null value instead
        // of leaving the key out.
        params.put("maxFileSize", maxVastFileSize);
        params.put("maxFileSizeCellular", maxVastFileSizeCellular);
        params.put("baseUrl", baseUrl);

        params.put("vast_wrapper_to", Integer.toString(vastWrapperTimeout));
        params.put("vast_cache_to", Integer.toString(vastCacheTimeout));
        params.put("vast_controls_fade_out_ms", vastControlFadeTimeout);
        params.put("vast_overlay_text", vastOverlayText);

        params.put("load_on_demand", loadOnDemand ? "true" : "false");

        // Only the keys above are included. isEnabled, returnToInterstitial, mediaType, initDelay,
        // the version limits and the blacklists are not part of the params.
        return params;
    }

    /**
     * Create a new adapter config from the values extracted from a provider.
     *
     * @param map       A set of values from a provider.
     * @param idsMap    A set of provider specific IDs.
     * @return The new adapter config.
     */
    public static AdAdapterConfig createFromValues(@NonNull HashMap<String, String> map, @Nullable HashMap<String, String> idsMap) {
        HashMapCaster hmc = new HashMapCaster(map);

        // Each server key goes to the constructor parameter in the same position. For example,
        // "cb_ms" becomes closeButtonDelay, "pl" becomes shouldPreload and "checkad_to" becomes
        // preloadAdTimeout. The SDK version is not read from the map: every config gets the fixed
        // 2.11.2. "init_delay" is read with -1 as its default, which matches the initDelay doc and
        // keeps an unset delay apart from a delay of 0. idsMap becomes providerIds and may be
        // null.
        return new AdAdapterConfig(hmc.getInt("id"), hmc.get("class"), hmc.getBool("enabled"), hmc.getBool("fusead"),
                hmc.getBool("log"), hmc.getBool("s2s"), hmc.getBool("vast"), hmc.getBool("video"), hmc.getBool("rewarded"),
                hmc.getBool("pl"), hmc.getInt("rotate"), hmc.getLong("cb_ms"), hmc.getBool("rti"), hmc.getInt("reward_timer"),
                hmc.getInt("bgc"), hmc.get("max_size"), hmc.get("max_size_cell"), hmc.getBool("validate_xml"),
                hmc.getAPIVersion("min_ver"), hmc.getAPIVersion("max_ver"), hmc.getAPIVersions("abl"), hmc.getAPIVersions("pbl"), idsMap,
                hmc.getInt("timeout"), hmc.getInt("ad_type"),
                hmc.getInt("showad_to"), hmc.getInt("checkad_to"), hmc.getInt("default_to"),
                new APIVersion("2.11.2"),
                hmc.get("baseurl"), hmc.getInt("vast_cache_to"), hmc.get("vast_controls_fade_out_ms"), hmc.get("vast_overlay_text"),
                hmc.getInt("vast_wrapper_to"), hmc.getInt("init_delay", -1), hmc.getBool("load_on_demand"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Two configs can be equal only if they have the same runtime class, so a subclass
        // instance never equals a plain AdAdapterConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AdAdapterConfig that = (AdAdapterConfig) o;

        if (id != that.id) {
            return false;
        }
        if (isEnabled != that.isEnabled) {
            return false;
        }
        if (isFuseAd != that.isFuseAd) {
            return false;
        }
        if (isLoggingEnabled != that.isLoggingEnabled) {
            return false;
        }
        if (isServerToServer != that.isServerToServer) {
            return false;
        }
        if (isVast != that.isVast) {
            return false;
        }
        if (isVideo != that.isVideo) {
            return false;
        }
        if (isRewarded != that.isRewarded) {
            return false;
        }
        if (shouldPreload != that.shouldPreload) {
            return false;
        }
        if (rotateMode != that.rotateMode) {
            return false;
        }
        if (closeButtonDelay != that.closeButtonDelay) {
            return false;
        }
        if (returnToInterstitial != that.returnToInterstitial) {
            return false;
        }
        if (rewardTimer != that.rewardTimer) {
            return false;
        }
        if (backgroundColor != that.backgroundColor) {
            return false;
        }
        if (shouldValidateSchema != that.shouldValidateSchema) {
            return false;
        }
        if (timeout != that.timeout) {
            return false;
        }
        if (mediaType != that.mediaType) {
            return false;
        }
        if (showAdTimeout != that.showAdTimeout) {
            return false;
        }
        if (preloadAdTimeout != that.preloadAdTimeout) {
            return false;
        }
        if (otherLoadingTimeout != that.otherLoadingTimeout) {
            return false;
        }
        // Object fields are compared null-safely, so a null matches only another null.
        if (className != null ? !className.equals(that.className) : that.className != null) {
            return false;
        }
        if (vastWrapperTimeout != that.vastWrapperTimeout) {
            return false;
        }
        if (vastCacheTimeout != that.vastCacheTimeout) {
            return false;
        }
        if (maxVastFileSize != null ? !maxVastFileSize.equals(that.maxVastFileSize) : that.maxVastFileSize != null) {
            return false;
        }
        if (maxVastFileSizeCellular != null ?
            !maxVastFileSizeCellular.equals(that.maxVastFileSizeCellular) :
            that.maxVastFileSizeCellular != null) {
            return false;
        }
        if (minimumAdapterVersion != null ?
            !minimumAdapterVersion.equals(that.minimumAdapterVersion) :
            that.minimumAdapterVersion != null) {
            return false;
        }
        if (maximumAdapterVersion != null ?
            !maximumAdapterVersion.equals(that.maximumAdapterVersion) :
            that.maximumAdapterVersion != null) {
            return false;
        }
        if (blacklistedAdapterVersions != null ?
                !blacklistedAdapterVersions.equals(that.blacklistedAdapterVersions) :
                that.blacklistedAdapterVersions != null) {
            return false;
        }
        if (blacklistedProviderVersions != null ?
                !blacklistedProviderVersions.equals(that.blacklistedProviderVersions) :
                that.blacklistedProviderVersions != null) {
            return false;
        }
        if (initDelay != that.initDelay) {
            return false;
        }
        if (baseUrl != null ? !baseUrl.equals(that.baseUrl) : that.baseUrl != null) {
            return false;
        }
        if (vastControlFadeTimeout != null
                ? !vastControlFadeTimeout.equals(that.vastControlFadeTimeout)
                : that.vastControlFadeTimeout != null) {
            return false;
        }
        if (vastOverlayText != null ? !vastOverlayText.equals(that.vastOverlayText) : that.vastOverlayText != null) {
            return false;
        }
        return !(providerIds != null ? !providerIds.equals(that.providerIds) : that.providerIds != null);
    }

    @Override
    public int hashCode() {
        // This is the usual fold with multiplier 31. Booleans count as 1 or 0 and null references
        // as 0. Int arithmetic wraps on overflow, which only changes the hash value.
        int result = id;
        result = 31 * result + (className != null ? className.hashCode() : 0);
        result = 31 * result + (isEnabled ? 1 : 0);
        result = 31 * result + (isFuseAd ? 1 : 0);
        result = 31 * result + (isLoggingEnabled ? 1 : 0);
        result = 31 * result + (isServerToServer ? 1 : 0);
        result = 31 * result + (isVast ? 1 : 0);
        result = 31 * result + (isVideo ? 1 : 0);
        result = 31 * result + (isRewarded ? 1 : 0);
        result = 31 * result + (shouldPreload ? 1 : 0);
        result = 31 * result + rotateMode;
        // The long is folded into an int by XORing its high and low 32 bits. 3000 has no high bits
        // and contributes 3000 unchanged. 4294967297 (2^32 + 1) folds to 1 ^ 1 = 0.
        result = 31 * result + (int) (closeButtonDelay ^ (closeButtonDelay >>> 32));
        result = 31 * result + (returnToInterstitial ? 1 : 0);
        result = 31 * result + rewardTimer;
        result = 31 * result + backgroundColor;
        result = 31 * result + (maxVastFileSize != null ? maxVastFileSize.hashCode() : 0);
        result = 31 * result + (maxVastFileSizeCellular != null ? maxVastFileSizeCellular.hashCode() : 0);
        result = 31 * result + (shouldValidateSchema ? 1 : 0);
        result = 31 * result + (minimumAdapterVersion != null ? minimumAdapterVersion.hashCode() : 0);
        result = 31 * result + (maximumAdapterVersion != null ? maximumAdapterVersion.hashCode() : 0);
        result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
        result = 31 * result + (blacklistedAdapterVersions != null ? blacklistedAdapterVersions.hashCode() : 0);
        result = 31 * result + (blacklistedProviderVersions != null ? blacklistedProviderVersions.hashCode() : 0);
        result = 31 * result + (baseUrl != null ? baseUrl.hashCode() : 0);
        result = 31 * result + (providerIds != null ? providerIds.hashCode() : 0);
        result = 31 * result + timeout;
        result = 31 * result + mediaType;
        result = 31 * result + showAdTimeout;
        result = 31 * result + preloadAdTimeout;
        result = 31 * result + otherLoadingTimeout;
        result = 31 * result + vastCacheTimeout;
        result = 31 * result + (vastControlFadeTimeout != null ? vastControlFadeTimeout.hashCode() : 0);
        result = 31 * result + (vastOverlayText != null ? vastOverlayText.hashCode() : 0);
        result = 31 * result + vastWrapperTimeout;
        result = 31 * result + initDelay;
        return result;
    }

    @Override
    public String toString() {
        return "AdAdapterConfig{" +
                "id=" + id +
                ", className='" + className + '\'' +
                ", isEnabled=" + isEnabled +
                ", isFuseAd=" + isFuseAd +
                ", isLoggingEnabled=" + isLoggingEnabled +
                ", isServerToServer=" + isServerToServer +
                ", isVast=" + isVast +
                ", isVideo=" + isVideo +
                ", isRewarded=" + isRewarded +
                ", shouldPreload=" + shouldPreload +
                ", rotateMode=" + rotateMode +
                ", closeButtonDelay=" + closeButtonDelay +
                ", returnToInterstitial=" + returnToInterstitial +
                ", rewardTimer=" + rewardTimer +
                ", backgroundColor=" + backgroundColor +
                ", maxVastFileSize='" + maxVastFileSize + '\'' +
                ", maxVastFileSizeCellular='" + maxVastFileSizeCellular + '\'' +
                ", shouldValidateSchema=" + shouldValidateSchema +
                ", minimumAdapterVersion=" + minimumAdapterVersion +
                ", maximumAdapterVersion=" + maximumAdapterVersion +
                ", sdkVersion=" + sdkVersion +
                ", blacklistedAdapterVersions=" + blacklistedAdapterVersions +
                ", blacklistedProviderVersions=" + blacklistedProviderVersions +
                ", baseUrl='" + baseUrl + '\'' +
                ", providerIds=" + providerIds +
                ", timeout=" + timeout +
                ", mediaType=" + mediaType +
                ", showAdTimeout=" + showAdTimeout +
                ", preloadAdTimeout=" + preloadAdTimeout +
                ", otherLoadingTimeout=" + otherLoadingTimeout +
                ", vastCacheTimeout=" + vastCacheTimeout +
                ", vastControlFadeTimeout=" + vastControlFadeTimeout +
                ", vastOverlayText=" + vastOverlayText +
                ", vastWrapperTimeout=" + vastWrapperTimeout +
                ", initDelay=" + initDelay +
                '}';
    }
}
