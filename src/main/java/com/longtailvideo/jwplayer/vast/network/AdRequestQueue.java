/*
 * Sends ad requests as Volley string requests through a queue created for the given context,
 * filling a numeric value into each tag URL first, and stops that queue once the lifecycle
 * dispatcher reports destroy.
 */
package com.longtailvideo.jwplayer.vast.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jwplayer.playerinit.AdRequestBuilder;
import com.longtailvideo.jwplayer.utils.lifecycle.LifecycleEvent;
import com.longtailvideo.jwplayer.utils.lifecycle.LifecycleEventDispatcher;
import com.longtailvideo.jwplayer.utils.lifecycle.LifecycleListener;

public final class AdRequestQueue implements LifecycleListener {
    private RequestQueue requestQueue;
    private AdRequestBuilder requestBuilder;

    public AdRequestQueue(Context context, AdRequestBuilder requestBuilder, LifecycleEventDispatcher lifecycleEvents) {
        this.requestBuilder = requestBuilder;
        requestQueue = Volley.newRequestQueue(context);
        lifecycleEvents.addListener(LifecycleEvent.ON_DESTROY, this);
    }

    public void sendAdRequest(String tag, int cbValue) {
        // The cache is emptied before every send, so no earlier cached response is reused for the
        // same URL.
        requestQueue.getCache().clear();
        // Every "[REASON]" in the tag becomes cbValue, so 3 turns "r=[REASON]" into "r=3".
        tag = tag.replace("[REASON]", String.valueOf(cbValue));
        Request<?> request = AdRequestBuilder.createStringRequest(tag);
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        requestQueue.stop();
    }
}
