// Stand-in for the sign-in library's context utility: the app's own package is the implicit parent of its keys.
package com.amazon.identity.auth.device.utils;

import android.content.Context;

public final class ContextUtils {
    private ContextUtils() {
    }

    public static boolean isImplicitParent(Context context, String parent) {
        return parent == null || parent.equals(context.getPackageName());
    }
}
