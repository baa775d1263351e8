/*
 * Holds per-vertex tangent and bitangent lists from calculateTangentSpace, index-aligned with
 * coordinates.
 */
package com.amazon.axle.vbc.bodymodel.graphics

import com.amazon.axle.vbc.bodymodel.model.Vector

data class TangentSpace(val tangents: List<Vector>, val bitangents: List<Vector>)
