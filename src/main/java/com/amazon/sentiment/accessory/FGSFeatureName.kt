/*
 * Pairs each enum constant with the string held in featureName.
 */
package com.amazon.sentiment.accessory

enum class FGSFeatureName(val featureName: String) {
    DutyCycleMembership("VbmDutyCycle"),
    AccessoryEnrollmentCapability("VBMAccessoryEnrollment"),
    RetroModeCapability("VbmRetroMode")
}
