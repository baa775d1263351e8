/*
 * Wraps Arguments.createMap in an open method so subclasses can supply other maps.
 */
package com.amazon.wellness.aiw.react

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

public open class ArgumentsWrapper {

    open fun getWritableMap(): WritableMap {
        return Arguments.createMap()
    }
}
