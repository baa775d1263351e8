package com.amazon.wellness.connectivity.identity

private const val LOG_TAG = "HealthtechUserSupplier"
/**
 * Prepended to a query name to form the method name.
 */
private const val METHOD_NAME_PREFIX = "QueryUser_"
