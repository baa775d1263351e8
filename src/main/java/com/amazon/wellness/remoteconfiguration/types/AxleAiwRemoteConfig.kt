/*
 * Holds one flat set of optional remote configuration values with no logic of its own. Property
 * names group them by prefix: the davs settings, fetch attempt and timeout limits, and ingestion
 * domains and API keys for alpha, beta and prod. Further groups cover device model lists,
 * subtitle, zoom and volume values. Several are split into Android and iOS pairs.
 */
package com.amazon.wellness.remoteconfiguration.types

/**
 * Every property is nullable and defaults to null, so an instance can be built with only the
 * values at hand. Any property left unset stays null, and every reader must handle that. As a data
 * class it compares by value, and copy(volumeSfx = 0.5) changes one field while keeping the rest.
 */
data class AxleAiwRemoteConfig(
    val davsAPIURL: String? = null,
    val davsArtifactType: String? = null,
    val davsCompressedExtension: String? = null,
    val davsFormModelVersionAndroid: String? = null,
    val davsFormModelVersionIos: String? = null,
    val davsLogTag: String? = null,
    val davsPoseVersionAndroid: String? = null,
    val davsPoseVersionIos: String? = null,
    val davsRepsCountVersionAndroid: String? = null,
    val davsRepsCountVersionIos: String? = null,
    val fetchDefaultMaximumAttempts: Long? = null,
    val fetchDefaultTimeout: Long? = null,
    val ingestionAiwHTTPIngestionProtocol: String? = null,
    val ingestionAlphaApikey: String? = null,
    val ingestionAlphaDomain: String? = null,
    val ingestionBetaApikey: String? = null,
    val ingestionBetaDomain: String? = null,
    val ingestionCredentialsWAIDomain: String? = null,
    val ingestionObtainCredentialsPath: String? = null,
    val ingestionProdApikey: String? = null,
    val ingestionProdDomain: String? = null,
    val ingestionWAISessionType: String? = null,
    val maxAndroidBenchmarkMS: Long? = null,
    val minimalVersionIOS: String? = null,
    val nnapiIgnoreAndroidDeviceModelPrefix: List<String>? = null,
    val oldIOSDevices: List<String>? = null,
    val subtitlesFontSize: Long? = null,
    val unsupportedAndroidDeviceModelPrefix: List<String>? = null,
    val videoZoomDefault: Long? = null,
    val volumeMusicAndroid: Double? = null,
    val volumeMusicIos: Double? = null,
    val volumeMuted: Long? = null,
    val volumeSfx: Double? = null,
    val volumeTrainer: Double? = null,
)
