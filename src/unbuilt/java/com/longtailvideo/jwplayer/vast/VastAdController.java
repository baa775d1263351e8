/*
 * Drives the native VAST ad overlay from ad, fullscreen and controls events. The constructor
 * subscribes this object to the three dispatchers and adds a hidden VastAdView that fills the ad
 * container. The event handlers then swap visibility between that view and the player's controls
 * container, and push pod, countdown, skip and progress data into the view. User actions on the
 * view come back through an AdPlaybackListener, which runs player scripts over the web bridge,
 * requests fullscreen changes or starts and stops ad playback. Later handlers read back state that
 * earlier ones stored, in isFullscreen and in view fields such as adPodMessage and skipOffset.
 */
package com.longtailvideo.jwplayer.vast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jwplayer.core.AdSkipHandler;
import com.jwplayer.core.WebViewBridge;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.configuration.ads.AdvertisingWithVastCustomizations;
import com.jwplayer.pub.api.configuration.ads.VmapAdvertisingConfig;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.AdImpressionEvent;
import com.jwplayer.pub.api.events.AdMetaEvent;
import com.jwplayer.pub.api.events.AdPauseEvent;
import com.jwplayer.pub.api.events.AdPlayEvent;
import com.jwplayer.pub.api.events.AdTimeEvent;
import com.jwplayer.pub.api.events.ControlsEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.ui.views.ControlsContainerView;
import com.longtailvideo.jwplayer.R;
import com.longtailvideo.jwplayer.playback.AdPlaybackController;
import com.longtailvideo.jwplayer.vast.ui.VastAdView;
import com.longtailvideo.jwplayer.webbridge.FullscreenController;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.AdEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.ControlsEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.FullscreenEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.types.AdEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.UiEventType;

@SuppressWarnings("WeakerAccess")
public final class VastAdController implements AdvertisingEvents.OnAdBreakEndListener,
                                               AdvertisingEvents.OnAdBreakStartListener,
                                               AdvertisingEvents.OnAdImpressionListener,
                                               AdvertisingEvents.OnAdMetaListener,
                                               AdvertisingEvents.OnAdPauseListener,
                                               AdvertisingEvents.OnAdPlayListener,
                                               AdvertisingEvents.OnAdTimeListener,
                                               VideoPlayerEvents.OnControlsListener,
                                               VideoPlayerEvents.OnFullscreenListener
{
    public final VastAdView vastAdView;
    public final FrameLayout adContainer;
    public final ControlsContainerView controlsContainer;
    public final AdEventDispatcher adEvents;
    public final FullscreenEventDispatcher<PlayerEventType> fullscreenEvents;
    public final ControlsEventDispatcher controlsEvents;

    private final AdvertisingWithVastCustomizations adConfig;
    private final JWPlayer jwPlayer;
    private final WebViewBridge webViewBridge;
    private final AdPlaybackController adPlaybackController;
    private final FullscreenController fullscreenController;
    private final AdSkipHandler adSkipHandler;
    /**
     * Callback handed to the view; its methods turn taps into bridge scripts, fullscreen requests,
     * skip handling or ad playback start and stop.
     */
    private final AdPlaybackListener adPlaybackListener;
    private final boolean isVmapConfig;

    private String adTag;
    private String creativeType;
    /**
     * Last fullscreen state reported by onFullscreen; it starts false, and toggleFullscreen
     * requests its opposite, so it must track the real state for the toggle to flip correctly.
     */
    private boolean isFullscreen;

    public VastAdController(AdvertisingWithVastCustomizations advertisingWithVastCustomizations, FrameLayout adContainer, ControlsContainerView controlsContainer, FullscreenController fullscreenController, AdEventDispatcher adEvents, FullscreenEventDispatcher<PlayerEventType> fullscreenEvents, ControlsEventDispatcher controlsEvents, JWPlayer jwPlayer,AdPlaybackController adPlaybackController, WebViewBridge webViewBridge, AdSkipHandler adSkipHandler) {
        this.adContainer = adContainer;
        this.controlsContainer = controlsContainer;
        this.adEvents = adEvents;
        this.fullscreenEvents = fullscreenEvents;
        this.controlsEvents = controlsEvents;
        this.fullscreenController = fullscreenController;
        isFullscreen = false;
        this.adConfig = advertisingWithVastCustomizations;
        isVmapConfig = advertisingWithVastCustomizations instanceof VmapAdvertisingConfig;
        adTag = "";
        creativeType = "";
        this.jwPlayer = jwPlayer;
        this.adPlaybackController = adPlaybackController;
        this.webViewBridge = webViewBridge;
        this.adSkipHandler = adSkipHandler;

        this.adEvents.addListener(AdEventType.AD_IMPRESSION, this);
        this.adEvents.addListener(AdEventType.AD_BREAK_START, this);
        this.adEvents.addListener(AdEventType.AD_BREAK_END, this);
        this.adEvents.addListener(AdEventType.AD_PLAY, this);
        this.adEvents.addListener(AdEventType.AD_PAUSE, this);
        this.adEvents.addListener(AdEventType.AD_TIME, this);
        this.adEvents.addListener(AdEventType.AD_META, this);
        this.fullscreenEvents.addListener(PlayerEventType.FULLSCREEN, this);
        this.controlsEvents.addListener(UiEventType.CONTROLS, this);

        // Built before addAdView runs below, because addAdView passes this listener to the new
        // view; running addAdView first would hand the view a null listener.
        adPlaybackListener = new AdPlaybackListener() {
            @Override
            public void toggleFullscreen() { fullscreenController.setFullscreen(!isFullscreen); }
            @Override
            public void resumeAd() {webViewBridge.scriptRunner.run("playerInstance.pauseAd(false);", true, true);}
            @Override
            public void pauseAd() {webViewBridge.scriptRunner.run("playerInstance.pauseAd(true);", true, true);}
            @Override
            public void skipAd() {webViewBridge.scriptRunner.run("playerInstance.skipAd();", true, true);}
            @Override
            public void handleAdClick() {adSkipHandler.handle();}
            @Override
            public boolean isAdPlaybackEnabled() { return adPlaybackController.isAvailable(); }
            @Override
            public void toggleAdPlayback() {
                if (adPlaybackController.isActive()) {
                    adPlaybackController.stop();
                } else {
                    adPlaybackController.start();
                }
            }
        };

        vastAdView = addAdView(adContainer);
    }

    /**
     * The view is created hidden, so nothing shows until an ad break starts; it is sized to fill
     * the container and wired to the playback listener.
     */
    private VastAdView addAdView(ViewGroup adContainer) {
        VastAdView view = new VastAdView(adContainer.getContext());
        view.setVisibility(View.GONE);
        adContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnPlaybackListener(adPlaybackListener);

        return view;
    }

    @Override
    public void onAdBreakEnd(AdBreakEndEvent event) {
        // Reverses onAdBreakStart: the view is told the break ended and hidden, and the player
        // controls are shown again.
        vastAdView.endAdBreak();
        vastAdView.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdBreakStart(AdBreakStartEvent event) {
        // Player controls hide for the break, and the ad view shows only if the UI config asks for
        // ad controls. Skip stays hidden, and the loading text stays until the first onAdTime
        // rewrites the message.
        controlsContainer.setVisibility(View.GONE);
        vastAdView.setVisibility(jwPlayer.getConfig().getUiConfig().isAdsControlsDisplayed() ? View.VISIBLE: View.GONE);
        vastAdView.setSkipButtonVisibility(false);
        vastAdView.messageView.setText(R.string.jwplayer_advertising_loading_ad);
        vastAdView.startAdBreak();
    }

    @Override
    public void onAdImpression(AdImpressionEvent event) {
        String clickThroughUrl = event.getClickThroughUrl();
        // The click-through view appears only when the impression carries a URL; a null or empty
        // URL hides it.
        vastAdView.clickThroughView.setVisibility(clickThroughUrl != null && !clickThroughUrl.isEmpty() ? View.VISIBLE : View.GONE);
        adTag = event.getTag();
        creativeType = event.getCreativeType();

        String localizedAdMessage = adConfig.getAdPodMessage();
        int currentPosition = event.getPodcount();
        int maxPosition = event.getSequence();
        // A pod prefix is built only when podcount exceeds 1, and a lone ad gets an empty prefix.
        // Sequence fills the first slot and podcount the second: with sequence 2 and podcount 3, a
        // custom message "__AD_POD_CURRENT__ of __AD_POD_LENGTH__" becomes "2 of 3".
        if (currentPosition > 1) {
            // A null or empty configured message falls back to the localized resource string,
            // formatted with the same two numbers.
            if (localizedAdMessage == null || localizedAdMessage.equals("")) {
                localizedAdMessage = vastAdView.getContext().getString(R.string.jwplayer_advertising_ad_x_of_y, maxPosition, currentPosition);
            } else {
                localizedAdMessage = localizedAdMessage.replace("__AD_POD_CURRENT__", Integer.toString(maxPosition));
                localizedAdMessage = localizedAdMessage.replace("__AD_POD_LENGTH__", Integer.toString(currentPosition));
            }
        } else {
            localizedAdMessage = "";
        }

        // Stored on the view so that each onAdTime can put it in front of the countdown text.
        vastAdView.adPodMessage = localizedAdMessage;
    }

    @Override
    public void onAdMeta(AdMetaEvent event) {
        // Supply the VastAdView with the configured ad message and skip offset
        int skipOffset = event.getSkipOffset();
        vastAdView.setAdMessage(adConfig.getAdMessage());
        // Kept on the view because onControls reads it to decide whether the skip button may show;
        // an offset of 0 or less keeps the button hidden.
        vastAdView.skipOffset = skipOffset;
        vastAdView.skipButton.setSkipOffset(skipOffset);
        vastAdView.skipButton.setSkipMessage(adConfig.getSkipMessage());
        vastAdView.skipButton.setSkipText(adConfig.getSkipText());
    }

    @Override
    public void onAdPause(AdPauseEvent event) {
        vastAdView.setPlayButtonStatus(false);
    }

    @Override
    public void onAdPlay(AdPlayEvent event) {
        // hide player controls, but not ad controls
        controlsContainer.setVisibility(View.GONE);
        vastAdView.setPlayButtonStatus(true);
    }

    @Override
    public void onAdTime(AdTimeEvent event) {
        // Update the view
        double position = event.getPosition();
        double duration = event.getDuration();
        // Remaining time is rounded to whole seconds: duration 30.0 and position 12.6 give 17.4,
        // shown as 17.
        int remainingSeconds = (int) Math.round(duration - position);
        // The pod prefix and the ad message are joined into one format string, so the seconds
        // value fills a placeholder in either part. A message without a placeholder shows no
        // countdown.
        vastAdView.messageView.setText(String.format(vastAdView.adPodMessage + vastAdView.adMessage, remainingSeconds));
        vastAdView.skipButton.updateTime(position, duration);
        // The bar runs in milliseconds: duration 30.0 gives a max of 30000 and position 12.6 gives
        // a progress of 12600. The absolute value is taken after truncation to int.
        vastAdView.progressBar.setMax(Math.abs((int) (duration * 1000.0)));
        vastAdView.progressBar.setProgress(Math.abs((int) (position * 1000.0)));
    }

    @Override
    public void onFullscreen(FullscreenEvent event) {
        // Keeps isFullscreen in step with the player, so toggleFullscreen requests the opposite
        // state.
        isFullscreen = event.getFullscreen();
        vastAdView.setIsFullscreen(isFullscreen);
    }

    /**
     * Hide ad page view UI when controls get hidden
     * @param event - indicates whether or not controls are shown
     */
    @Override
    public void onControls(ControlsEvent event) {
        boolean controls = event.getControls();
        vastAdView.playButton.setVisibility(controls ? View.VISIBLE : View.GONE);
        vastAdView.fullscreenButton.setVisibility(controls ? View.VISIBLE : View.GONE);
        vastAdView.messageView.setVisibility(controls ? View.VISIBLE : View.GONE);
        // Skip needs both visible controls and a positive offset from onAdMeta; the ad-playback
        // button needs the listener to report that ad playback is available.
        vastAdView.skipButton.setVisibility(controls && vastAdView.skipOffset > 0 ? View.VISIBLE : View.GONE);
        vastAdView.progressBar.setVisibility(controls ? View.VISIBLE : View.GONE);
        vastAdView.adPlaybackButton.setVisibility(controls && vastAdView.playbackListener.isAdPlaybackEnabled() ? View.VISIBLE : View.GONE);
        // The whole ad view shows only while controls are on and the player controls container is
        // hidden, as it is after onAdBreakStart or onAdPlay. Once onAdBreakEnd shows the container
        // again, controls events keep the view hidden.
        vastAdView.setVisibility(event.getControls() && controlsContainer.getVisibility() == View.GONE
                ? View.VISIBLE
                : View.GONE);
    }
}
