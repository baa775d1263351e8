package com.amazon.wellness.connectivity.state

data class UpdateOptions(val forceUpdate: Boolean = DEFAULT_FORCE_UPDATE,
                         val deliverOnReconnect: Boolean = DEFAULT_DELIVER_ON_RECONNECT) {
    companion object {
        /**
         * These keys name the fields when options are serialized. Renaming them would stop
         * previously stored options from being read back.
         */
        internal const val FORCE_UPDATE_SERIALIZATION_KEY = "forceUpdate"
        private const val DEFAULT_FORCE_UPDATE = false
        internal const val DELIVER_ON_RECONNECT_SERIALIZATION_KEY = "deliverOnReconnect"
        private const val DEFAULT_DELIVER_ON_RECONNECT = false

        /**
         * Construct an [UpdateOptions] object with the given values.
         *
         * @param forceUpdate Value for [UpdateOptions.forceUpdate], or null for the default.
         * @param deliverOnReconnect Value for [UpdateOptions.deliverOnReconnect], or null for the default.
         */
        internal fun build(
            forceUpdate: Boolean? = null,
            deliverOnReconnect: Boolean? = null,
        ) = UpdateOptions(
            forceUpdate ?: DEFAULT_FORCE_UPDATE,
            deliverOnReconnect ?: DEFAULT_DELIVER_ON_RECONNECT,
        )
    }
}
