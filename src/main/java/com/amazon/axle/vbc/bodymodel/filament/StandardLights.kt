/*
 * Light sets that StandardView swaps by view type; cleanup releases a set.
 */
package com.amazon.axle.vbc.bodymodel.filament

interface StandardLights {
    fun cleanup()
}
