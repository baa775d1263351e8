package com.amazon.wellness.platform.auth

/**
 * Marker type for DSN sources, so a different provider can be supplied instead.
 */
interface DsnProvider
