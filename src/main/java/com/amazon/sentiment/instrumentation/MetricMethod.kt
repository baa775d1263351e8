/*
 * Names the features that metrics are filed under: Metrics.createEvent turns a constant into an
 * event by passing its methodName string, so the string, not the constant name, is what reaches
 * the metrics backends.
 */
package com.amazon.sentiment.instrumentation

// Prefix for metrics related to the specific feature
enum class MetricMethod(val methodName: String) {
    ENROLL("AndroidEnroll"),
    REENROLLMENT("AndroidReenrollment"),
    RECORD("AndroidRecord"),
    VAD("AndroidVAD"),
    SPEAKER_ID("AndroidSpeakerId"),
    WORKFLOW("AndroidWorkflow"),
    SENTIMENT_INFERENCE_RUNNER("AndroidSentimentInferenceRunner"),
    TFLITE_MODEL("AndroidTFLite"),
    PERSIST("AndroidPersist"),
    DATAMART("AndroidDatamart"),
    APP_CONTINUOUS_IMPROVEMENT("AndroidAppCI"),
    ACCESSORY_CONTINUOUS_IMPROVEMENT("AndroidAccessoryCI"),
    ACCESSORY_ENROLL("AndroidAccessoryEnroll"),
    ACCESSORY_SYNC("AndroidAccessorySync"),
    ACCESSORY_WORKFLOW("AndroidAccessoryWorkflow"),
    /**
     * Metrics.recordMetricError files its errors here, such as a stopTimer call for a timer that
     * was never started.
     */
    GLOBAL("AndroidGlobal"),
    LIVE_MODE("AndroidLiveMode"),
    FORCE_COMPLETE("AndroidForceComplete"),
    HDS_UPLOAD("AndroidHdsUpload"),
    ADC_TOGGLE("AndroidAdcToggle"),
    ADC("AndroidAutoDutyCycle"),
    USER_SETTING("AndroidUserSetting"),
    FEATURE_GATING("AndroidFeatureGating"),
    NOTABLE_MOMENT("AndroidNotableMoment"),
    AUDIO_BULK_DATA_HANDLER("AndroidAudioBulkDataHandler"),
    REGISTERED_ACCESSORY_ID_LOOKUP("AndroidRegisteredAccessoryLookup")
}
