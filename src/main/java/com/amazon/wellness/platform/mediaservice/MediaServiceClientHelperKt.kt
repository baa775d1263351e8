/*
 * Holds a file-private tag string for the media service client helper.
 */
package com.amazon.wellness.platform.mediaservice

private const val TAG = "MediaServiceClientHelper"
