/*
 * Singleton audio source carrying no data, so every reference is the same instance and equality is
 * identity.
 */
package com.amazon.tonesdk.model

object NativeAudioSource : AudioSource()
