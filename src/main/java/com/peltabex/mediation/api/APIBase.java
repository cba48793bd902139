/*
 * Batches outgoing API actions per endpoint and sends each batch as one Volley request. postAction
 * asks ActionBlocker whether the action is blocked, then numbers it and appends it to its
 * endpoint's list through queueAction. When that step reports a batch is due, a flush is posted to
 * the handler, so sending runs on the handler's thread rather than inside the caller. flush drains
 * every endpoint list, hands each set of actions to RequestBuilder and adds the result to the
 * request queue, all under this object's lock.
 */
package com.peltabex.mediation.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.Volley;
import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.analytics.UserInfoManager;
import com.peltabex.mediation.log.FuseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class APIBase {

    private static final String TAG = "Api";

    /**
     * Pending actions per endpoint, in arrival order; flush clears lists but never removes them,
     * so an endpoint used once keeps an empty list afterwards.
     */
    @NonNull
    HashMap<Endpoint, ArrayList<Action>> endpointQueues;
    /**
     * Total pending actions across all endpoints that makes a flush due; it starts at 5 and
     * setQueueSize can change it.
     */
    private int queueSize;
    @NonNull
    Handler handler;
    private int actionCounter;
    @NonNull
    private final ActionBlocker mActionBlocker;
    /**
     * A single shared runnable, so flush can cancel any further copies of itself that were posted
     * before it ran.
     */
    @NonNull
    Runnable flushNextTickRunnable = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };
    @NonNull
    private final RequestQueue mVolleyRequestQueue;
    @NonNull
    private final RequestBuilder requestBuilder;

    public APIBase(@NonNull Context context, @NonNull RequestBuilder requestBuilder) {
        this(context,
                Volley.newRequestQueue(context),
                requestBuilder,
                new Handler(Looper.getMainLooper()),
                new ActionBlocker());
    }

    public APIBase(@NonNull Context context,
                   @NonNull RequestQueue requestQueue,
                   @NonNull RequestBuilder requestBuilder,
                   @NonNull Handler handler,
                   @NonNull ActionBlocker actionBlocker) {
        this.mVolleyRequestQueue = requestQueue;
        this.requestBuilder = requestBuilder;
        this.endpointQueues = new HashMap<>();
        this.queueSize = 5;
        this.actionCounter = 0;
        this.handler = handler;
        this.mActionBlocker = actionBlocker;
    }

    synchronized int getNumQueuedActions() {
        int numActions = 0;
        for (ArrayList<Action> queue : endpointQueues.values()) {
            numActions += queue.size();
        }
        return numActions;
    }

    synchronized boolean queueAction(@NonNull Action action) {
        ArrayList<Action> actions = endpointQueues.get(action.getEndpoint());
        if (actions == null) {
            actions = new ArrayList<>();
            endpointQueues.put(action.getEndpoint(), actions);
        }

        actions.add(action);

        // A flush is due when the action cannot wait, or when the total across all endpoints
        // reaches queueSize; with a size of 5 and four actions already pending, the fifth action
        // returns true.
        return !action.isQueueable() || (getNumQueuedActions() >= queueSize);
    }

    synchronized void postAction(@NonNull Action action) {
        // A blocked action is reported to its listener as BLOCKED and is never numbered or queued,
        // so only the actions that are sent use up counter values.
        if (mActionBlocker.shouldBlockAction(action)) {
            FuseLog.i(TAG, "Action blocked: " + action.actionType);
            if (action.listener != null) {
                action.listener.onActionRequestFailed(FuseError.BLOCKED);
            }
            return;
        }

        action.setActionCounter(actionCounter++);

        if (queueAction(action)) {
            FuseLog.v("API Request", "Action queue will flush");
            handler.post(flushNextTickRunnable);
        }
    }

    private synchronized void flush() {
        // Each due action posts the runnable again, and one pass already sends everything, so the
        // extra pending posts are cancelled here.
        handler.removeCallbacks(flushNextTickRunnable);
        for (Endpoint endpoint : endpointQueues.keySet()) {
            ArrayList<Action> queuedActions = endpointQueues.get(endpoint);
            if (queuedActions == null || queuedActions.size() == 0) {
                continue;
            }

            // Copies the list and then clears it, so the request works on a snapshot and any
            // action posted later starts a new batch.
            List<Action> processedActions = new ArrayList<>(queuedActions);

            queuedActions.clear();

            for (Action action : processedActions) {
                FuseLog.d("API Request", "Sending API Request: " + action);
            }

            // Builds one request for each non-empty endpoint, carrying every action queued for it
            // since the last flush.
            Request request = requestBuilder.createRequest(endpoint, processedActions);
            mVolleyRequestQueue.add(request);
        }
    }

    /**
     * Enable/disable the action from being queued.
     *
     * @param actionType the action to enable/disable
     * @param enabled    the flag to set for the given action
     */
    public void setActionEnabled(@NonNull ActionType actionType, boolean enabled) {
        mActionBlocker.setActionEnabled(actionType, enabled);
    }

    public void setUserInfoManager(@NonNull UserInfoManager userInfoManager) {
        mActionBlocker.setUserInfoManager(userInfoManager);
    }

    /**
     * If the new size is at or below the current pending count, a flush is posted now instead of
     * waiting for the next action.
     */
    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
        if (getNumQueuedActions() >= this.queueSize) {
            FuseLog.v("API Request", "Action queue will flush");
            handler.post(flushNextTickRunnable);
        }
    }

    public static class ActionBlocker {
        @NonNull
        HashSet<ActionType> blockedActionTypes = new HashSet<>();
        @Nullable
        private UserInfoManager userInfoManager = null;

        /**
         * Enable/disable the action from being queued.
         *
         * @param actionType the action to enable/disable
         * @param enabled    the flag to set for the given action
         */
        public void setActionEnabled(@NonNull ActionType actionType, boolean enabled) {
            if (!enabled) {
                blockedActionTypes.add(actionType);
            } else {
                blockedActionTypes.remove(actionType);
            }
        }

        public boolean shouldBlockAction(@NonNull Action action) {
            // Because && binds tighter than ||, an action is blocked when its type is opt-outable
            // and a known user has opted out, or when its type was disabled through
            // setActionEnabled, whatever the opt-out state.
            return action.actionType.optOutable && userInfoManager != null && userInfoManager.getOptOut() || blockedActionTypes.contains(action.actionType);
        }

        public void setUserInfoManager(@NonNull UserInfoManager userInfoManager) {
            this.userInfoManager = userInfoManager;
        }
    }

}
