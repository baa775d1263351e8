/*
 * Declares a private log tag and a public register-request timeout constant.
 */
@file:JvmName("PushNotificationServiceClientKt")

package com.amazon.wellness.notifications

private const val LOG_TAG = "PushNotificationServiceClient"

const val PUSH_NOTIFICATION_REGISTER_REQUEST_TIMEOUT_SECONDS = 10L
