/*
 * Jackson-mapped pair of optional scores for energy and positivity.
 */
package com.amazon.sentiment.common

import com.fasterxml.jackson.annotation.JsonProperty

data class VbmScore(
    @JsonProperty("energy") val energy: Score?,
    @JsonProperty("positivity") val positivity: Score?
)
