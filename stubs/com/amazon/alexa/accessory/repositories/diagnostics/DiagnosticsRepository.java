// Stand-in for the accessory SDK's diagnostics repository of a session: fetches diagnostics of a type from the
// connected device; a test or the start example provides the bytes the device holds for each type.
package com.amazon.alexa.accessory.repositories.diagnostics;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.io.ByteArraySource;
import com.amazon.alexa.accessory.io.Source;
import com.amazon.alexa.accessory.protocol.Common;
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass;
import com.amazon.alexa.accessory.streams.control.ControlStreamResponseError;
import io.reactivex.rxjava3.core.Single;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiagnosticsRepository extends SessionBoundRepository {
    private final Map<DiagnosticsOuterClass.DiagnosticsType, byte[]> diagnostics = new ConcurrentHashMap<>();

    public DiagnosticsRepository(AccessorySession session) {
        super(session);
    }

    /** The device's diagnostics of the type; a device with none answers NOT_FOUND. */
    public Single<Source> queryDiagnostics(DiagnosticsOuterClass.DiagnosticsType type) {
        return whileConnected(Single.fromCallable(() -> {
            byte[] data = diagnostics.get(type);
            if (data == null) {
                throw new ControlStreamResponseError("No " + type + " diagnostics on the device", null,
                        Common.ErrorCode.NOT_FOUND);
            }
            return new ByteArraySource(data);
        }));
    }

    public void provideDiagnostics(DiagnosticsOuterClass.DiagnosticsType type, byte[] data) {
        diagnostics.put(type, data.clone());
    }
}
