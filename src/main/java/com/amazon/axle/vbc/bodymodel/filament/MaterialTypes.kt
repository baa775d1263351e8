/*
 * Selects which compiled material asset loadMaterial reads.
 */
package com.amazon.axle.vbc.bodymodel.filament

enum class MaterialTypes {
    COLOR,
    NORMAL
}
