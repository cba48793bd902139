package com.peltabex.mediation.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.FuseError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One call to the server: its type, the values sent with it and who hears when it fails. APIBase
 * numbers it and sends it to its type's endpoint in a batch.
 */
public class Action {

    public interface Listener {
        void onActionRequestFailed(@NonNull FuseError error);
    }

    @NonNull
    public final ActionType actionType;
    @Nullable
    public final Listener listener;
    @NonNull
    private final HashMap<String, String> mParameters;
    private int mActionCounter = -1;

    public Action(@NonNull ActionType actionType, @NonNull HashMap<String, String> parameters, @Nullable Listener listener) {
        this.actionType = actionType;
        this.mParameters = parameters;
        this.listener = listener;
    }

    @NonNull
    public Endpoint getEndpoint() {
        return actionType.endpoint;
    }

    public boolean isQueueable() {
        return actionType.queueable;
    }

    public void setActionCounter(int actionCounter) {
        mActionCounter = actionCounter;
    }

    /**
     * @return the action as sent: its values plus "id" (its number) and "type" (its type's value)
     */
    @NonNull
    JSONObject toJSON() throws JSONException {
        return new JSONObject(mParameters).put("id", mActionCounter).put("type", actionType.value);
    }

    @Override
    public String toString() {
        return "Action{" + actionType + " #" + mActionCounter + " " + mParameters + '}';
    }
}
