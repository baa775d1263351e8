package com.jwplayer.internal.player.model;

/** Stand-in for the player SDK's SeekRange: the range a player can seek in. */
public final class SeekRange {}
