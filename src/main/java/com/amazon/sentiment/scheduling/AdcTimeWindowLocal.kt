/*
 * One schedule window, with start and end given as seconds after local midnight and stored under
 * fixed JSON field names.
 */
package com.amazon.sentiment.scheduling

import com.fasterxml.jackson.annotation.JsonProperty

data class AdcTimeWindowLocal(
    @JsonProperty("startTimeFromMidnightSecsLocal")
    val startTimeFromMidnightSecsLocal: Int,
    @JsonProperty("endTimeFromMidnightSecsLocal")
    val endTimeFromMidnightSecsLocal: Int,
)
