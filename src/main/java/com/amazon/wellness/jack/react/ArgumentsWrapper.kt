/*
 * Wraps Arguments.createMap so each read of writableMap builds a new, empty WritableMap.
 */
package com.amazon.wellness.jack.react

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

open class ArgumentsWrapper
{
    val writableMap: WritableMap
        get()
        {
            return Arguments.createMap()
        }
}
