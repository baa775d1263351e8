// Stand-in for the accessory SDK's media repository of a session: the media controls that the connected device
// sends (a test or the start example provides them; the device sends them once the app listens and has sent it a
// playback status to show, as a user presses the band's button after it shows what plays) and the playback status
// the app sends to it.
package com.amazon.alexa.accessory.repositories.media;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.protocol.Media;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaRepository extends SessionBoundRepository {
    private final PublishSubject<Media.MediaControl> mediaControls = PublishSubject.create();
    private final Queue<Media.MediaControl> unsentMediaControls = new ConcurrentLinkedQueue<>();
    private final List<Media.PlaybackStatus> sentPlaybackStatuses = Collections.synchronizedList(new ArrayList<>());

    public MediaRepository(AccessorySession session) {
        super(session);
    }

    public Observable<Media.MediaControl> queryMediaControls() {
        return whileConnected(mediaControls);
    }

    public Completable setPlaybackStatus(Media.PlaybackStatus playbackStatus) {
        return whileConnected(Completable.fromAction(() -> {
            sentPlaybackStatuses.add(playbackStatus);
            sendUnsentMediaControls();
        }));
    }

    public void provideMediaControl(Media.MediaControl mediaControl) {
        unsentMediaControls.add(mediaControl);
        if (!sentPlaybackStatuses.isEmpty()) {
            sendUnsentMediaControls();
        }
    }

    private void sendUnsentMediaControls() {
        if (!mediaControls.hasObservers()) {
            return;
        }
        Media.MediaControl control;
        while ((control = unsentMediaControls.poll()) != null) {
            mediaControls.onNext(control);
        }
    }

    /** The playback statuses sent to the device so far, oldest first. */
    public List<Media.PlaybackStatus> getSentPlaybackStatuses() {
        synchronized (sentPlaybackStatuses) {
            return new ArrayList<>(sentPlaybackStatuses);
        }
    }
}
