package com.google.android.gms.cast.framework;

/** Stand-in for Google Cast's CastSession: a session with a cast receiver. */
public class CastSession extends Session {}
