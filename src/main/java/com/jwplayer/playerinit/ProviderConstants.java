/*
 * Declares no members, so the class holds no constants and no behavior.
 */
package com.jwplayer.playerinit;

public final class ProviderConstants {
}
