package com.amazon.wellness.platform.auth

/**
 * Thrown when the device is not logged in with a Amazon Account over MAP
 */
public class AccountNotLoggedInException(message: String, cause: Exception? = null) : RuntimeException(message, cause)
