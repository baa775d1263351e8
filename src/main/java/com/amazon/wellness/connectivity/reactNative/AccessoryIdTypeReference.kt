package com.amazon.wellness.connectivity.reactNative

import com.fasterxml.jackson.core.type.TypeReference

/**
 * A bespoke TypeReference for the AccessoryId type.
 */
internal class AccessoryIdTypeReference : TypeReference<AccessoryId>()
