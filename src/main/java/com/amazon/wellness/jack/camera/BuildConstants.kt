package com.amazon.wellness.jack.camera

/**
 * Marker interface with no members; it declares nothing that implementers must provide.
 */
interface BuildConstants
