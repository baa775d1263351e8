/*
 * Maps tone-related features to their weblab identifier strings, with separate production and beta
 * entries for accessory audio encryption.
 */
package com.amazon.sentiment

/**
 * Contains references to tone-related weblabs.
 */
enum class ToneWeblabs(val weblabId: String) {
    ENROLLMENT_CONFIG_WEBLAB_ID(
        "PSYLOCKE_AXLE_298633"
    ),

    ENCRYPT_ACCESSORY_AUDIO_WEBLAB_ID_PROD(
        "AXLE_ENCRYPTION_VBM_ANDROID_319818"
    ),
    ENCRYPT_ACCESSORY_AUDIO_WEBLAB_ID_BETA(
        "AXLE_ENCRYPTION_VBM_ANDROID_BETA_331521"
    )
}
