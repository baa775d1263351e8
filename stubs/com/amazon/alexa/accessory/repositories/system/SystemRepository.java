// Stand-in for the accessory SDK's system repository of a session: system requests to the connected device, which
// takes them.
package com.amazon.alexa.accessory.repositories.system;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.protocol.Common;
import io.reactivex.rxjava3.core.Single;

public class SystemRepository extends SessionBoundRepository {
    public SystemRepository(AccessorySession session) {
        super(session);
    }

    /** Asks the device to reset the connection after the delay; it answers SUCCESS. */
    public Single<Common.ErrorCode> requestResetConnection(int delayMilliseconds, boolean forceDisconnect) {
        return whileConnected(Single.just(Common.ErrorCode.SUCCESS));
    }
}
