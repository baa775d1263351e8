/*
 * Connects a WebView and an auth token to the common JavaScript bridge. It supplies a metrics
 * emitter that forwards counter names to MetricsHelper and an evaluator that marks which bridge
 * functions return booleans. The constructor also hands the base class a synchronized map.
 */
package com.amazon.identity.auth.device;

import android.webkit.WebView;

import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeCommon;
import com.amazon.identity.mobi.common.utils.MetricsEmitter;

import java.util.Collections;
import java.util.HashMap;

public abstract class DeviceJavaScriptBridge extends JavaScriptBridgeCommon {
    /**
     * One static emitter is shared by every instance and passes each counter name unchanged to
     * MetricsHelper.
     */
    private static final MetricsEmitter metricsEmitter = new MetricsEmitter() {
        @Override
        public void incrementCounterAndRecord(String name) {
            MetricsHelper.incrementCounterAndRecord(name);
        }
    };

    /**
     * Any other name, including null, yields false because equals is called on the string
     * literals.
     */
    private static final FunctionEvaluator functionEvaluator = new FunctionEvaluator() {
        @Override
        public boolean shouldFunctionReturnBoolean(String functionName) {
            // Only these two functions return a boolean
            return "isUserVerifyingPlatformAuthenticatorAvailable".equals(functionName)
                    || "isAuthenticatorCredentialAvailable".equals(functionName);
        }
    };

    DeviceJavaScriptBridge(final WebView webview, final String remAuthToken) {
        // Collections.synchronizedMap serializes single calls on the map across threads.
        super(webview, remAuthToken, metricsEmitter, functionEvaluator, Collections.synchronizedMap(new HashMap<>()));
    }
}
