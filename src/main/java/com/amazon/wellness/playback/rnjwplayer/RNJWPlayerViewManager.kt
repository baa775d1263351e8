package com.amazon.wellness.playback.rnjwplayer

private const val REACT_CLASS = "RNJWPlayer"
