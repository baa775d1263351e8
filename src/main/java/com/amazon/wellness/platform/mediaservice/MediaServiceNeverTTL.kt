/*
 * A MediaServiceTTL subtype with no members of its own.
 */
package com.amazon.wellness.platform.mediaservice

class MediaServiceNeverTTL : MediaServiceTTL()
