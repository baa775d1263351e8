/*
 * Builds slash-separated storage paths and parses them back into a DevicePath that keeps the whole
 * path plus a device type, taken from the text before the first slash. Both factories return null
 * when the path lacks the expected suffix or segment layout, so callers must check the result.
 */
package com.amazon.identity.auth.device.storage;

import android.content.Context;

import com.amazon.identity.auth.device.utils.ContextUtils;

public final class PathUtils {
    public static String joinPathOrSelf(String parent, String child) {
        // A null parent yields the child unchanged rather than a path starting with "null/".
        if (parent == null) {
            return child;
        }
        return String.format("%s/%s", parent, child);
    }

    public static String joinPathWithContext(Context context, String parent, String child) {
        // When ContextUtils reports the parent as implicit for this context, the child is returned
        // alone; otherwise the two are joined.
        if (ContextUtils.isImplicitParent(context, parent)) {
            return child;
        }
        return joinPath(parent, child);
    }

    public static String joinPath(String parent, String child) {
        // Plain concatenation, so a null parent gives "null/child".
        return parent + "/" + child;
    }

    public static final class DevicePath {
        private final String deviceType;
        private final String path;

        private DevicePath(final String type, final String suffix, final String path) {
            this.deviceType = type;
            this.path = path;
        }

        public String getDeviceType() {
            return this.deviceType;
        }

        public String getPath() {
            return this.path;
        }

        // The device type is the part of the path before the first slash, if any.
        static DevicePath fromPathSuffix(final String path, final String suffix) {
            if (path.endsWith(suffix)) {
                final int indexOfSlash = path.indexOf('/');
                String deviceType = null;
                // With no slash the device type stays null, e.g. path "data" with suffix "data".
                if (indexOfSlash >= 0) {
                    deviceType = path.substring(0, indexOfSlash);
                }

                return new DevicePath(deviceType, suffix, path);
            } else {
                return null;
            }
        }

        static DevicePath fromPathSegment(final String path, final String devicePrefix, final String segment) {
            final int deviceTypeSegmentEnd = path.lastIndexOf("/" + segment);
            // The index must be above zero, so a path starting with "/segment" is rejected. For
            // example, "dev/pfx/seg/x" with segment "seg" finds 7, giving "dev/pfx", which ends
            // with prefix "pfx", so the device type is "dev".
            if (deviceTypeSegmentEnd > 0) {
                final String devicePath = path.substring(0, deviceTypeSegmentEnd);
                if (devicePath.endsWith(devicePrefix)) {
                    final int indexOfSlash = devicePath.indexOf('/');
                    String deviceType = null;
                    if (indexOfSlash >= 0) {
                        deviceType = devicePath.substring(0, indexOfSlash);
                    }

                    return new DevicePath(deviceType, devicePrefix, path);
                }
            }

            return null;
        }
    }
}
