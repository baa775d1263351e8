/*
 * Builds the player's UI group view models, keeps them in a map keyed by UiGroup, and drives their
 * visibility and configuration. The constructor only stores its collaborators and posts
 * buildUiGroups to the handler, so the map stays empty until that task runs. buildUiGroups creates
 * each view model from the sharedState event streams and shared models. It wires some of them
 * together through layer lists, and through small callback interfaces (casting, settings, playlist
 * toggle, chapters) that look up their target group in the map when called. refreshUiVisibility
 * pushes the current UiState into the controls layers, and onConfigChanged posts applyConfig so
 * configuration reaches every group outside UiGroupSets.configExcluded on the handler's thread.
 */
package com.jwplayer.ui;

import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.SessionManager;
import com.jwplayer.cast.CastManager;
import com.jwplayer.core.AudioTrackStore;
import com.jwplayer.core.EventHub;
import com.jwplayer.core.SubtitleStore;
import com.jwplayer.core.UserPreferences;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.UiState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.ui.models.VttCue;
import com.jwplayer.pub.ui.viewmodels.ChaptersViewModel;
import com.jwplayer.ui.common.UiGroupSets;
import com.jwplayer.ui.common.chapters.ChaptersHelper;
import com.jwplayer.ui.config.ViewConfig;
import com.jwplayer.ui.models.CastingState;
import com.jwplayer.ui.models.UiStateModel;
import com.jwplayer.ui.viewmodels.AudioTracksSubmenuViewModel;
import com.jwplayer.ui.viewmodels.CaptionsSubmenuViewModel;
import com.jwplayer.ui.viewmodels.CastingMenuViewModel;
import com.jwplayer.ui.viewmodels.CenterControlsViewModel;
import com.jwplayer.ui.viewmodels.ChaptersMenuViewModel;
import com.jwplayer.ui.viewmodels.ControlbarViewModel;
import com.jwplayer.ui.viewmodels.ControlsViewModel;
import com.jwplayer.ui.viewmodels.ErrorViewModel;
import com.jwplayer.ui.viewmodels.NextUpViewModel;
import com.jwplayer.ui.viewmodels.OverlayViewModel;
import com.jwplayer.ui.viewmodels.PlaybackSubmenuViewModel;
import com.jwplayer.ui.viewmodels.PlayerControlsContainerViewModel;
import com.jwplayer.ui.viewmodels.PlaylistViewModel;
import com.jwplayer.ui.viewmodels.QualitySubmenuViewModel;
import com.jwplayer.ui.viewmodels.SettingsMenuViewModel;
import com.jwplayer.ui.viewmodels.SideSeekViewModel;
import com.jwplayer.ui.viewmodels.UiGroupViewModel;
import com.longtailvideo.jwplayer.core.DisplayState;
import com.longtailvideo.jwplayer.core.PlaylistModel;
import com.longtailvideo.jwplayer.core.display.Viewport;
import com.longtailvideo.jwplayer.core.state.playback.PlaybackModel;
import com.longtailvideo.jwplayer.core.state.shared.ui.SharedState;
import com.longtailvideo.jwplayer.metadata.MetadataModel;
import com.longtailvideo.jwplayer.player.Player;
import com.longtailvideo.jwplayer.utils.context.PlayerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Owns the UiGroup-to-view-model map and the callbacks the views use to reach groups built after
 * them.
 */
public final class PlayerUiManager {
    private Player player;
    private PlaylistModel playlistModel;
    private PlaybackModel playbackModel;
    private ViewConfig viewConfig;
    private final PlayerContext playerContext;
    private final EventHub eventHub;
    private final UserPreferences preferences;
    private final AudioTrackStore audioTrackStore;
    private final MetadataModel metadataModel;
    private final DisplayState displayState;
    /**
     * Every deferred step runs through this handler: building the groups, showing the casting and
     * settings menus, and applying config.
     */
    Handler handler;
    /**
     * The list passed to the constructor is stored by reference, so adding the controlbar in
     * buildUiGroups also changes the caller's list.
     */
    private List<JWPlayer.PlayerInitializationListener> initListeners;
    private final SubtitleStore subtitleStore;
    private UiStateModel uiStateModel;
    /**
     * Filled once by buildUiGroups on the handler, so any lookup before that task runs returns
     * null. It is a HashMap, so refreshUiVisibility visits the groups in no fixed order.
     */
    public HashMap<UiGroup, UiGroupViewModel> uiGroups = new HashMap<>();
    private UiEvents uiEvents;
    public final Viewport viewport;
    private CastManager castManager;
    private MediaRouter mediaRouter;
    private SessionManager castSessionManager;
    private SharedState sharedState;
    private SharedState secondaryState;
    /**
     * Handed to ChaptersMenuViewModel when the chapters group is built.
     */
    private ChaptersHelper viewModel;

    public PlayerUiManager(PlayerContext context, UiStateModel uiStateModel,
                           ViewConfig scheme, SharedState sharedState,
                           SharedState secondaryState, PlaylistModel playlistModel,
                           EventHub eventHub, Handler handler,
                           UiEvents uiEvents, ArrayList<JWPlayer.PlayerInitializationListener> initListeners,
                           CastManager castManager, MediaRouter mediaRouter,
                           SessionManager castSessionManager, PlaybackModel playbackModel,
                           ChaptersHelper viewModel, Player player, UserPreferences preferences,
                           AudioTrackStore audioTrackStore,
                           Viewport viewport, SubtitleStore subtitleStore,
                           MetadataModel metadataModel, DisplayState displayState) {
        this.playerContext = context;
        this.uiStateModel = uiStateModel;
        this.viewConfig = scheme;
        this.sharedState = sharedState;
        this.secondaryState = secondaryState;
        this.playlistModel = playlistModel;
        this.eventHub = eventHub;
        this.player = player;
        this.handler = handler;
        this.uiEvents = uiEvents;
        this.initListeners = initListeners;
        this.castSessionManager = castSessionManager;
        this.playbackModel = playbackModel;
        this.viewModel = viewModel;
        this.preferences = preferences;
        this.audioTrackStore = audioTrackStore;
        this.viewport = viewport;
        this.subtitleStore = subtitleStore;
        this.metadataModel = metadataModel;
        this.castManager = castManager;
        this.mediaRouter = mediaRouter;
        this.displayState = displayState;
        // Building is posted rather than called, so it runs only after the constructor returns and
        // the handler reaches the task. A config change posted later to the same handler is queued
        // behind it and finds the map filled.
        handler.post(PlayerUiManager.this::buildUiGroups);
    }

    /**
     * Construct the entire hierarchy of UiGroups
     */
    private void buildUiGroups() {
        // Construct UiGroups. They are all constructed upfront.
        PlayerControlsContainerViewModel en = new PlayerControlsContainerViewModel(sharedState.stateEvents, viewport,
                sharedState.playerEvents, sharedState.fullscreenEvents);
        // This container view model is also handed to the center controls and the controlbar, so
        // all three share one instance.
        uiGroups.put(UiGroup.PLAYER_CONTROLS_CONTAINER, en);

        NextUpViewModel nextup = new NextUpViewModel(
                sharedState.stateEvents, sharedState.playerEvents, sharedState.timeEvents, sharedState.playlistEvents,
                playlistModel, player, metadataModel, eventHub, viewConfig);
        uiGroups.put(UiGroup.NEXT_UP, nextup);

        UiGroupViewModel sideSeek = new SideSeekViewModel(eventHub, uiEvents, sharedState.stateEvents);
        uiGroups.put(UiGroup.SIDE_SEEK, sideSeek);

        UiGroupViewModel error = new ErrorViewModel(
                sharedState.errorEvents, sharedState.stateEvents, sharedState.playlistItemEvents,
                sharedState.playerEvents);
        uiGroups.put(UiGroup.ERROR, error);

        UiGroupViewModel overlay = new OverlayViewModel(playlistModel, sharedState.playlistItemEvents,
                sharedState.playerEvents, sharedState.errorEvents, sharedState.stateEvents,
                sharedState.fullscreenEvents, sharedState.adEvents, sharedState.bufferEvents);
        uiGroups.put(UiGroup.OVERLAY, overlay);

        // Casting menu actions handed to the center controls
        CastingMenuActions castingControllerForView = new CastingMenuActions() {
            @Override
            public void showCastingMenu() {
                // The lookup happens on the calling thread; only the visibility change itself is
                // posted to the handler.
                final UiGroupViewModel castingMenuLayer = uiGroups.get(UiGroup.CASTING_MENU);
                handler.post(() -> castingMenuLayer.setUiLayerVisibility(true));
            }

            @Override
            public LiveData<Boolean> isCastIconVisible2() {
                return ((CastingMenuViewModel) uiGroups.get(UiGroup.CASTING_MENU)).isCastIconVisible();
            }

            @Override
            public LiveData<CastingState> getCastingState2() {
                return ((CastingMenuViewModel) uiGroups.get(UiGroup.CASTING_MENU)).getCastingState();
            }

            @Override
            public LiveData<String> getCurrentlyCastingDeviceName2() {
                return ((CastingMenuViewModel) uiGroups.get(UiGroup.CASTING_MENU)).getCurrentlyCastingDeviceName();
            }

            @Override
            public void disconnect2() {
                ((CastingMenuViewModel) uiGroups.get(UiGroup.CASTING_MENU)).disconnect();
            }
        };

        // uiEvents is passed twice, filling two separate constructor parameters with the same
        // object.
        CenterControlsViewModel centerControls = new CenterControlsViewModel(uiStateModel, viewConfig, playlistModel,
                eventHub, player, sharedState.errorEvents, sharedState.stateEvents, sharedState.playlistItemEvents,
                sharedState.playerEvents, sharedState.timeEvents, sharedState.fullscreenEvents,
                sharedState.adEvents, sharedState.bufferEvents, uiEvents, uiEvents,
                en, castingControllerForView
        );
        uiGroups.put(UiGroup.CENTER_CONTROLS, centerControls);

        List<UiLayer> backgroundGroups = new ArrayList<>();
        backgroundGroups.add(nextup);

        // The four submenus are built before SettingsMenuViewModel because it takes them as
        // constructor arguments.
        CaptionsSubmenuViewModel captionSubmenu = new CaptionsSubmenuViewModel(sharedState.captionsEvents,
                sharedState.playerEvents, sharedState.stateEvents, uiEvents, subtitleStore);
        uiGroups.put(UiGroup.SETTINGS_CAPTIONS_SUBMENU, captionSubmenu);

        QualitySubmenuViewModel qualitySubmenu = new QualitySubmenuViewModel(playerContext, sharedState.qualityEvents,
                sharedState.playerEvents, sharedState.stateEvents, uiEvents, preferences);
        uiGroups.put(UiGroup.SETTINGS_QUALITY_SUBMENU, qualitySubmenu);

        AudioTracksSubmenuViewModel audioSubmenu = new AudioTracksSubmenuViewModel(sharedState.audioTrackEvents,
                sharedState.playerEvents, sharedState.stateEvents, uiEvents, audioTrackStore);
        uiGroups.put(UiGroup.SETTINGS_AUDIOTRACKS_SUBMENU, audioSubmenu);

        PlaybackSubmenuViewModel playbackSubmenu = new PlaybackSubmenuViewModel(playlistModel, eventHub,
                sharedState.playlistItemEvents, sharedState.playerEvents, sharedState.timeEvents,
                sharedState.stateEvents, uiEvents);
        uiGroups.put(UiGroup.SETTINGS_PLAYBACK_SUBMENU, playbackSubmenu);

        // Settings children
        List<UiLayer> children = new ArrayList<>();
        children.add(centerControls);

        SettingsMenuViewModel settingsMenu = new SettingsMenuViewModel(sharedState.stateEvents,
                sharedState.playerEvents, sharedState.adEvents,
                qualitySubmenu, captionSubmenu, audioSubmenu, playbackSubmenu, handler,
                eventHub, playlistModel.uiCoordinator, children, uiEvents);
        uiGroups.put(UiGroup.SETTINGS_MENU, settingsMenu);

        // Handed to the controlbar. Each call looks up the settings menu at call time, even though
        // it is already in the map by this point.
        SettingsMenuActions settingsMenuActionsForView = new SettingsMenuActions() {
            @Override
            public void setMenuVisible(boolean visible) {
                final UiGroupViewModel settingsMenuLayer = uiGroups.get(UiGroup.SETTINGS_MENU);
                handler.post(() -> settingsMenuLayer.setUiLayerVisibility(visible));
            }

            @Override
            public void showCaptionsSubmenu() {
                final UiGroupViewModel settingsMenuLayer = uiGroups.get(UiGroup.SETTINGS_MENU);
                // Showing the menu and selecting the submenu run in one posted task, so they take
                // effect together on the handler's thread.
                handler.post(() -> {
                    settingsMenuLayer.setUiLayerVisibility(true);
                    ((SettingsMenuViewModel) settingsMenuLayer).setSelectedSubmenu(UiGroup.SETTINGS_CAPTIONS_SUBMENU);
                });
            }

            @Override
            public void showPlaybackSubmenu() {
                final UiGroupViewModel settingsMenuLayer = uiGroups.get(UiGroup.SETTINGS_MENU);
                handler.post(() -> {
                    settingsMenuLayer.setUiLayerVisibility(true);
                    ((SettingsMenuViewModel) settingsMenuLayer).setSelectedSubmenu(UiGroup.SETTINGS_PLAYBACK_SUBMENU);
                });
            }

            @Override
            public boolean isMenuVisible() {
                // getValue is null until the LiveData holds a value, and that case counts as
                // hidden.
                Boolean visible = uiGroups.get(UiGroup.SETTINGS_MENU).isUiLayerVisible().getValue();
                return (visible != null ? visible : false);
            }
        };

        // A method reference to togglePlaylist, handed to the controlbar so it can open or close
        // the playlist panel.
        PlaylistVisibilityToggle playlistToggle = this::togglePlaylist;

        ChaptersMenuViewModel chapters = new ChaptersMenuViewModel(sharedState.stateEvents, sharedState.adEvents,
                viewModel, castManager, eventHub);
        // Looks up the chapters layer on every call
        ChapterMenuSource chapterMenuSource = new ChapterMenuSource() {
            @Override
            public void showChapterMenu2() {
                ((ChaptersViewModel) uiGroups.get(UiGroup.CHAPTERS)).showChapterMenu();
            }

            @Override
            public LiveData<String> getCurrentChapterTitle2() {
                return ((ChaptersViewModel) uiGroups.get(UiGroup.CHAPTERS)).getCurrentChapterTitle();
            }

            @Override
            public LiveData<List<VttCue>> getChapterList2() {
                return ((ChaptersViewModel) uiGroups.get(UiGroup.CHAPTERS)).getChapterList();
            }

            @Override
            public LiveData<Boolean> isChapterTitleVisible2() {
                return ((ChaptersViewModel) uiGroups.get(UiGroup.CHAPTERS)).isChapterTitleVisible();
            }
        };
        uiGroups.put(UiGroup.CHAPTERS, chapters);

        ControlbarViewModel controlbar = new ControlbarViewModel(
                handler,
                uiStateModel, viewConfig, playlistModel, eventHub,
                player, metadataModel, sharedState.errorEvents, sharedState.playlistItemEvents,
                sharedState.playerEvents, sharedState.seekEvents, sharedState.adEvents, sharedState.timeEvents,
                sharedState.captionsEvents,
                sharedState.metadataEvents,
                sharedState.stateEvents, viewport, sharedState.fullscreenEvents, playlistToggle,
                settingsMenuActionsForView,
                settingsMenu, uiEvents, uiEvents, castManager, en,
                playbackModel,
                chapterMenuSource, subtitleStore);
        // Registers the controlbar as an initialization listener in the list the caller supplied.
        initListeners.add(controlbar);
        uiGroups.put(UiGroup.CONTROLBAR, controlbar);

        // Layers passed to the playlist panel together with the uiCoordinator: the controlbar, the
        // center controls and next up.
        List<UiLayer> playlistGroups = new ArrayList<>();
        playlistGroups.add(controlbar);
        playlistGroups.add(centerControls);
        playlistGroups.add(nextup);

        UiGroupViewModel playlistPanel = new PlaylistViewModel(
                playerContext, viewConfig, sharedState.stateEvents, sharedState.playerEvents,
                sharedState.playlistEvents, sharedState.playlistItemEvents, sharedState.adEvents, playlistModel,
                player, playlistModel.uiCoordinator, playlistGroups, metadataModel, eventHub);
        uiGroups.put(UiGroup.PLAYLIST, playlistPanel);

        // The casting menu gets the controlbar and the center controls as its related layers.
        List<UiLayer> castingControlsGroups = new ArrayList<>();
        castingControlsGroups.add(controlbar);
        castingControlsGroups.add(centerControls);

        UiGroupViewModel castingLayer = new CastingMenuViewModel(
                sharedState.stateEvents, eventHub,
                playlistModel.uiCoordinator, castingControlsGroups, uiEvents,
                mediaRouter, castSessionManager, sharedState.playlistItemEvents, displayState);
        uiGroups.put(UiGroup.CASTING_MENU, castingLayer);
    }

    /** toggle playlist visibility state */
    private boolean togglePlaylist() {
        // Returns false when the playlist group does not exist yet, for example before
        // buildUiGroups has run.
        PlaylistViewModel playlistPanel = (PlaylistViewModel) uiGroups.get(UiGroup.PLAYLIST);
        if (playlistPanel != null) {
            Boolean visible = playlistPanel.isUiLayerVisible().getValue();
            // With no visibility value yet nothing changes and false is returned. Otherwise the
            // panel flips: visible true hides it, notifies the tracker and returns false, while
            // visible false shows it, calls onOpened and returns true.
            if (visible != null) {
                boolean toggle = !visible;
                playlistPanel.setUiLayerVisibility(toggle);
                if (toggle) {
                    playlistPanel.onOpened("interaction", "interaction");
                } else {
                    playlistPanel.tracker.onVisibilityChanged(false, "interaction");
                }
                return toggle;
            }
        }
        return false;
    }

    /** Iterates over all ui components and refreshes the visibility flags according to the current state */
    public void refreshUiVisibility() {
        // While updates are paused nothing is touched, and onPlaying is not sent either.
        if (uiStateModel.updatesPaused) {
            return;
        }
        // Example: PAUSED gives visible true, so every ControlsViewModel layer, the controlbar
        // included, is shown. Any other state, or null, gives false, which hides those layers
        // except the controlbar.
        UiState state = uiStateModel.uiState.getValue();
        // A null state counts as not visible.
        boolean visible = state != null && (state == UiState.PLAYING || state == UiState.PAUSED
                || state == UiState.LOADING);

        // Outside of playing, paused and loading the controlbar visibility is left unchanged.
        for (UiGroup g : uiGroups.keySet()) {
            UiGroupViewModel layer = uiGroups.get(g);
            if (layer instanceof ControlbarViewModel && !visible) {
                continue;
            }
            // Only layers that are ControlsViewModel get a visibility change; every other group
            // keeps its current visibility.
            if (layer instanceof ControlsViewModel) {
                ((ControlsViewModel) layer).setUiLayerVisibility(visible);
            }
        }
        // onPlaying fires after the visibilities are set, and only for PLAYING.
        if (state == UiState.PLAYING) {
            uiEvents.onPlaying();
        }

    }

    /** Convenience method notifies the UiGroups that the config has changed.*/
    public void onConfigChanged(PlayerConfig config) {
        // The flag is cleared at once on the calling thread, before the posted applyConfig has
        // run.
        uiEvents.configApplied = false;
        handler.post(() -> applyConfig(config));
    }

    private void applyConfig(PlayerConfig config) {
        // Iterates over the UiGroup enum values, not the map keys. Every value outside
        // configExcluded must therefore have an entry in uiGroups, because a missing entry makes
        // get return null before configure is called.
        for (UiGroup group :  UiGroup.values()) {
            if (!UiGroupSets.configExcluded.contains(group)) {
                uiGroups.get(group).configure(config);
            }
        }
    }

    // Interface to control the casting menu
    public interface CastingMenuActions {
        LiveData<Boolean> isCastIconVisible2();

        LiveData<CastingState> getCastingState2();
        LiveData<String> getCurrentlyCastingDeviceName2();
        void disconnect2();

        void showCastingMenu();
    }

    // Interface that provides a hook to toggle playlist visibility state.
    public interface PlaylistVisibilityToggle {
        /**
         * Returns the panel's new visibility, or false when no change was made.
         */
        boolean togglePlaylistVisibility() ;
    }

    // Interface that provides a hook to toggle menu visibility state
    public interface SettingsMenuActions {
        /** Hide/Show the settings menu */
        void setMenuVisible(boolean visible);

        /** show the captions submenu */
        void showCaptionsSubmenu();
        void showPlaybackSubmenu();

        /**
         * Returns false while the menu's visibility LiveData has no value.
         */
        boolean isMenuVisible();
    }
    /**
     * Exposes the chapters group to the controlbar; the implementation in buildUiGroups delegates
     * each call to the CHAPTERS entry.
     */
    public interface ChapterMenuSource {
        /** show the chapter menu */
        void showChapterMenu2();
        LiveData<String> getCurrentChapterTitle2();
        LiveData<Boolean> isChapterTitleVisible2();
        LiveData<List<VttCue>> getChapterList2();
    }
}
