package com.amazon.wellness.slac.reactNative

/**
 * Register an instance of [EventEmitter].
 */
interface EventEmitterRegister
