// Stand-in for the accessory SDK's media repository of a session: the media controls that the connected device
// sends (a test or the start example provides them) and the playback status the app sends to it.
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

public class MediaRepository extends SessionBoundRepository {
    private final PublishSubject<Media.MediaControl> mediaControls = PublishSubject.create();
    private final List<Media.PlaybackStatus> sentPlaybackStatuses = Collections.synchronizedList(new ArrayList<>());

    public MediaRepository(AccessorySession session) {
        super(session);
    }

    public Observable<Media.MediaControl> queryMediaControls() {
        return whileConnected(mediaControls);
    }

    public Completable setPlaybackStatus(Media.PlaybackStatus playbackStatus) {
        return whileConnected(Completable.fromAction(() -> sentPlaybackStatuses.add(playbackStatus)));
    }

    public void provideMediaControl(Media.MediaControl mediaControl) {
        mediaControls.onNext(mediaControl);
    }

    /** The playback statuses sent to the device so far, oldest first. */
    public List<Media.PlaybackStatus> getSentPlaybackStatuses() {
        synchronized (sentPlaybackStatuses) {
            return new ArrayList<>(sentPlaybackStatuses);
        }
    }
}
