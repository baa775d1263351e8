/*
 * Holds one process-wide helper that starts the browser single-sign-on plugin only when two checks
 * pass: the plugin's class can be loaded and the device passes the platform eligibility check.
 * getInstance builds the helper once from the application context. initPlugin then consults
 * isPluginSupported, which caches its reflective lookup in a static field so the class search runs
 * at most once per process. Only after both checks does initPlugin hand a new dependency object to
 * the plugin's init.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import com.amazon.identity.auth.device.PlatformChecks;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.token.OAuthTokenManager;
import com.amazon.identity.auth.device.utils.AppUtils;
import com.amazon.identity.mobi.browsersso.api.AppToBrowserSSODependency;
import com.amazon.identity.mobi.browsersso.api.AppToBrowserSSOPlugin;

public class AppToBrowserSSOPluginHelper {
	private static final String TAG = AppToBrowserSSOPluginHelper.class
        .getSimpleName();

	private final Context mContext;

	private AppToBrowserSSODependency pluginDependency;

	/**
	 * Created lazily by getInstance under the class lock, and stays null until the first call.
	 */
	private static AppToBrowserSSOPluginHelper instance = null;

	// Whether or not this feature is supported
	private static volatile Boolean supported = null;

	AppToBrowserSSOPluginHelper(final Context context,
			final OAuthTokenManager tokenManager,
			final CustomerAttributeStore attrStore,
			final MAPAccountManager mapActMgr) {
		mContext = context;
	}

	private AppToBrowserSSOPluginHelper(final Context context) {
		this(context, new OAuthTokenManager(context), CustomerAttributeStore.getInstance(context), new MAPAccountManager(context));
	}

	public static synchronized AppToBrowserSSOPluginHelper getInstance(final Context context) {
		if (instance == null) {
			// Storing the application context keeps the singleton from holding a shorter-lived
			// context, such as an Activity, that the caller passed in.
			instance = new AppToBrowserSSOPluginHelper(context.getApplicationContext());
		}
		return instance;
	}

    /**
     * Initializes the plugin if it is available and the platform check passes.
     */
	public synchronized void initPlugin() {
		if (!isPluginSupported()) {
			return;
		}

		if (!PlatformChecks.isEligible(mContext)) {
            AppUtils.logNotEligible(TAG);
			return;
		}
        // Each successful initPlugin call gives the plugin a fresh empty dependency, and the field
        // keeps a reference to the latest one.
        this.pluginDependency = new AppToBrowserSSODependency() {};
        AppToBrowserSSOPlugin.init(this.pluginDependency);
	}

	// The plugin class may be absent at runtime, so its presence is checked by reflection and the result cached

	static synchronized boolean isPluginSupported() {
		long start = System.currentTimeMillis();

		// Once cached, later calls return at once without loading the class again or logging.
		if (supported != null) {
			return supported;
		}
        try {
            Class.forName("com.amazon.identity.mobi.browsersso.api.AppToBrowserSSOPlugin");
            AppUtils.i(TAG, "AppToBrowserSSOPluginHelper is supported");
        } catch (ClassNotFoundException ex) {
            AppUtils.w(TAG, "AppToBrowserSSOPluginHelper is not supported, taking milliseconds: " + (System.currentTimeMillis() - start));
            supported = false;
            return false;
        }
		AppUtils.i(TAG, "Initializing AppToBrowserSSOPluginHelper taking milliseconds: " + (System.currentTimeMillis() - start));
		supported = true;
		return true;
	}
}
