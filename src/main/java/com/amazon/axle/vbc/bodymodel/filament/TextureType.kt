/*
 * Kinds of texture content; each kind picks the texture's internal format.
 */
package com.amazon.axle.vbc.bodymodel.filament

enum class TextureType {
    COLOR,
    NORMAL,
    DATA
}
