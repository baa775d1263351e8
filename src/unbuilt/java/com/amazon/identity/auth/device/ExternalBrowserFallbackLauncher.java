package com.amazon.identity.auth.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.identity.auth.device.utils.AppUtils;

/**
 * Opens a URL in the external browser when the device browser has no Chrome Custom Tabs support.
 */
public class ExternalBrowserFallbackLauncher implements BrowserLauncher.UrlHandler {
    @Override
    public void openInExternalBrowser(Context context, Uri uri) {
        // The counter name includes the full URL, so each distinct URL is counted under its own
        // metric key.
        MetricsRecorder.incrementCounterAndRecord("OpenExternalBrowerWhenChromeCustomNotPresent:OpenFederatedAuthSignInRequest:Url=" + uri.toString());
        new StringBuilder("Opening in external browser because device browser does not support chromeCustomTab - url: ").append(uri.toString());
        AppUtils.logTag("ExternalBrowserFallback");
        // A plain VIEW intent names no component, so the system picks whichever app handles this
        // URI.
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
    }
}
