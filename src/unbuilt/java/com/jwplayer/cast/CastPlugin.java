/*
 * Bridges the Google Cast session lifecycle to a JavaScript casting plugin running in a WebView.
 * The page calls the JavascriptInterface methods, exposed under the name NativeCastPlugin, to
 * attach or detach the session listener and to query device availability, session state, device
 * name and current media. Session callbacks in turn execute scripts on
 * playerInstance.plugins.casting to start, stop or resume casting and to report volume and
 * background changes. A MediaRouter callback is registered while a session is starting or running,
 * so that unselecting the route ends the session. The sessionActive flag carries session state
 * across player setups, and most work is posted to the shared handler.
 */
package com.jwplayer.cast;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.jwplayer.e.a.events.SetupEvent;
import com.jwplayer.e.a.events.ConfigListener;
import com.jwplayer.lifecycle.LifecycleListener;
import com.jwplayer.lifecycle.LifecycleWrapper;
import com.longtailvideo.jwplayer.utils.HandlerResult;
import com.longtailvideo.jwplayer.webbridge.errors.ErrorReporter;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.FullscreenEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.types.PlayerEvent;

import org.json.JSONObject;

/**
 * Listens for the SETUP player event through ConfigListener and for host lifecycle changes through
 * LifecycleListener; the constructor makes both registrations.
 */
public final class CastPlugin implements ConfigListener, LifecycleListener {
    public CastContext castContext;
    private final MediaRouter mediaRouter;
    private Cast.Listener castListener;
    private PlayerJsBridge playerBridge;
    private Handler handler;
    private final ErrorReporter errorReporter;
    /**
     * Built in the constructor but attached only when the page calls addSessionManagerListener, so
     * session events reach the page only after that call.
     */
    private final SessionManagerListener<CastSession> sessionListener;
    private final String startErrorMessage = "Failed to start cast session";
    private final String resumeErrorMessage = "Failed to resume cast session";
    private final String mediaErrorMessage = "Could not cast the chosen media file";
    private final String playbackErrorMessage = "Encountered error with cast playback";

    /**
     * Added when a session starts and removed once it ends; when the route is unselected, the
     * current session is ended with stopCasting set to true, which also stops playback on the
     * receiver.
     */
    private final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public final void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            castContext.getSessionManager().endCurrentSession(true);
        }
    };

    /**
     * Set true on a started or resumed session and false on a failure or an end, so onConfig can
     * replay startCasting for a player that is set up while a session is already live.
     */
    private boolean sessionActive = false;

    public CastPlugin(
            CastContext castContext,
            MediaRouter mediaRouter,
            PlayerJsBridge playerBridge,
            Handler handler,
            LifecycleWrapper lifecycleWrapper,
            FullscreenEventDispatcher<PlayerEvent> eventDispatcher,
            ErrorReporter errorReporter,
            WebView webView) {
        this.castContext = castContext;
        this.mediaRouter = mediaRouter;
        this.playerBridge = playerBridge;
        this.handler = handler;
        this.errorReporter = errorReporter;

        // Registration is posted to the handler rather than done inline, so the interface is added
        // when the handler runs it, not during construction.
        this.handler.post(() -> this.registerWebViewInterface(webView));

        // The callback only posts notifyVolumeChanged, which rereads the volume from the current
        // session rather than taking a value from the callback.
        this.castListener = new Cast.Listener() {
            @Override
            public final void onVolumeChanged() {
                CastPlugin.this.handler.post(() -> CastPlugin.this.notifyVolumeChanged());
            }
        };
        eventDispatcher.addListener(PlayerEvent.SETUP, this);

        this.sessionListener = new SessionManagerListener() {
            @Override
            public final void onSessionStarting(Session session) {
                // Routes are watched from the start of the attempt, so a route unselected while
                // connecting still ends the session through routeCallback.
                handler.post(() -> CastPlugin.this.addRouteCallback());
            }

            @Override
            public final void onSessionStarted(Session session, String sessionId) {
                CastSession castSession = (CastSession) session;
                playerBridge.jsExecutor.execute("playerInstance.plugins.casting.".concat("startCasting();"), true, true);
                sessionActive = true;
                // Added here and removed in onSessionEnded, so volume notifications follow a
                // started session's lifetime.
                castSession.addCastListener(castListener);
            }

            @Override
            public final void onSessionStartFailed(Session session, int error) {
                sessionActive = false;
                errorReporter.reportError(startErrorMessage, error);
            }

            @Override
            public final void onSessionEnding(Session session) {
            }

            @Override
            public final void onSessionEnded(Session session, int error) {
                CastSession castSession = (CastSession) session;
                playerBridge.jsExecutor.execute("playerInstance.plugins.casting.".concat("stopCasting();"), true, true);
                // Removal is posted after stopCasting is sent, so the route callback is dropped
                // once the session has ended.
                handler.post(() -> CastPlugin.this.removeRouteCallback());
                sessionActive = false;
                castSession.removeCastListener(castListener);

                // Codes 2104 and 2003 mean the media could not be cast; any other code except 0 and 8 is a playback error
                if (error == 2104 || error == 2003) {
                    errorReporter.reportError(mediaErrorMessage, error);
                } else if ((error != 0 && error != 8) || error == 7) {
                    errorReporter.reportError(playbackErrorMessage, error);
                }
            }

            @Override
            public final void onSessionResuming(Session session, String sessionId) {
            }

            @Override
            public final void onSessionResumed(Session session, boolean wasSuspended) {
                playerBridge.jsExecutor.execute("playerInstance.plugins.casting.".concat("resumeCasting();"), true, true);
                sessionActive = true;
            }

            @Override
            public final void onSessionResumeFailed(Session session, int reason) {
                sessionActive = false;
                errorReporter.reportError(resumeErrorMessage, reason);
            }

            @Override
            public final void onSessionSuspended(Session session, int reason) {
            }
        };

        // The session manager may be null, so it is checked before the current session is read; a
        // connected session found here makes the page resume casting at once, without waiting for
        // a session callback.
        final Session currentSession = castContext.getSessionManager() == null ? null
                : castContext.getSessionManager().getCurrentCastSession();
        if (currentSession != null && !currentSession.isDisconnected()) {
            playerBridge.jsExecutor.execute("playerInstance.plugins.casting.".concat("resumeCasting();"), true, true);
        }

        lifecycleWrapper.addListener(this);
    }

    /**
     * Register NativeCastPlugin for webview communication
     */
    private void registerWebViewInterface(WebView webView) {
        webView.addJavascriptInterface(this, "NativeCastPlugin");
    }

    /** Notify Cast plugin when volume has changed */
    private void notifyVolumeChanged() {
        // Returns without notifying when there is no session. With a volume of 0.5 the executed
        // script becomes playerInstance.plugins.casting.triggerVolumeChanged(0.5);.
        final CastSession currentSession =
                castContext.getSessionManager() == null ? null
                        : castContext.getSessionManager().getCurrentCastSession();
        if (currentSession == null) {
            return;
        }
        final double volume = currentSession.getVolume();
        final String js = "triggerVolumeChanged(" + volume + ");";
        playerBridge.jsExecutor.execute("playerInstance.plugins.casting.".concat(String.valueOf(js)), true, true);
    }

    private void addRouteCallback() {
        // Removing before adding keeps the callback from being registered twice when
        // onSessionStarting fires for repeated attempts.
        this.mediaRouter.removeCallback(this.routeCallback);
        final MediaRouteSelector.Builder routeSelector = new MediaRouteSelector.Builder();
        // Only routes that offer the remote playback control category are watched, so unselecting
        // other routes does not end the session.
        routeSelector.addControlCategory("android.media.intent.category.REMOTE_PLAYBACK");
        this.mediaRouter.addCallback(routeSelector.build(), this.routeCallback);
    }

    private void removeRouteCallback() {
        this.mediaRouter.removeCallback(this.routeCallback);
    }

    private void notifyBackgrounded(boolean isBackgrounded) {
        // For true the executed script is playerInstance.plugins.casting.onBackgrounded(true);,
        // and for false it ends in onBackgrounded(false);.
        final String js = "onBackgrounded(" + isBackgrounded + ");";
        playerBridge.jsExecutor.execute("playerInstance.plugins.casting.".concat(String.valueOf(js)), true, true);
    }

    /**
     * Attach the cast SessionManagerListener
     */
    @JavascriptInterface
    public final void addSessionManagerListener() {
        // JavascriptInterface methods are called on a WebView background thread, so the session
        // manager work is posted to the handler instead of being done here.
        handler.post(() -> attachSessionListener());
    }
    private void attachSessionListener() {
        // Removing first makes repeated calls from the page leave a single registration rather
        // than duplicate callbacks.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
    }

    /**
     * Detach the cast SessionManagerListener.
     */
    @JavascriptInterface
    public final void removeSessionManagerListener() {
        handler.post(() -> detachSessionListener());
    }
    private void detachSessionListener() {
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    }

    /**
     * Returns true if there are known Cast receivers or if we are connected to a Cast receiver, and
     * false otherwise.
     */
    @JavascriptInterface
    public final boolean isAvailable() {
        // HandlerResult is built with the handler and the hasCastDevices lookup, and its result
        // goes back to the page; any cast state other than 1 counts as available.
        return new HandlerResult<Boolean>(handler, () -> hasCastDevices()).getResult();
    }

    private Boolean hasCastDevices() {
        return castContext.getCastState() != 1;
    }

    /**
     * Returns true if a CastSession is currently active, and false otherwise.
     */
    @JavascriptInterface
    public final boolean isActive() {
        return new HandlerResult<Boolean>(handler, () -> hasActiveSession()).getResult();
    }

    private Boolean hasActiveSession() {
        final CastSession currentSession = castContext.getSessionManager() == null ? null
                : castContext.getSessionManager().getCurrentCastSession();
        // A session object that exists but reports itself disconnected counts as inactive.
        return currentSession != null && !currentSession.isDisconnected();
    }

    /**
     * Returns the name of the currently connected Cast Receiver, or an empty string if no Cast
     * Receiver is connected
     */
    @JavascriptInterface
    public final String getDeviceName() {
        return new HandlerResult<String>(handler, () -> readDeviceName()).getResult();
    }
    private String readDeviceName() {
        String deviceName = "";
        final CastSession currentSession = castContext.getSessionManager() == null ?
                null : castContext.getSessionManager().getCurrentCastSession();
        if (currentSession != null) {
            final CastDevice device = currentSession.getCastDevice();
            if (device != null) {
                deviceName = device.getFriendlyName();
            }
        }
        return deviceName;
    }

    /**
     * Gets the JSON string of the media currently loaded on the CastSession's RemoteMediaClient.
     * Will return null if no media item is loaded.
     */
    @JavascriptInterface
    public final String getMediaClientCurrentItemJsonString() {
        return new HandlerResult<String>(handler, () -> readCurrentItemJson()).getResult();
    }
    private String readCurrentItemJson() {
        final CastSession currentSession = castContext.getSessionManager() == null ?
                null : castContext.getSessionManager().getCurrentCastSession();
        String currentItem = null;
        // When a current item exists it is serialized with MediaQueueItem.toJson and returned as a
        // string; a missing session, remote media client or item leaves the result null.
        if (currentSession == null
                || currentSession.getRemoteMediaClient() == null
                || currentSession.getRemoteMediaClient().getCurrentItem() == null) {
        } else {
            final MediaQueueItem item = currentSession.getRemoteMediaClient().getCurrentItem();
            final JSONObject json = item.toJson();
            currentItem = json.toString();
        }
        return currentItem;
    }

    @Override
    public final void onConfig(SetupEvent setupEvent) {
        // A player that is set up while a session is live would otherwise not know it is casting;
        // resending startCasting brings it back in step.
        if (sessionActive) {
            playerBridge.jsExecutor.execute("playerInstance.plugins.casting.".concat("startCasting();"), true, true);
        }
    }

    @Override
    public final void onDestroy() {
        // Only the session listener is detached here; the route callback is removed only in
        // onSessionEnded.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    }

    @Override
    public final void onForeground() {
        // Foregrounding reports false, and like the other lifecycle notices it is posted to the
        // handler before the script runs.
        handler.post(() -> notifyBackgrounded(false));
    }

    @Override
    public final void onBackground() {
        handler.post(() -> notifyBackgrounded(true));
    }

    @Override
    public final void onStop() {
        // Stopping is reported to the page exactly as backgrounding is, as onBackgrounded(true).
        handler.post(() -> notifyBackgrounded(true));
    }
}
