/*
 * Chooses which light set a StandardView uses: body model or normal map.
 */
package com.amazon.axle.vbc.bodymodel.filament

enum class ViewType {
    TEXTURED,
    NORMAL_MAP,
}
