package com.amazon.wellness.platform.mediaservice

/**
 * An object should only check a server for a new version of itself before using
 * the local object.
 */
class MediaServiceUpdateTTL : MediaServiceTTL() {

}
