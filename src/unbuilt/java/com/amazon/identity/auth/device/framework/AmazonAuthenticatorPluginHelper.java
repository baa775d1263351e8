/*
 * Decides whether the Amazon Authenticator plugin can run in this process and, if so, starts it
 * once with the application context. A single shared helper is built lazily and owns a namespaced
 * storage reserved for FIDO authenticator credentials. Calling initialize passes three gates in
 * order: the plugin class must be on the classpath, the feature flag must be on with at least one
 * stored credential, and the plugin must not already have an instance.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import com.amazon.identity.auth.device.FeatureFlags;
import com.amazon.identity.auth.device.utils.AppUtils;
import com.amazon.identity.mobi.authenticator.api.AmazonAuthenticatorDependency;
import com.amazon.identity.mobi.authenticator.api.AmazonAuthenticatorPlugin;

public class AmazonAuthenticatorPluginHelper {
    private static final String LOG_TAG = "AmazonAuthenticatorPluginHelper";
    private static AmazonAuthenticatorPluginHelper instance = null;
    /**
     * Cached result of the class lookup: null until the first check, then fixed at TRUE or FALSE
     * for the life of the process.
     */
    private static volatile Boolean pluginSupported = null;
    private AmazonAuthenticatorDependency pluginDependency;

    private final Context mContext;
    private com.amazon.identity.auth.device.storage.NamespacedStorage credentialStore;

    AmazonAuthenticatorPluginHelper(Context context) {
        mContext = context;
        credentialStore = com.amazon.identity.auth.device.storage.NamespacedStorage.forNamespace(context, "fido_authenticator_credential_namespace");
    }

    /**
     * Only the first caller's context is used, reduced to its application context; contexts passed
     * on later calls are ignored.
     */
    public synchronized static AmazonAuthenticatorPluginHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new AmazonAuthenticatorPluginHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The class check runs first, so nothing below touches plugin types when the plugin is absent;
     * the instance check keeps init from running twice.
     */
    public synchronized void initialize() {
        if (!isPluginSupported()) {
            return; // plugin is not supported
        }

        if (!isAuthenticatorAvailable()) {
            AppUtils.logNotAvailable(LOG_TAG);
            return;
        }

        if (AmazonAuthenticatorPlugin.getInstance() != null) {
            AppUtils.i(LOG_TAG, "Amazon Authenticator Plugin has already been initialized.");
            return;
        }

        pluginDependency = new AmazonAuthenticatorDependency() {
        };

        AppUtils.i(LOG_TAG, "Initializing Amazon Authenticator Plugin.");
        AmazonAuthenticatorPlugin.init(mContext, pluginDependency);
    }

    /**
     * A missing class is caught and cached as FALSE, so the reflective lookup and its log line
     * happen at most once.
     */
    public static synchronized boolean isPluginSupported() {
        if (pluginSupported != null) {
            return pluginSupported;
        }

        try {
            Class.forName("com.amazon.identity.mobi.authenticator.api.AmazonAuthenticatorPlugin");
            AppUtils.i(LOG_TAG, "AmazonAuthenticatorPlugin is supported");
            pluginSupported = Boolean.TRUE;
            return true;
        } catch (ClassNotFoundException cnfe) {
            AppUtils.w(LOG_TAG, "AmazonAuthenticatorPlugin is not supported");
            pluginSupported = Boolean.FALSE;
            return false;
        }
    }

    /**
     * Not cached: the flag and the namespace contents are read again on each call, so adding
     * credentials can make the result turn true later.
     */
    public synchronized boolean isAuthenticatorAvailable() {
        if (!FeatureFlags.isAuthenticatorPluginEnabled(mContext)) {
            return false;
        }

        // available only once credentials have been stored in the namespace
        return credentialStore.getAll().size() > 0;
    }
}
