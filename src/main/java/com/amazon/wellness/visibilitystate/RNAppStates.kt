package com.amazon.wellness.visibilitystate

import com.amazon.wellness.platform.lifecycle.VisibilityState

/**
 * An enum of all possible react-native app states: active & background.
 */
enum class RNAppStates(val visibilityState: VisibilityState) {
    /**
     * Constant names must match the React Native state strings exactly, since they are looked up
     * with valueOf.
     */
    active(VisibilityState.FOREGROUND),
    background(VisibilityState.BACKGROUND),
}
