// Stand-in for the crash manager library's crash detail source: supplies key/value pairs reported with a crash.
package com.amazon.device.crashmanager;

import java.util.Map;

public interface CrashDetailsCollectable {
    Map<String, String> collect(Throwable throwable);
}
