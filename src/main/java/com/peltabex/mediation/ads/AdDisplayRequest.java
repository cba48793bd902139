/*
 * Runs one ad display session from launch to final report. display() stamps the start times,
 * points the static activeAdDisplayRequest at this request and starts ContainerActivity. When a
 * container instance is passed to onContainerActivityResumed, the preroll is shown if one exists,
 * otherwise the adapter shows the ad. Adapter, preroll, postroll and offer callbacks each append a
 * timed event to mEvents. A close, failure, abort or container destruction leads either to the
 * postroll or to finish(), which reports one AdDisplayOutcome to the handler and closes the
 * container.
 */
package com.peltabex.mediation.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Offer;
import com.peltabex.mediation.vast.activity.InAppBrowserActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class AdDisplayRequest implements AdAdapter.DisplayListener {

    /**
     * These values are the event names stored in the outcome; hasEvent compares against them with
     * equals, so changing a value changes what onContainerDestroyed detects.
     */
    public static final String AD_COMPLETED       = "ad_completed";
    public static final String REWARD_EARNED      = "reward_earned";
    public static final String AD_DISPLAYED       = "ad_displayed";
    public static final String AD_FAILED_TO_DISPLAY = "ad_failed_to_display";
    public static final String AD_CLOSED          = "ad_closed";
    public static final String AD_CLICKED         = "ad_clicked";
    public static final String AD_SKIPPED         = "ad_skipped";
    public static final String AD_ABORTED         = "ad_aborted";
    public static final String VAST_REPLAY        = "vast_replay";
    public static final String VAST_SKIP          = "vast_skip";
    public static final String VAST_PROGRESS      = "vast_progress";
    public static final String VAST_ERROR         = "vast_error";
    public static final String CONTAINER_STARTED  = "container_started";
    public static final String ADAPTER_DISPLAY_REQUESTED = "adapter_display_requested";
    public static final String DISPLAY_REQUEST_STARTED = "started";
    public static final String PREROLL_REJECTED   = "preroll_rejected";
    public static final String PREROLL_ACCEPTED   = "preroll_accepted";
    public static final String PREROLL_SHOWN      = "preroll_shown";
    public static final String POSTROLL_CLOSED    = "postroll_closed";
    public static final String POSTROLL_SHOWN     = "postroll_shown";
    public static final String OFFER_DISPLAYED    = "offer_displayed";
    public static final String OFFER_ACCEPTED     = "offer_accepted";
    public static final String OFFER_REJECTED     = "offer_rejected";

    /**
     * Set in display() and never cleared in this class, so it can still point to a request that
     * has already finished.
     */
    public static AdDisplayRequest activeAdDisplayRequest;

    @NonNull
    private final AdAdapter mAdAdapter;
    @NonNull
    private final AdZone mAdZone;
    @NonNull
    private final DurationTimer mDurationTimer;
    @NonNull
    private final Date mRequestStartTime;
    @NonNull
    private final AdDisplayHandler mHandler;
    @Nullable
    private final Preroll mPreroll;
    @Nullable
    private final Postroll mPostroll;
    /**
     * Session timeline in call order; each entry carries the duration timer's reading at the
     * moment it was added.
     */
    @NonNull
    private final ArrayList<AdDisplayOutcome.Event> mEvents;
    /**
     * Set by onOfferDisplayed and passed into the outcome by finish(); stays null if no offer was
     * shown.
     */
    @Nullable
    Offer mOffer;
    /**
     * Guards display() so only its first call has any effect; isFinished plays the same role for
     * finish().
     */
    private boolean started = false;
    private long sessionStartTime;
    private long startTime;
    private final boolean mManuallyHandleMRaidClicks;
    private final boolean mShowClickthroughInApp;
    @NonNull
    private final SimpleUrlPoker mUrlPoker;
    private boolean isFinished;
    @Nullable
    private final Integer mContainerBackgroundColor;
    /**
     * Only onRewardedVideoCompleted sets this, so a postroll appears only after a reward was
     * earned.
     */
    private boolean shouldShowPostroll = false;
    /**
     * Starts empty, so callbacks that arrive before a container resumes find null and return
     * early; being weak, it does not keep the activity alive.
     */
    private WeakReference<ContainerActivity> mContainerActivity = new WeakReference<ContainerActivity>(null);

    /**
     * Creates display requests, setting up the preroll and postroll objects when they are enabled.
     */
    public static class Factory {
        @NonNull
        private final PrerollFactory mPrerollFactory;
        @NonNull
        private final PostRollFactory mPostrollFactory;

        public Factory(@NonNull PrerollFactory prerollFactory, @NonNull PostRollFactory postrollFactory) {
            mPrerollFactory = prerollFactory;
            mPostrollFactory = postrollFactory;
        }

        /**
         * A preroll or postroll is built only when its flag is set and stays null otherwise, which
         * makes displayPreroll return false and onAdClosed finish directly; each request gets its
         * own timer, poker and event list.
         */
        @NonNull
        public AdDisplayRequest create(@NonNull AdAdapter adAdapter,
                                       @NonNull AdZone adzone,
                                       boolean showPreroll,
                                       @NonNull String prerollTitle,
                                       @NonNull String prerollDescription,
                                       boolean showPostroll,
                                       @NonNull String messageText,
                                       boolean manuallyHandleMRaidClicks,
                                       @Nullable Integer containerBackgroundColor,
                                       boolean showClickthroughInApp, @NonNull AdDisplayHandler handler) {
            Preroll preroll = showPreroll ? mPrerollFactory.create(adzone.rewardedObject, prerollTitle, prerollDescription) : null;
            Postroll postroll = showPostroll ? mPostrollFactory.create(adzone.rewardedObject, messageText) : null;
            return new AdDisplayRequest(adAdapter, adzone, new DurationTimer(), preroll, postroll, manuallyHandleMRaidClicks, containerBackgroundColor, showClickthroughInApp, new SimpleUrlPoker(), new ArrayList<AdDisplayOutcome.Event>(), handler);
        }
    }

    public AdDisplayRequest(@NonNull AdAdapter adAdapter, @NonNull AdZone adZone, @NonNull DurationTimer durationTimer,
                            @Nullable Preroll preroll, @Nullable Postroll postroll,
                            boolean manuallyHandleMRaidClicks, @Nullable Integer containerBackgroundColor, boolean showClickthroughInApp,
                            @NonNull SimpleUrlPoker simpleUrlPoker, @NonNull ArrayList<AdDisplayOutcome.Event> events, @NonNull AdDisplayHandler handler) {
        mAdAdapter = adAdapter;
        mAdZone = adZone;
        mDurationTimer = durationTimer;
        // Wall-clock creation time, separate from the duration timer, which only starts in
        // display().
        mRequestStartTime = new Date();
        mHandler = handler;
        mPreroll = preroll;
        mPostroll = postroll;
        mEvents = events;
        mOffer = null;
        mManuallyHandleMRaidClicks = manuallyHandleMRaidClicks;
        mUrlPoker = simpleUrlPoker;
        mShowClickthroughInApp = showClickthroughInApp;
        isFinished = false;
        mContainerBackgroundColor = containerBackgroundColor;
    }

    @NonNull
    public AdZone getAdZone() {
        return mAdZone;
    }

    /**
     * Measured from construction, not from display(); created at 10000 ms and called at 12500 ms
     * gives 2500.
     */
    public long getRequestDurationInMS() {
        return (new Date().getTime()) - mRequestStartTime.getTime();
    }

    private void addEvent(@NonNull String event) {
        mEvents.add(new AdDisplayOutcome.Event(mDurationTimer.getCurrentDuration(), event, null, null));
    }

    private void addEvent(@NonNull String event, @Nullable Integer data) {
        mEvents.add(new AdDisplayOutcome.Event(mDurationTimer.getCurrentDuration(), event, null, data));
    }

    private void addEvent(@NonNull String event, @Nullable AdDisplayError error) {
        mEvents.add(new AdDisplayOutcome.Event(mDurationTimer.getCurrentDuration(), event, error, null));
    }

    /**
     * Compares only handler, adapter, zone, preroll and postroll; events, offer, times and flags
     * are ignored, so two requests built from the same inputs are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdDisplayRequest that = (AdDisplayRequest) o;

        if (!mHandler.equals(that.mHandler)) return false;
        if (!mAdAdapter.equals(that.mAdAdapter)) return false;
        if (!mAdZone.equals(that.mAdZone)) return false;
        if (mPreroll != null ? !mPreroll.equals(that.mPreroll) : that.mPreroll != null)
            return false;
        return mPostroll != null ? mPostroll.equals(that.mPostroll) : that.mPostroll == null;

    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, so equal requests hash alike.
        int result = mHandler.hashCode();
        result = 31 * result + mAdAdapter.hashCode();
        result = 31 * result + mAdZone.hashCode();
        result = 31 * result + (mPreroll != null ? mPreroll.hashCode() : 0);
        result = 31 * result + (mPostroll != null ? mPostroll.hashCode() : 0);
        return result;
    }

    /**
     * Launching the container does not show the ad; that happens later, when the container
     * instance is passed to onContainerActivityResumed.
     */
    public void display(@NonNull final Activity activity, long aStartTime, long aSessionStartTime) {
        if(started) {
            // ignore repeated calls to display
            return;
        }

        startTime = aStartTime;
        sessionStartTime = aSessionStartTime;
        started = true;
        mDurationTimer.start();
        addEvent(DISPLAY_REQUEST_STARTED);
        // Set before the container starts, so it already refers to this request when the container
        // runs.
        activeAdDisplayRequest = this;

        Intent containerIntent = new Intent(activity, ContainerActivity.class);
        if(mContainerBackgroundColor != null) {
            containerIntent.putExtra("background_color", mContainerBackgroundColor);
        }
        activity.startActivityForResult(containerIntent, 0);
    }

    /**
     * Returns whether a preroll was shown; onContainerActivityResumed uses false to go straight to
     * the adapter.
     */
    boolean displayPreroll(Activity activity) {
        if(mPreroll != null) {
            addEvent(PREROLL_SHOWN);
            mPreroll.display(activity, this);
            return true;
        }
        return false;
    }

    void displayAdapter(@NonNull Activity activity) {
        addEvent(ADAPTER_DISPLAY_REQUESTED);
        mAdAdapter.display(mAdZone, activity, this);
    }

    /**
     * Accepting continues to the adapter inside the same container, while rejecting ends the
     * session; if the container is gone, nothing is recorded and the session stays open.
     */
    public void onPrerollClosed(boolean proceedingToContent) {
        ContainerActivity activity = mContainerActivity.get();
        if(activity == null) {
            return;
        }

        if(proceedingToContent) {
            addEvent(PREROLL_ACCEPTED);
            displayAdapter(activity);
        } else {
            addEvent(PREROLL_REJECTED);
            finish();
        }
    }

    public void onPostrollClosed() {
        addEvent(POSTROLL_CLOSED);
        finish();
    }

    /**
     * isFinished is set before the handler is called, so any later finish(), such as one from
     * onContainerDestroyed after activity.finish(), does nothing and the handler gets only one
     * outcome.
     */
    private void finish() {
        if(!isFinished) {
            isFinished = true;
            // setup outcome
            AdDisplayOutcome outcome = new AdDisplayOutcome(startTime, sessionStartTime, mOffer, mAdAdapter, mEvents);
            // report outcome to callback
            mHandler.onAdDisplayFinished(this, outcome);
            // The adapter is told to resume only after the handler has received the outcome.
            mAdAdapter.resumedAfterAdDisplay();

            Activity activity = mContainerActivity.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Records the abort even if the session is already finished, but finish() then does nothing
     * more.
     */
    public void abort() {
        addEvent(AD_ABORTED);
        finish();
    }

    @Override
    public void onAdDisplayed(AdAdapter adAdapter) {
        addEvent(AD_DISPLAYED);
        mHandler.onAdDidDisplay(this, adAdapter.getNetworkID(), adAdapter.getMediaType());
    }

    @Override
    public void onAdFailedToDisplay(AdAdapter adAdapter, AdDisplayError adDisplayError) {
        // A display failure ends the session at once, with no postroll.
        addEvent(AD_FAILED_TO_DISPLAY, adDisplayError);
        finish();
    }

    @Override
    public void onAdSkipped(AdAdapter adAdapter) {
        addEvent(AD_SKIPPED);
    }

    @Override
    public void onAdClicked(AdAdapter adAdapter) {
        addEvent(AD_CLICKED);
    }

    @Override
    public void onAdCompleted(AdAdapter adAdapter) {
        addEvent(AD_COMPLETED);
    }

    @Override
    public void onRewardedVideoCompleted(AdAdapter adAdapter) {
        shouldShowPostroll = true;
        addEvent(REWARD_EARNED);
    }

    @Override
    public void onAdClosed(AdAdapter adAdapter) {
        addEvent(AD_CLOSED);
        ContainerActivity activity = mContainerActivity.get();
        if(activity == null) {
            return;
        }

        // The postroll needs a postroll object, an earned reward and a container that is not
        // finishing; isDestroyed exists only from API 17, so older versions skip that check. In
        // every other case the session finishes.
        if(mPostroll != null && shouldShowPostroll && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            addEvent(POSTROLL_SHOWN);
            mPostroll.display(activity, this);
        } else {
            finish();
        }
    }

    @Override
    public void onVastError(AdAdapter adAdapter, int vastError) {
        addEvent(VAST_ERROR, vastError);
    }

    @Override
    public void onVastReplay(AdAdapter adAdapter) {
        addEvent(VAST_REPLAY);
    }

    @Override
    public void onVastSkip(AdAdapter adAdapter) {
        addEvent(VAST_SKIP);
    }

    @Override
    public void onVastProgress(AdAdapter adAdapter, int progress) {
        addEvent(VAST_PROGRESS, progress);
    }

    @Override
    public void onOfferDisplayed(Offer offer) {
        // A later offer overwrites an earlier one, so the outcome carries the last offer shown.
        mOffer = offer;
        addEvent(OFFER_DISPLAYED);
    }

    @Override
    public void onOfferAccepted() {
        addEvent(OFFER_ACCEPTED);
    }

    @Override
    public void onOfferRejected() {
        addEvent(OFFER_REJECTED);
    }

    /**
     * Returns true only when an activity was started. In-app mode always opens
     * InAppBrowserActivity with the URL string; otherwise the ACTION_VIEW intent is started only
     * if a default handler resolves, since startActivity throws ActivityNotFoundException when
     * none exists.
     */
    @Override
    public boolean openClickthrough(@NonNull Uri uri) {
        ContainerActivity activity = mContainerActivity.get();
        if(activity == null) {
            return false;
        }

        if (mShowClickthroughInApp) {
            // Show the clickthrough in the in-app browser.
            Intent intent = new Intent(activity, InAppBrowserActivity.class);
            intent.putExtra("display_url", uri.toString());
            activity.startActivity(intent);
            return true;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Resolve the intent to see if there is an application to handle it
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                activity.startActivity(intent);
                return true;
            }

            return false;
        }
    }

    @Override
    public void onOpenMRaidUrl(@NonNull String url) {
        // With manual handling, the handler gets the URL; otherwise the container opens it, and
        // the URL is dropped if the container is gone.
        if (!mManuallyHandleMRaidClicks) {
            ContainerActivity activity = mContainerActivity.get();
            if (activity != null) {
                activity.openUrl(url);
            }
        } else {
            mHandler.reportUrlToOpen(url);
        }
    }

    @Override
    public void sendRequestToBeacon(@NonNull String url) {
        mUrlPoker.pokeUrl(url);
    }

    public void onContainerActivityResumed(@NonNull ContainerActivity activity) {
        // A repeated resume of the same instance is ignored, so the preroll or adapter flow starts
        // once per instance; a new instance is registered and starts the flow again, with another
        // CONTAINER_STARTED event.
        if(activity.equals(mContainerActivity.get())) {
            return;
        }

        mContainerActivity = new WeakReference<ContainerActivity>(activity);
        addEvent(CONTAINER_STARTED);
        if(!displayPreroll(activity)) {
            displayAdapter(activity);
        }
    }

    public void onContainerDestroyed() {
        // A preroll that was shown but never answered counts as rejected when the container dies;
        // otherwise an unfinished session is recorded as skipped and then closed.
        if(hasEvent(PREROLL_SHOWN) && !hasEvent(PREROLL_ACCEPTED) && !hasEvent(PREROLL_REJECTED)) {
            addEvent(PREROLL_REJECTED);
            finish();
        } else if(!isFinished) {
            addEvent(AD_SKIPPED);
            addEvent(AD_CLOSED);
            finish();
        }
    }

    /**
     * Linear scan over the whole event list on each call.
     */
    private boolean hasEvent(String event) {
        for(AdDisplayOutcome.Event ev: mEvents) {
            if(ev.event.equals(event)) {
                return true;
            }
        }
        return false;
    }

    public long getStartTime() {
        return startTime;
    }

    public static class SimpleUrlPoker {
        /**
         * Fire-and-forget GET on a background thread; the result and any IOException are
         * discarded. The connection is released either way.
         */
        public void pokeUrl(@NonNull final String urlToPoke) {
            new AsyncTask<Void,Void,Void>(){
                @Override
                protected Void doInBackground(final Void[] params) {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(urlToPoke).openConnection();
                        conn.setAllowUserInteraction(false);
                        conn.setInstanceFollowRedirects(true);
                        conn.setRequestMethod("GET");
                        // Only the connect timeout is set here, at 15 seconds; no read timeout is
                        // set.
                        conn.setConnectTimeout(15000);
                        conn.connect();
                        // The status code is read so the request is actually sent and answered;
                        // its value is ignored.
                        conn.getResponseCode();
                    } catch (IOException e) {
                        // Don't care.  Nothing to do here.
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                    return null;
                }
            }.execute();
        }
    }
}
