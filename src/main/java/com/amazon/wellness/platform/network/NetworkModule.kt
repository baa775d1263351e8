/*
 * Declares private string constants: an event name for network status changes and keys named for
 * type, name, generation and reachability.
 */
package com.amazon.wellness.platform.network

private const val networkStatusChangedEvent = "NETWORK_STATUS_CHANGED_EVENT"
private const val networkTypeKey = "type"
private const val networkTypeNameKey = "name"
private const val networkTypeGenerationKey = "generation"
private const val networkIsInternetReachableKey = "isInternetReachable"
