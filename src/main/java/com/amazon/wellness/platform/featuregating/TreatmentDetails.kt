/*
 * Pairs a treatment string with the Date it was last updated.
 */
package com.amazon.wellness.platform.featuregating

import java.util.Date

data class TreatmentDetails (
    val treatment: String,
    val updatedTime: Date
)
