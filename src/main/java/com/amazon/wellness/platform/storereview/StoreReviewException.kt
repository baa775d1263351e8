package com.amazon.wellness.platform.storereview

/**
 * Exception to throw when an error requesting in-app review occurs
 *
 * @property message string errorMessage
 */
class StoreReviewException(message: String) : IllegalStateException(message)
