// A plain stand-in for the Volley copy bundled with the MoPub SDK: the served Volley's request
// (com.android.volley.Request) under the package name the project imports.
package com.mopub.volley;

import com.android.volley.Response;

public abstract class Request<T> extends com.android.volley.Request<T> {
    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }
}
