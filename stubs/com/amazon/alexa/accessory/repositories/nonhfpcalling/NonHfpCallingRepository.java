// Stand-in for the accessory SDK's non-HFP calling repository of a session: tells the connected device about phone
// calls; the device takes each call it is told about, logs it, and what it got stays readable for a test.
package com.amazon.alexa.accessory.repositories.nonhfpcalling;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.internal.util.Logger;
import com.amazon.alexa.accessory.protocol.Common;
import io.reactivex.rxjava3.core.Single;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonHfpCallingRepository extends SessionBoundRepository {
    private final List<CallInfo> sentCalls = Collections.synchronizedList(new ArrayList<>());
    private final AccessorySession session;

    public NonHfpCallingRepository(AccessorySession session) {
        super(session);
        this.session = session;
    }

    public Single<Common.ErrorCode> onNewCall(CallInfo callInfo) {
        return send(callInfo);
    }

    public Single<Common.ErrorCode> onUpdateExistingCall(CallInfo callInfo) {
        return send(callInfo);
    }

    public Single<Common.ErrorCode> updateCallInfo(CallInfo callInfo) {
        return send(callInfo);
    }

    private Single<Common.ErrorCode> send(CallInfo callInfo) {
        return whileConnected(Single.fromCallable(() -> {
            sentCalls.add(callInfo);
            Logger.i("%s takes %s", session.getAccessory().getAddress(), callInfo);
            return Common.ErrorCode.SUCCESS;
        }));
    }

    /** The call information sent to the device so far, oldest first. */
    public List<CallInfo> getSentCalls() {
        synchronized (sentCalls) {
            return new ArrayList<>(sentCalls);
        }
    }
}
