/*
 * Empty marker type that limits which event types an event registry accepts.
 */
package com.amazon.wellness.playback.utils

interface EventManifest
