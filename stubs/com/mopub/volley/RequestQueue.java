// A plain stand-in for the Volley copy bundled with the MoPub SDK: the served Volley's request
// queue (com.android.volley.RequestQueue) under the package name the project imports.
package com.mopub.volley;

import com.android.volley.Cache;
import com.android.volley.Network;

public class RequestQueue extends com.android.volley.RequestQueue {
    public RequestQueue(Cache cache, Network network) {
        super(cache, network);
    }
}
