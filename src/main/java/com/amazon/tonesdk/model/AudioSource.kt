/*
 * Sealed base type for audio sources, including the accessory and native sources.
 */
package com.amazon.tonesdk.model

sealed class AudioSource
