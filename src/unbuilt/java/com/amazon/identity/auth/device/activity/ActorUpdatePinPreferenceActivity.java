/*
 * Shows a web page for updating a PIN preference in a WebView and turns where that page navigates
 * into a result for a remote callback. Intent extras supply the page URL, account id, return URL
 * and actor id. The page is loaded on the UI thread once the activity is created, and every
 * navigation is checked. A navigation to the return URL's host at path /ap/maplanding triggers an
 * actor access token request, whose outcome TokenCallback reports. Cancellation, main-frame load
 * errors and SSL errors that SslUtils says to abort on go through finishWithError, which sends an
 * error bundle and closes the activity.
 */
package com.amazon.identity.auth.device.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.identity.auth.device.JsBridge;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.framework.UrlUtils;
import com.amazon.identity.auth.device.token.TokenStore;
import com.amazon.identity.auth.device.utils.AppUtils;
import com.amazon.identity.auth.device.utils.SslUtils;
import com.amazon.identity.auth.device.utils.ThreadUtils;

import java.net.URI;
import java.util.Locale;

public class ActorUpdatePinPreferenceActivity extends MAPWebviewActivityTemplate
{
    /**
     * These four values are read from intent extras in initParams and stay null when a key is
     * missing.
     */
    private String loadUrl;
    private String accountId;
    private String returnUrl;
    private String actorId;
    /**
     * Set in onCreate; shouldOverrideUrlLoading uses it to fetch the actor token when the landing
     * URL is reached.
     */
    private TokenStore tokenManager;
    /**
     * Built in initParams around the current web view, then exposed to page script as
     * MAPAndroidJSBridge.
     */
    private JsBridge jsBridge;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        AppUtils.i(getLogTag(),
                String.format("Update pin preference webview called in package %s by package %s",
                        getPackageName(), getCallingPackage()));
        super.onCreate(savedInstanceState);

        // The bridge is only added on API 17 and above, where page script can reach only methods
        // annotated with @JavascriptInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            mWebView.addJavascriptInterface(jsBridge, "MAPAndroidJSBridge");
        }

        tokenManager = TokenStore.getInstance(context);

        // WebView calls must run on the UI thread. A null or empty URL loads nothing and instead
        // reports INVALID_RESPONSE to the caller before finishing.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!TextUtils.isEmpty(loadUrl))
                {
                    mWebView.loadUrl(loadUrl);
                }
                else
                {
                    callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INVALID_RESPONSE,
                            "Received an empty URL from Panda for the update PIN preference flow", true));
                    finish();
                }
            }
        });
    }

    @Override
    protected RemoteCallbackWrapper getCallbackWrapper()
    {
        // Returns null when the extras hold no parcelable under "callback".
        return extras.getParcelable("callback");
    }

    @Override
    protected void finishWithError(final Bundle errorBundle)
    {
        // A null errorBundle is reported as OPERATION_CANCELLED, so passing null means the
        // customer cancelled. Either way the activity finishes after the callback is told.
        ThreadUtils.runOffMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (errorBundle != null)
                {
                    callback.onError(errorBundle);
                }
                else
                {
                    callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.OPERATION_CANCELLED, "Operation cancelled by customer", true));
                }
                finish();
            }
        });
    }

    @Override
    protected void initParams()
    {
        AppUtils.i(getLogTag(), "Initializing params for update pin preference UI Activity");
        loadUrl = extras.getString("load_url");
        accountId = extras.getString("account_id");
        returnUrl = extras.getString("return_to_url");
        actorId = extras.getString("actor_id");
        // The bridge keeps whatever mWebView refers to at this moment.
        jsBridge = new JsBridge(mWebView, appContext, appId);
    }

    @Override
    protected String getLoadUrl()
    {
        return loadUrl;
    }

    @Override
    protected String getAccountId()
    {
        return accountId;
    }

    @Override
    protected String[] getActorCookies()
    {
        // Requires the extras to hold a nested "actor_cookies_for_request" bundle, because
        // getBundle returns null otherwise and the chained call would throw.
        return extras.getBundle("actor_cookies_for_request")
                .getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
    }

    @Override
    protected void setUpWebViewClient()
    {
        AppUtils.i(getLogTag(), "Setting up webview client for update pin preference activity.");

        WebViewClient webViewClient = new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                "Update pin preference onPageStarted: ".concat(String.valueOf(url));
                AppUtils.dr(getLogTag());
                // Only the cancel check happens here; other URLs just keep loading.
                URI uri = UrlUtils.toUri(url);
                if (UrlUtils.isCancelled(uri))
                {
                    AppUtils.e(getLogTag(), "Customer cancelled the update pin preference flow");
                    finishWithError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.OPERATION_CANCELLED, "Customer cancelled the update pin preference flow", true));
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // On API 21 and above, failures of subresources such as images or scripts are
                // ignored. Only a main-frame failure, or one with no request, aborts with
                // NETWORK_ERROR.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null && !request.isForMainFrame())
                {
                    return;
                }

                AppUtils.e(getLogTag(), "Got an error from the update pin preference webview. Aborting...");
                finishWithError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR, "Got an error from the update pin preference webview. Aborting...", true));
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error)
            {
                // When SslUtils returns false the handler is left to it and nothing is reported.
                // Otherwise the SSL primary error code goes into the message, and false is passed
                // where the other error bundles here pass true.
                if (!SslUtils.shouldAbortOnSslError(view, handler, error)) { return; }

                // abort the flow
                final String errorStr = String.format(Locale.ENGLISH,
                        "SSL Failure in update pin preference. SSL Error code %d.",
                        error.getPrimaryError());
                finishWithError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR, errorStr, false));
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url)
            {
                // The base class is told about every navigation before the landing check.
                onNavigate(url);

                URI callbackUrl = UrlUtils.toUri(url);
                URI returnUrlUri = UrlUtils.toUri(returnUrl);
                if (callbackUrl != null && returnUrlUri != null)
                {
                    if (callbackUrl.getHost() != null
                            && callbackUrl.getHost().equals(returnUrlUri.getHost()) && "/ap/maplanding".equals(callbackUrl.getPath()))
                    {
                        final TokenCallback tokenCallback = new TokenCallback(ActorUpdatePinPreferenceActivity.this, callback);
                        // The actor access token type is requested for this account and actor. The
                        // result, success or failure, reaches the caller through TokenCallback,
                        // which also finishes the activity.
                        tokenManager.requestToken(null, accountId, actorId,
                                "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", null, null, tokenCallback, connectionConfig);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Remove the JS bridges when a plain http URL is loaded
                String scheme = Uri.parse(url).getScheme();
                // Only a plain http scheme removes both bridges, so script on an insecure page
                // cannot call them. https and other schemes leave them in place.
                if ("http".equals(scheme)) {
                    view.removeJavascriptInterface("MAPAndroidJSBridge");
                    view.removeJavascriptInterface("FidoAuthenticatorJSBridge");
                }
                // The default implementation returns null, so the WebView fetches the resource
                // itself.
                return super.shouldInterceptRequest(view, url);
            }
        };
        mWebView.setWebViewClient(webViewClient);
    }

    @Override
    protected String getLogTag()
    {
        return "ActorUpdatePinPreferenceActivity";
    }

    @Override
    protected String getLayoutName()
    {
        // These names must match a layout resource and a web view id in it.
        return "updatepinpreferencewebviewlayout";
    }

    @Override
    protected String getWebViewName()
    {
        return "updatepinpreferencewebview";
    }

    @Override
    protected String getLogPrefix()
    {
        return "ActorUpdatePinPreferenceActivity_";
    }
}
