package com.google.android.gms.cast.framework;

/** Stand-in for Google Cast's Session: a session with a receiver device. */
public abstract class Session {}
