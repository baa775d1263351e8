// Stand-in for the accessory SDK's DiagnosticsObserver: told that a device has diagnostics of a type to fetch;
// returns whether the app takes them.
package com.amazon.alexa.accessory.capabilities.diagnostics;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass;

public interface DiagnosticsObserver {
    boolean onDiagnosticsAvailable(AccessorySession session, DiagnosticsOuterClass.DiagnosticsType type);
}
