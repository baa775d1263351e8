/*
 * Returns a newly created React WritableMap on each read of writableMap; the property is open so
 * it can be overridden.
 */
package com.amazon.axle.vbc.react

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

open class ArgumentsWrapper {
    open val writableMap: WritableMap
        get() = Arguments.createMap()
}
