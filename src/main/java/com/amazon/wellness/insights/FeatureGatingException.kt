package com.amazon.wellness.insights

/**
 * Indicates that we were unable to determine what the value of a feature flag was for the current customer.
 */
class FeatureGatingException(message: String?) : Exception(message)
