/*
 * Declares a marker interface, and implementers gain no methods or properties.
 */
package com.amazon.wellness.aiw.react

interface ReactMapSerializable
