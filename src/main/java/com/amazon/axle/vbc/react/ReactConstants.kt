/*
 * Shares the key string React Native uses to register UI event callbacks.
 */
package com.amazon.axle.vbc.react

val REACT_NATIVE_UI_CALLBACK_NAME = "registrationName"
