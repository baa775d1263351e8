/*
 * Declares a described check that says whether something is enabled, given a Context, a string and
 * a flag.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

public interface FeatureCheck {
    String getDescription();

    boolean isEnabled(Context context, String str, boolean z);
}
