package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.ads.AdAdapter;
import com.peltabex.mediation.ads.AdAdapterIdentifier;
import com.peltabex.mediation.ads.AdDisplayError;
import com.peltabex.mediation.ads.model.AdapterLoadError;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.log.FuseLog;

import java.util.HashMap;

/**
 * Base of the ad network adapters. A subclass talks to its network and reports through the
 * on... callbacks; while an ad is shown those reach the display listener handed to display, and a
 * shown ad tells the AdBodyListener its content is consumed.
 */
public abstract class NetworkWrapper implements AdAdapter {
    private static final String TAG = "NetworkWrapper";

    @NonNull
    private AdAdapterConfig mConfig;
    @Nullable
    private AdBodyListener mAdBodyListener;
    @Nullable
    private DisplayListener mDisplayListener;
    @Nullable
    private Integer mZoneId;
    private boolean mConsumed;
    private boolean mContentExpired;

    public abstract void init(@NonNull Activity activity, @NonNull HashMap<String, String> params);

    public abstract void loadAd(@NonNull Activity activity, @NonNull HashMap<String, String> params);

    public abstract String getSdkVersion();

    public abstract boolean isAdAvailable();

    public abstract void displayAd();

    public abstract String getName();

    /**
     * Gives the adapter its settings and the listener told when its content is shown. Called once,
     * before init.
     */
    public void configure(@NonNull AdAdapterConfig config, @Nullable AdBodyListener adBodyListener) {
        mConfig = config;
        mAdBodyListener = adBodyListener;
    }

    /**
     * @return true when an ad is loaded whose content is neither consumed nor expired
     */
    public boolean isContentAvailable() {
        return !mConsumed && !mContentExpired && isAdAvailable();
    }

    /**
     * The adapter config id, which is also the network id of its parameters.
     */
    public int getID() {
        return mConfig.getId();
    }

    protected void log(String message) {
        FuseLog.d(TAG, getName() + ": " + message);
    }

    protected boolean isPortrait(@NonNull Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isRewarded() {
        return mConfig.isRewarded;
    }

    @Override
    public boolean isVideo() {
        return mConfig.isVideo;
    }

    @Override
    public void display(@NonNull AdZone adZone, @NonNull Activity activity, @NonNull DisplayListener listener) {
        mDisplayListener = listener;
        mZoneId = adZone.id;
        displayAd();
    }

    @Override
    public void resumedAfterAdDisplay() {
    }

    @Override
    public int getNetworkID() {
        return getID();
    }

    @Override
    public int getMediaType() {
        return mConfig.mediaType;
    }

    /**
     * The zone is the one last shown in, null before the first display.
     */
    @NonNull
    @Override
    public AdAdapterIdentifier getIdentifier() {
        return new AdAdapterIdentifier(getID(), mZoneId);
    }

    /**
     * These networks do not tell which campaign they serve.
     */
    @Nullable
    @Override
    public Integer getCampaignId() {
        return null;
    }

    /**
     * Nor which asset they serve.
     */
    @Nullable
    @Override
    public Integer getAssetId() {
        return null;
    }

    @Override
    public void setIsConsumed(boolean consumed) {
        mConsumed = consumed;
    }

    @Override
    public void setContentExpired() {
        mContentExpired = true;
    }

    protected void onAdInitFailed(@NonNull HashMap<String, String> errorInfo, @Nullable Throwable throwable) {
        FuseLog.e(TAG, getName() + " init failed: " + errorInfo, throwable);
    }

    protected void onAdFailedToLoad(@NonNull AdapterLoadError error) {
        log("load failed: " + error);
    }

    /**
     * Newly loaded content is neither consumed nor expired.
     */
    protected void onAdLoaded() {
        mConsumed = false;
        mContentExpired = false;
        log("ad loaded");
    }

    protected void onAdDisplayed() {
        if (mAdBodyListener != null) {
            mAdBodyListener.onContentConsumed(getIdentifier());
        }
        if (mDisplayListener != null) {
            mDisplayListener.onAdDisplayed(this);
        }
    }

    protected void onAdFailedToDisplay() {
        if (mDisplayListener != null) {
            mDisplayListener.onAdFailedToDisplay(this, AdDisplayError.AdapterFailedToDisplay);
        }
    }

    protected void onAdClicked() {
        if (mDisplayListener != null) {
            mDisplayListener.onAdClicked(this);
        }
    }

    protected void onAdCompleted() {
        if (mDisplayListener != null) {
            mDisplayListener.onAdCompleted(this);
        }
    }

    protected void onAdSkipped() {
        if (mDisplayListener != null) {
            mDisplayListener.onAdSkipped(this);
        }
    }

    protected void onRewardedVideoCompleted() {
        if (mDisplayListener != null) {
            mDisplayListener.onRewardedVideoCompleted(this);
        }
    }

    protected void onAdClosed() {
        if (mDisplayListener != null) {
            mDisplayListener.onAdClosed(this);
        }
    }
}
