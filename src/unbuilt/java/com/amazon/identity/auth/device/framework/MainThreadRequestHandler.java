/*
 * Adapts a request handler so that network work runs off the calling thread while every listener
 * callback is re-posted through a Handler bound to the main looper. The constructor builds the
 * handler first. It then wraps the caller's ResponseListener in an anonymous listener whose five
 * methods each forward the same arguments inside a Runnable handed to HandlerUtils.post. That
 * wrapper goes to a new AuthRequestHandler together with the request, token store and connection
 * config. start only submits the delegate's start to a background thread, so callers must not
 * expect results before it returns.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.utils.HandlerUtils;
import com.amazon.identity.auth.device.utils.ThreadUtils;
import com.amazon.identity.kcpsdk.auth.AuthRequest;
import com.amazon.identity.kcpsdk.auth.AuthRequestHandler;
import com.amazon.identity.kcpsdk.auth.ResponseListener;
import com.amazon.identity.kcpsdk.auth.TokenStore;
import com.amazon.identity.kcpsdk.common.WebRequest;
import com.amazon.identity.kcpsdk.common.WebResponseHeaders;

/**
 * Wraps an AuthRequestHandler such that all
 * callbacks are called on the main thread.
 */
public class MainThreadRequestHandler implements AuthRequest {

    /**
     * Assigned once in the constructor; the listener's Runnables read it each time a callback
     * fires.
     */
    private Handler mHandler;
    private final Context mContext;
    private final AuthRequestHandler delegate;
    private final ConnectionConfig authContext;

    public MainThreadRequestHandler(final Context context,
                                    final WebRequest request,
                                    final ResponseListener responseListener,
                                    final TokenStore tokenHelper,
                                    final ConnectionConfig authContext) {

        mContext = context;
        this.authContext = authContext;

        final Looper mainLooper = Looper.getMainLooper();
        // If no main looper is returned, this falls back to a handler on the current thread's
        // looper; Android's no-argument Handler constructor throws when the current thread has no
        // Looper.
        if (mainLooper != null) {
            mHandler = new Handler(mainLooper);
        }
        else {
            mHandler = new Handler();
        }

        // Passing the wrapper rather than responseListener means the delegate never calls the
        // caller's listener directly; every callback goes through mHandler.
        delegate = new AuthRequestHandler(mContext, request, new ResponseListener() {

            @Override
            public void onDataReceived(final byte[] responseData, final int numBytes) {
                HandlerUtils.post(mHandler, new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onDataReceived(responseData, numBytes);
                    }
                });
            }

            @Override
            public void sendRequest(final WebResponseHeaders httpRequest) {
                HandlerUtils.post(mHandler, new Runnable() {
                    @Override
                    public void run() {
                        responseListener.sendRequest(httpRequest);
                    }
                });
            }

            @Override
            public void onNetworkError() {
                HandlerUtils.post(mHandler, new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onNetworkError();
                    }
                });

            }

            @Override
            public void onParseComplete() {
                HandlerUtils.post(mHandler, new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onParseComplete();
                    }
                });

            }

            @Override
            public void onRequestFailed() {
                HandlerUtils.post(mHandler, new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onRequestFailed();
                    }
                });
            }
        }, tokenHelper, this.authContext);
    }

    @Override
    public void start() {
        // The delegate's start runs on a background thread, so this method returns before the
        // request is sent.
        ThreadUtils.submitToBackgroundThread(new Runnable() {
            @Override
            public void run() {
                delegate.start();
            }
        });
    }
}
