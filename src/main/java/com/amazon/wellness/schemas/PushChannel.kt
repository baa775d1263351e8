package com.amazon.wellness.schemas

/**
 * An enumerated value representing the push channel on which a notification should be delivered
 */
enum class PushChannel(val value: String) {
    Apns("APNS"),

    ApnsSandbox("APNS_SANDBOX"),

    Fcm("FCM"),

    Test("TEST");
    companion object {
        /**
         * Branch order differs from declaration order but has no effect, since each string is
         * matched exactly; unknown values throw IllegalArgumentException.
         */
        fun fromValue(value: String): PushChannel = when (value) {
            "FCM" -> Fcm
            "APNS" -> Apns
            "TEST" -> Test
            "APNS_SANDBOX" -> ApnsSandbox
            else -> throw IllegalArgumentException()
        }
    }
}
