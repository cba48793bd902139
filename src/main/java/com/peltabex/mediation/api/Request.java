package com.peltabex.mediation.api;

import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.log.FuseLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One POST of a batch of actions to their endpoint. The XML reply is parsed into a Response that
 * carries the actions and the time the request took, and goes to the listener on the main thread.
 * A failure goes to each action's listener instead.
 */
public class Request extends com.mopub.volley.Request<Response> {

    public interface Listener {
        void onResponse(@NonNull Response response);
    }

    private static final String TAG = "API Request";
    @NonNull
    private final List<Action> mActions;
    @NonNull
    private final ResponseParser mParser;
    @NonNull
    private final Listener mListener;
    private final long mStartTime = System.currentTimeMillis();

    Request(@NonNull Endpoint endpoint, @NonNull List<Action> actions, @NonNull ResponseParser parser, @NonNull Listener listener) {
        super(Method.POST, endpoint.getUrl(), null);
        mActions = actions;
        mParser = parser;
        mListener = listener;
        // A reply answers these actions only, so it must never be served from a cache.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * @return a JSON array of the actions in the order they were queued
     */
    @Override
    public byte[] getBody() {
        JSONArray array = new JSONArray();
        try {
            for (Action action : mActions) {
                array.put(action.toJSON());
            }
        } catch (JSONException e) {
            FuseLog.e(TAG, "Could not write actions", e);
        }
        return array.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected com.android.volley.Response<Response> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            Response response = mParser.parse(networkResponse.data);
            response.setRequestActions(mActions);
            response.setRequestDuration(System.currentTimeMillis() - mStartTime);
            return com.android.volley.Response.success(response, null);
        } catch (Exception e) {
            return com.android.volley.Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Response response) {
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        FuseError fuseError = error instanceof ParseError ? FuseError.XML_PARSE_ERROR : FuseError.REQUEST_FAILED;
        FuseLog.e(TAG, "Request failed: " + fuseError, error);
        for (Action action : mActions) {
            if (action.listener != null) {
                action.listener.onActionRequestFailed(fuseError);
            }
        }
    }
}
