package com.peltabex.mediation.ads;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Offer;

/**
 * One ad network adapter as the display code sees it: what it serves and how to show it.
 */
public interface AdAdapter {
    boolean isRewarded();

    boolean isVideo();

    /**
     * Shows the loaded ad for the zone. Every event of the showing goes to the listener.
     */
    void display(@NonNull AdZone adZone, @NonNull Activity activity, @NonNull DisplayListener listener);

    /**
     * Called once a display request has finished and the app is back in front.
     */
    void resumedAfterAdDisplay();

    int getNetworkID();

    int getMediaType();

    @NonNull
    AdAdapterIdentifier getIdentifier();

    @Nullable
    Integer getCampaignId();

    @Nullable
    Integer getAssetId();

    /**
     * Consumed content is no longer offered as available.
     */
    void setIsConsumed(boolean consumed);

    /**
     * Expired content is no longer offered as available.
     */
    void setContentExpired();

    /**
     * Hears the events of one showing.
     */
    interface DisplayListener {
        void onAdDisplayed(AdAdapter adAdapter);

        void onAdFailedToDisplay(AdAdapter adAdapter, AdDisplayError adDisplayError);

        void onAdSkipped(AdAdapter adAdapter);

        void onAdClicked(AdAdapter adAdapter);

        void onAdCompleted(AdAdapter adAdapter);

        void onRewardedVideoCompleted(AdAdapter adAdapter);

        void onAdClosed(AdAdapter adAdapter);

        void onVastError(AdAdapter adAdapter, int vastError);

        void onVastReplay(AdAdapter adAdapter);

        void onVastSkip(AdAdapter adAdapter);

        void onVastProgress(AdAdapter adAdapter, int progress);

        void onOfferDisplayed(Offer offer);

        void onOfferAccepted();

        void onOfferRejected();

        /**
         * @return true when something was opened for the uri
         */
        boolean openClickthrough(@NonNull Uri uri);

        void onOpenMRaidUrl(@NonNull String url);

        void sendRequestToBeacon(@NonNull String url);
    }

    /**
     * Hears when an adapter's content has been shown, so content shared with other adapters can
     * be marked consumed.
     */
    interface AdBodyListener {
        void onContentConsumed(AdAdapterIdentifier adapterInfo);
    }
}
