/*
 * Carries a single update flag, deliverOnReconnect, which is true whenever no value is given.
 */
package com.amazon.wellness.connectivity.settings

data class UpdateOptions(val deliverOnReconnect: Boolean = DEFAULT_DELIVER_ON_RECONNECT) {
    companion object {
        /**
         * Null falls back to the default, so build(null) yields deliverOnReconnect = true.
         */
        internal fun build(deliverOnReconnect: Boolean? = null) =
            UpdateOptions(deliverOnReconnect ?: DEFAULT_DELIVER_ON_RECONNECT)

        private const val DEFAULT_DELIVER_ON_RECONNECT = true
        const val DELIVER_ON_RECONNECT_SERIALIZATION_KEY = "deliverOnReconnect"
    }
}
