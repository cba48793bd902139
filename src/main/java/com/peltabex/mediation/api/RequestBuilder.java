package com.peltabex.mediation.api;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.parser.ResponseParser;

import java.util.List;

/**
 * Makes the requests APIBase sends: every reply is parsed by the same parser and goes to the same
 * listener.
 */
public class RequestBuilder {
    @NonNull
    private final ResponseParser mParser;
    @NonNull
    private final Request.Listener mListener;

    public RequestBuilder(@NonNull ResponseParser parser, @NonNull Request.Listener listener) {
        mParser = parser;
        mListener = listener;
    }

    @NonNull
    public Request createRequest(@NonNull Endpoint endpoint, @NonNull List<Action> actions) {
        return new Request(endpoint, actions, mParser, mListener);
    }
}
