package com.jwplayer.pub.api.license;

import android.content.Context;
import androidx.annotation.Nullable;

/**
 * Stand-in for the player SDK's LicenseUtil: keeps the license key that the app sets, in the app's
 * preferences. The stand-in player (com.jwplayer.pub.view.JWPlayerView) refuses a setup while no
 * key is set.
 */
public class LicenseUtil {
  private static final String PREFERENCES = "jwplayer_license";
  private static final String KEY = "license_key";

  public void setLicenseKey(Context context, String licenseKey) {
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        .edit()
        .putString(KEY, licenseKey)
        .apply();
  }

  public @Nullable String getLicenseKey(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null);
  }
}
