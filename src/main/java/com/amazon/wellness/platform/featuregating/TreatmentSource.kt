/*
 * Lists where a treatment came from, each with its lowercase string form.
 */
package com.amazon.wellness.platform.featuregating

enum class TreatmentSource(val source: String) {
    CACHE("cache"),
    SERVICE("service"),
    LAST_KNOWN("lastknown"),
    DEFAULT("default")
}
