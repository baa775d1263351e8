package com.google.android.gms.cast.framework;

/** Stand-in for Google Cast's SessionProvider: makes sessions of one kind. */
public abstract class SessionProvider {}
