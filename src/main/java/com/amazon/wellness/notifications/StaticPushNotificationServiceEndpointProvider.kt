/*
 * Builds the registration URL from fixed parts: the https scheme, the PROD host, then the path
 * segments v1 and register, in that order. The result is passed through serviceUrl before it is
 * returned.
 */
package com.amazon.wellness.notifications

import android.net.Uri
import com.amazon.wellness.platform.util.serviceUrl

/** Returns the production push notification registration endpoint. */
class StaticPushNotificationServiceEndpointProvider : PushNotificationServiceEndpointProvider {
    override fun getPushRegistrationServiceUrl(): String {
        return serviceUrl(Uri.Builder()
            .scheme(SCHEME)
            .authority(Endpoints.PROD)
            .appendPath(VERSION_1)
            .appendPath(Operations.REGISTER)
            .build()
            .toString())
    }

    companion object {
        private const val SCHEME = "https"
        private const val VERSION_1 = "v1"

        /**
         * These are host names per stage, and this provider always uses PROD.
         */
        object Endpoints {
            const val ALPHA = "alpha.notify-host.example"
            const val BETA = "beta.notify-host.example"
            const val GAMMA = "gamma.notify-host.example"
            const val PROD = "notify-host.example"
        }

        object Operations {
            const val REGISTER = "register"
        }
    }
}
