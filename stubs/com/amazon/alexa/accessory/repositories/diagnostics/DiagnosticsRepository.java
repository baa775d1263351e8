// Stand-in for the accessory SDK's diagnostics repository of a session: fetches diagnostics of a type from the
// connected device; a test or the start example provides the blocks the device holds for each type, and each query
// reads the next block, as a device hands out its stored data once (an empty answer once all was read).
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
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DiagnosticsRepository extends SessionBoundRepository {
    private final Map<DiagnosticsOuterClass.DiagnosticsType, Queue<byte[]>> diagnostics = new ConcurrentHashMap<>();

    public DiagnosticsRepository(AccessorySession session) {
        super(session);
    }

    /** The device's next block of diagnostics of the type; a device that never had any answers NOT_FOUND. */
    public Single<Source> queryDiagnostics(DiagnosticsOuterClass.DiagnosticsType type) {
        return whileConnected(Single.fromCallable(() -> {
            Queue<byte[]> blocks = diagnostics.get(type);
            if (blocks == null) {
                throw new ControlStreamResponseError("No " + type + " diagnostics on the device", null,
                        Common.ErrorCode.NOT_FOUND);
            }
            byte[] data = blocks.poll();
            return new ByteArraySource(data == null ? new byte[0] : data);
        }));
    }

    public void provideDiagnostics(DiagnosticsOuterClass.DiagnosticsType type, byte[] data) {
        diagnostics.computeIfAbsent(type, key -> new ConcurrentLinkedQueue<>()).add(data.clone());
    }
}
