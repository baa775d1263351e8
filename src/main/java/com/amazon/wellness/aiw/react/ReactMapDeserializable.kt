/*
 * Declares a generic marker interface with no members to implement.
 */
package com.amazon.wellness.aiw.react

interface ReactMapDeserializable<T>
