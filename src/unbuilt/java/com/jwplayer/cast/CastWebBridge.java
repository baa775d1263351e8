/*
 * Connects a JavaScript player running in a WebView to a Cast receiver. Methods exposed to
 * JavaScript under the name "NativeCastProvider" post their work to the shared handler, where each
 * looks up the current CastSession's RemoteMediaClient and acts on it or does nothing when there
 * is none. setCastMediaItem parses a JSON playlist item and loads it on the receiver; once media
 * status is available, onMediaLoaded builds the caption menu and a map from menu positions to Cast
 * track ids, which setActiveTrack and sendActiveTracks later read through trackManager. Getters
 * return receiver values to JavaScript through HandlerCall, and seeks are debounced through
 * pendingSeek. onPlayerInitialized must supply the player before any item finishes loading,
 * because onMediaLoaded reads its captions.
 */
package com.jwplayer.cast;

import android.net.Uri;
import android.os.Handler;
import android.util.SparseLongArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.jwplayer.core.serialization.json.ItemSerializer;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.playlists.MediaSource;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.webbridge.events.dispatch.FullscreenEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.types.EventType;
import com.longtailvideo.jwplayer.webbridge.PlaybackOptions;
import com.longtailvideo.jwplayer.webbridge.captions.CaptionHelper;
import com.longtailvideo.jwplayer.source.util.MimeTypeResolver;
import com.longtailvideo.jwplayer.utils.HandlerCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for player initialization so that onMediaLoaded can read the player's caption list
 * and current caption selection.
 */
public final class CastWebBridge implements JWPlayer.PlayerInitializationListener {

    private final CastContext castContext;
    private final PlayerJsBridge playerBridge;
    private final Handler handler;
    private final ItemSerializer serializer;
    private final TrackFactory trackFactory;
    private final FullscreenEventDispatcher<EventType> playerEvents;
    private final FullscreenEventDispatcher<EventType> stateEvents;
    private final CaptionHelper captionHelper;
    private final PlaybackOptions playbackOptions;

    /**
     * Replaced on every onMediaLoaded; setActiveTrack and sendActiveTracks read it, so they need
     * at least one loaded item first.
     */
    private TrackManager trackManager;
    /**
     * Receives status and progress updates for the client the last item loaded on; detached from
     * that client before a new one is made.
     */
    private MediaListener mediaListener;
    /**
     * The seek waiting on the handler to run; each new seek removes it before posting a
     * replacement.
     */
    private SeekTask pendingSeek;
    /**
     * Set by onPlayerInitialized; null until then.
     */
    private JWPlayer player;

    public CastWebBridge(CastContext castContext,
                         PlayerJsBridge playerBridge,
                         Handler handler,
                         ItemSerializer serializer,
                         TrackFactory trackFactory,
                         FullscreenEventDispatcher<EventType> playerEvents,
                         FullscreenEventDispatcher<EventType> stateEvents,
                         CaptionHelper captionHelper,
                         WebView webView,
                         PlaybackOptions playbackOptions) {
        this.castContext = castContext;
        this.playerBridge = playerBridge;
        this.handler = handler;
        this.serializer = serializer;
        this.trackFactory = trackFactory;
        this.playerEvents = playerEvents;
        this.stateEvents = stateEvents;
        this.captionHelper = captionHelper;
        this.playbackOptions = playbackOptions;
        // Registration goes through the handler, like all other Cast work here, rather than
        // running directly in the constructor's caller.
        handler.post(() -> registerJavascriptInterface(webView));
    }

    private void registerJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(this, "NativeCastProvider");
    }

    /**
     * Runs on the thread JavaScript calls in on, so the load is posted to the handler. position is
     * in seconds and index is the item's playlist position, which is stored in the Cast metadata.
     */
    @JavascriptInterface
    public void setCastMediaItem(String item,
                                 int index,
                                 long position,
                                 boolean reloadCache) {
        handler.post(() -> loadItem(item, reloadCache, index, position));
    }

    /**
     * With reloadCache true and media already known to the receiver, nothing is loaded and the
     * current media is rebuilt into menus; otherwise a full load request is sent and onMediaLoaded
     * waits for its status.
     */
    private void loadItem(String item, boolean reloadCache, int index, long position) {
        PlaylistItem playlistItem = null;
        // A JSON error is printed and leaves playlistItem null, so the method returns without
        // touching the receiver.
        try {
            playlistItem = serializer.parseJson(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (playlistItem == null) {
            return;
        }

        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client == null) {
            return;
        }

        // Loads when a reload was not asked for, or when the receiver has no media status to
        // reuse.
        if (!reloadCache || client.getMediaStatus() == null) {
            String src = null;
            if (playlistItem != null) {
                // Source choice: the item's own file, replaced by the first source marked default,
                // else by the first source; e.g. sources [a, b(default)] give b, and [a, b] with
                // no default give a. An empty source list keeps the item's file.
                src = playlistItem.getFile();

                if (!playlistItem.getSources().isEmpty()) {
                    List<MediaSource> sources = playlistItem.getSources();

                    for (int i = 0; i < sources.size(); i++) {
                        MediaSource source = sources.get(i);

                        if (source.getDefault()) {
                            src = source.getFile();
                            break;
                        }
                    }

                    if (src == null) {
                        src = sources.get(0).getFile();
                    }
                }
            }


            // The content type comes from the chosen URL; the stream is always declared buffered.
            String mimeType = MimeTypeResolver.getMimeType(Uri.parse(src));
            MediaInfo.Builder infoBuilder =
                    new MediaInfo.Builder(src).setContentType(mimeType).setStreamType(
                            MediaInfo.STREAM_TYPE_BUFFERED);
            MediaMetadata
                    metadata =
                    new MediaMetadata();
            if (playlistItem != null) {
                String title = playlistItem.getTitle();
                String poster = playlistItem.getImage();
                String description = playlistItem.getDescription();
                // Strings equal to "undefined" come from JavaScript values that were never set, so
                // they are left out of the metadata like null or empty ones.
                if (title != null && !title.isEmpty() && !"undefined".equals(title)) {
                    metadata.putString(MediaMetadata.KEY_TITLE, title);
                }

                if (description != null && !description.isEmpty() && !"undefined".equals(
                        description)) {
                    metadata.putString(MediaMetadata.KEY_SUBTITLE, description);
                }

                if (poster != null && !poster.isEmpty() && !"undefined".equals(poster)) {
                    WebImage webImage = new WebImage(Uri.parse(poster));
                    metadata.addImage(webImage);
                }

                // getCurrentIndex reads this "index" key back to report which playlist item the
                // receiver is playing.
                metadata.putInt("index", index);
            }

            infoBuilder.setMetadata(metadata);

            // The whole item travels as custom data, and its caption tracks come from
            // trackFactory.
            JSONObject itemObject = serializer.toJson(playlistItem);
            infoBuilder.setCustomData(itemObject);
            infoBuilder.setMediaTracks(trackFactory.buildTracks(playlistItem));
            MediaInfo mediaInfo = infoBuilder.build();
            // An empty queue is built through a separate request builder, and its queue data is
            // copied into the real load request.
            MediaQueueData.Builder queueBuilder = new MediaQueueData.Builder();
            MediaLoadRequestData.Builder requestBuilder = new MediaLoadRequestData.Builder();
            requestBuilder.setQueueData(queueBuilder.build());

            final MediaLoadRequestData.Builder loadBuilder = new MediaLoadRequestData.Builder();
            loadBuilder.setMediaInfo(mediaInfo);
            loadBuilder.setAutoplay(playbackOptions.autostart);
            loadBuilder.setQueueData(requestBuilder.build().getQueueData());
            // Cast positions are in milliseconds, so 12 seconds become 12000.
            loadBuilder.setCurrentTime(position * 1000L);

            // Waits for the first status update that carries media status, then unregisters itself
            // so onMediaLoaded runs once for this load.
            final RemoteMediaClient.Callback cb = new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    if (client.getMediaStatus() != null) {
                        client.unregisterCallback(this);
                        onMediaLoaded(client);
                    }
                }
            };
            client.registerCallback(cb);
            client.load(loadBuilder.build());
        } else {
            onMediaLoaded(client);
        }
    }

    /**
     * Both callers reach here only when client has media status, which the track lookups below
     * rely on.
     */
    private void onMediaLoaded(RemoteMediaClient client) {
        // The old listener is detached from the client it was registered on, which may differ from
        // the new client, so it stops receiving updates.
        if (mediaListener != null) {
            mediaListener.client.unregisterCallback(mediaListener);
            mediaListener.client.removeProgressListener(mediaListener);
        }

        mediaListener = new MediaListener(castContext, client, playerBridge, playerEvents, stateEvents, new CaptionConverter(), player);
        trackManager = new TrackManager(this, trackFactory, captionHelper);
        List<MediaTrack> tracks = client.getMediaStatus().getMediaInfo().getMediaTracks();
        long[] activeTracks = client.getMediaStatus().getActiveTrackIds();
        TrackManager trackManager = this.trackManager;
        JWPlayer player = this.player;
        List<Caption> captions = new ArrayList<>();
        if (player.getCaptionsList() != null) {
            captions = player.getCaptionsList();
        }

        // When the receiver reports no tracks, tracks are made from the player's captions so the
        // menu can still be matched.
        if (tracks.isEmpty()) {
            tracks = trackManager.captionConverter.captionsToTracks(captions);
        }

        // Maps menu positions to Cast track ids; position 0 is the Off entry and has no mapping.
        trackManager.trackIds = new SparseLongArray(captions.size());
        List<Caption> trackOptions = new ArrayList<>();
        // Off always takes menu position 0, so matched captions start at 1.
        Caption offCaption = new Caption.Builder().file("off")
                .kind(CaptionType.CAPTIONS)
                .label("Off")
                .isDefault(false)
                .build();
        trackOptions.add(offCaption);
        int activeIndex = 0;
        int trackCount = tracks.size();

        // Example: tracks with ids 7 (matches caption A), 9 (no match) and 11 (matches B), active
        // ids [11], give menu [Off, A, B], map {1→7, 2→11} and activeIndex 2. Tracks without a
        // matching caption are skipped.
        for (int i = 0; i < trackCount; ++i) {
            MediaTrack track = tracks.get(i);
            Caption option = trackManager.captionConverter.findCaption(captions, track);
            if (option != null) {
                if (activeTracks != null) {

                    for (int j = 0; j < activeTracks.length; ++j) {
                        if (activeTracks[j] == track.getId()) {
                            activeIndex = trackOptions.size();
                        }
                    }
                }

                trackManager.trackIds.append(trackOptions.size(), track.getId());
                trackOptions.add(option);
            }
        }

        Caption playerCaption = null;
        int currentCaptions = player.getCurrentCaptions();
        // The player's own selection wins over the receiver's when it is above 0 and inside the
        // caption list; indexOf returning -1 falls back to 0, which is Off.
        if (currentCaptions > 0 && currentCaptions < captions.size()) {
            playerCaption = captions.get(currentCaptions);
        }

        if (playerCaption != null) {
            activeIndex = Math.max(0, trackOptions.indexOf(playerCaption));
        }

        // The menu is updated, the choice stored, and sendActiveTracks posted so the receiver
        // shows the same track.
        trackManager.menu.updateCaptions(trackOptions, activeIndex);
        trackManager.bridge.trackManager.activeIndex = activeIndex;
        trackManager.bridge.handler.post(() -> trackManager.bridge.sendActiveTracks());
        // Tells the JavaScript casting plugin that the load finished.
        playerBridge.jsEvaluator.evaluate("playerInstance.plugins.casting.loadComplete();", true, true);

        // Without autostart the receiver was told not to play, so the player state is set to
        // paused to match.
        if (!playbackOptions.autostart) {
            playerBridge.setPlayerState(PlayerState.PAUSED);
        }
    }

    @JavascriptInterface
    public void play() {
        handler.post(() -> doPlay());
    }

    /**
     * Like pause, stop, mute and volume, this does nothing unless a client with a media session
     * exists.
     */
    private void doPlay() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null && client.hasMediaSession()) {
            client.play();
        }
    }

    @JavascriptInterface
    public void pause() {
        handler.post(() -> doPause());
    }

    private void doPause() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null && client.hasMediaSession()) {
            client.pause();
        }
    }

    @JavascriptInterface
    public void seek(double seconds) {
        // Rapid seeks replace the pending one; only the last within 100 ms is sent.
        handler.post(() -> {
            // E.g. seeks to 10 s and then 20 s within 100 ms: the 10 s task is removed before it
            // runs and only 20 s reaches the receiver.
            handler.removeCallbacks(pendingSeek);
            // Seconds stay as a double here; SeekTask turns them into milliseconds.
            pendingSeek = new SeekTask(seconds);
            handler.postDelayed(pendingSeek, 100L);
            // mediaListener is assigned only in onMediaLoaded, so the flag is set once an item
            // has loaded. onSeekResult clears the flag.
            if (mediaListener != null) {
                mediaListener.seeking = true;
            }
        });
    }

    @JavascriptInterface
    public void stop() {
        handler.post(() -> doStop());
    }

    private void doStop() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null && client.hasMediaSession()) {
            client.stop();
        }
    }

    @JavascriptInterface
    public void mute(boolean mute) {
        handler.post(() -> applyMute(mute));
    }

    private void applyMute(boolean mute) {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null && client.hasMediaSession()) {
            client.setStreamMute(mute);
        }
    }

    @JavascriptInterface
    public boolean isMuted() {
        // fetchMuted runs on the handler through HandlerCall, and its result is returned to the
        // JavaScript caller.
        return new HandlerCall<Boolean>(handler, () -> fetchMuted())
                .getResult();
    }

    /**
     * False when there is no client or no media status.
     */
    private boolean fetchMuted() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null) {
            MediaStatus status = client.getMediaStatus();
            if (status != null) {
                return status.isMute();
            }
        }

        return false;
    }

    @JavascriptInterface
    public void volume(double volume) {
        handler.post(() -> applyVolume(volume));
    }

    /**
     * JavaScript volume runs 0 to 100 and Cast volume 0.0 to 1.0, so 50 becomes 0.5.
     */
    private void applyVolume(double volume) {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null && client.hasMediaSession()) {
            client.setStreamVolume(volume / 100.0);
        }
    }

    @JavascriptInterface
    public double getVolume() {
        return new HandlerCall<Double>(handler, () -> fetchVolume())
                .getResult();
    }

    /**
     * Inverse of applyVolume: 0.5 becomes 50. 100 is returned when there is no client or status.
     */
    private double fetchVolume() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient remoteMediaClient = session != null ? session.getRemoteMediaClient() : null;
        if (remoteMediaClient != null) {
            MediaStatus status = remoteMediaClient.getMediaStatus();
            if (status != null) {
                return status.getStreamVolume() * 100.0;
            }
        }

        return 100.0;
    }

    @JavascriptInterface
    public void next() {
        handler.post(() -> doNext());
    }

    private void doNext() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null && client.hasMediaSession()) {
            // Advances the receiver's queue with no custom data.
            client.queueNext(null);
        }

    }

    /**
     * The end falls back to the stream duration when the receiver reports 0 for it.
     */
    private static Map<String, Long> getLiveSeekableRange(RemoteMediaClient client) {
        long start = client.getApproximateLiveSeekableRangeStart();
        long end = client.getApproximateLiveSeekableRangeEnd();
        if (end == 0L) {
            end = client.getStreamDuration();
        }

        Map<String, Long> range = new HashMap<>();
        range.put("start", start);
        range.put("end", end);
        return range;
    }

    @JavascriptInterface
    public long getPosition() {
        return new HandlerCall<Long>(handler, () -> fetchPosition())
                .getResult();
    }

    /**
     * Live streams are detected by a nonzero seekable-range start or a negative duration. When the
     * window is wider than 120, the position becomes relative to its end and turns negative:
     * position 590000 with end 600000 gives -10000. Without a client the position is 0.
     */
    private long fetchPosition() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient remoteMediaClient = session != null ? session.getRemoteMediaClient() : null;
        if (remoteMediaClient != null) {
            long position = remoteMediaClient.getApproximateStreamPosition();
            long duration = remoteMediaClient.getStreamDuration();
            if (remoteMediaClient.getApproximateLiveSeekableRangeStart() != 0L || duration < 0L) {
                Map<String, Long> range = getLiveSeekableRange(remoteMediaClient);
                long end = range.get("end");
                long diff = Math.abs(end - range.get("start"));
                if (diff > 120L) {
                    position -=
                            end;
                }
            }

            return position;
        } else {
            return 0L;
        }
    }

    @JavascriptInterface
    public long getCurrentTime() {
        // For a live position made relative to the end, this gives the distance from the live edge
        // as a positive number.
        return Math.abs(getPosition());
    }

    @JavascriptInterface
    public long getItems() {
        // The Integer count is widened to long for JavaScript; it is 0 without a client.
        return new HandlerCall<Integer>(handler, () -> fetchItemCount())
                .getResult();
    }

    private int fetchItemCount() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        return client != null ? client.getMediaQueue().getItemCount() : 0;
    }

    @JavascriptInterface
    public long getDuration() {
        return new HandlerCall<Long>(handler, () -> fetchDuration())
                .getResult();
    }

    /**
     * For on-demand media, the stream duration is returned. For live media with a window wider
     * than 120, the negative window length is returned, e.g. start 1000 and end 61000 give -60000.
     * A narrower live window gives -1, and no client gives 0.
     */
    private long fetchDuration() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient remoteMediaClient = session != null ? session.getRemoteMediaClient() : null;
        if (remoteMediaClient != null) {
            long duration = remoteMediaClient.getStreamDuration();
            if (remoteMediaClient.getApproximateLiveSeekableRangeStart() == 0L && duration >= 0L) {
                return duration;
            } else {
                Map<String, Long> range = getLiveSeekableRange(remoteMediaClient);
                long end = range.get("end");
                long start = range.get("start");
                long liveDuration = end - start;
                if (Math.abs(liveDuration) > 120L) {
                    return -liveDuration;
                }
            }
        } else {
            return 0L;
        }
        return -1L;
    }

    /**
     * index is a menu position from onMediaLoaded, not a Cast track id; trackManager must already
     * exist.
     */
    public void setActiveTrack(int index) {
        trackManager.activeIndex = index;
        handler.post(() -> sendActiveTracks());
    }

    /**
     * Position 0 (Off), or any position with no mapped id, sends an empty array, so no track is
     * active; position 2 in the example above sends [11].
     */
    private void sendActiveTracks() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null && client.hasMediaSession()) {
            List<Long> activeTracks = new ArrayList<>();
            TrackManager tm = trackManager;
            Long trackId = null;
            if (tm.activeIndex > 0 && tm.trackIds.indexOfKey(tm.activeIndex) >= 0) {
                trackId = tm.trackIds.get(tm.activeIndex);
            }

            if (trackId != null) {
                activeTracks.add(trackId);
            }

            long[] activeTrackArray = new long[activeTracks.size()];

            for (int i = 0; i < activeTracks.size(); ++i) {
                Long id = activeTracks.get(i);
                activeTrackArray[i] = id;
            }

            client.setActiveMediaTracks(activeTrackArray);
        }
    }

    /**
     * Runs on the caller's thread without the handler. JavaScript is told of the new rate only
     * when the receiver reports success.
     */
    public void setPlaybackRate(float rate) {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null) {
            PendingResult<RemoteMediaClient.MediaChannelResult>
                    result =
                    client.setPlaybackRate(rate);
            result.addStatusListener(status -> onPlaybackRateSet(rate, status));
        }
    }

    private void onPlaybackRateSet(float rate, Status status) {
        if (status.isSuccess()) {
            // The float is put straight into the script text, e.g. 1.5 gives
            // triggerPlaybackRateChanged(1.5).
            playerBridge.jsEvaluator.evaluate(
                    "playerInstance.plugins.casting.triggerPlaybackRateChanged(" + rate + ");",
                    true,
                    true);
        }
    }

    @Override
    public void onPlayerInitialized(JWPlayer player) {
        this.player = player;
    }

    /**
     * Returns the playlist index stored by loadItem for the receiver's current item; a missing
     * client, item, media or metadata, or any error reading the key, gives 0.
     */
    public Integer getCurrentIndex() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null) {
            MediaQueueItem item = client.getCurrentItem();
            if (item != null) {
                MediaInfo info = item.getMedia();
                if (info != null) {
                    MediaMetadata metadata = info.getMetadata();
                    if (metadata != null) {
                        try {
                            return metadata.getInt("index");
                        } catch (Exception ignored) {
                            return 0;
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Debounced seek posted by seek; only the last one posted within 100 ms runs.
     */
    private final class SeekTask implements Runnable {
        private final double seekSeconds;

        public SeekTask(double seekSeconds) {
            this.seekSeconds = seekSeconds;
        }

        @Override
        public void run() {
            CastSession session = castContext.getSessionManager().getCurrentCastSession();
            RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
            if (client != null && client.hasMediaSession()) {
                // Seconds to Cast milliseconds: 12.5 becomes 12500, with any fraction of a
                // millisecond cut off.
                long seek = (long) (seekSeconds * 1000L);
                MediaSeekOptions.Builder builder = new MediaSeekOptions.Builder();
                builder.setPosition(seek);
                builder.setResumeState(1);
                PendingResult<RemoteMediaClient.MediaChannelResult>
                        result =
                        client.seek(builder.build());
                result.addStatusListener(status -> onSeekResult(status));
            }
        }

        /**
         * The seeking flag is cleared whether or not the seek succeeded; only success raises the
         * seeked event in JavaScript.
         */
        private void onSeekResult(Status status) {
            mediaListener.seeking = false;
            if (status.isSuccess()) {
                playerBridge.jsEvaluator.evaluate("playerInstance.plugins.casting.triggerSeeked();",
                        true,
                        true);
            }
        }
    }
}
