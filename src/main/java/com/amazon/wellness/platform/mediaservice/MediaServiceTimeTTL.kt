package com.amazon.wellness.platform.mediaservice

/**
 * An object should stay local a certain number of milliseconds before
 * the TTL is reached.
 */
class MediaServiceTimeTTL(val millis: Long) : MediaServiceTTL() {

}
