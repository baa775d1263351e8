package com.jwplayer.pub.api.events;

/** Stand-in for the player SDK's EventListener: the marker of every player event listener. */
public interface EventListener {}
