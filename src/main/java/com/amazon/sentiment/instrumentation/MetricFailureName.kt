/*
 * Names the operations whose failure the instrumentation code can report, each constant holding in
 * metricName the snake_case string used for it. As in MetricErrorName, there is no behaviour, only
 * a fixed lookup from constant to string. Several strings repeat ones used there. Blank lines
 * split the constants into loose groups.
 */
package com.amazon.sentiment.instrumentation

/**
 * Each constant pairs a Kotlin name with the metric string in metricName.
 */
enum class MetricFailureName(val metricName: String) {
    /**
     * Constant order sets ordinal and values() order here as well, so inserting a constant shifts
     * every later one.
     */
    ENROLLMENT_PROMPT("enrollment_prompt"),
    APP_EMBEDDING_PERSIST("app_embedding_persist"),

    APP_VOICE_PROFILE_DELETION("app_voice_profile_deletion"),
    ARTIFACT_DELETION("artifact_deletion"),
    ENROLLMENT_VALIDATION("enrollment_validation"),
    APP_ENROLLMENT_VALIDATION("app_enrollment_validation"),
    ACCESSORY_ENROLLMENT_VALIDATION("accessory_enrollment_validation"),
    ACCESSORY_ENROLLMENT_VALIDATION_SINGLE("accessory_enrollment_validation_single"),
    ACCESSORY_ENROLLMENT_VALIDATION_SINGLE_NO_EMBEDDINGS("accessory_enrollment_validation_single_no_embeddings"),
    ACCESSORY_ENROLLMENT_VALIDATION_SINGLE_MULTIPLE_EMBEDDINGS("accessory_enrollment_validation_single_multiple_embeddings"),
    /**
     * set_state is also the string of MetricErrorName.SET_STATE.
     */
    SET_STATE("set_state"),
    GET_STATE("get_state"),
    APP_REENROLLMENT("app_reenrollment"),
    ACCESSORY_REENROLLMENT("accessory_reenrollment"),
    APP_REENROLLMENT_SAVE_EMBEDDING_TO_STORAGE("app_reenrollment_save_embedding_to_storage"),
    ACCESSORY_REENROLLMENT_SAVE_EMBEDDING_TO_STORAGE("accessory_reenrollment_save_embedding_to_storage"),
    SPEAKER_EMBEDDING_MATCH("speaker_embedding_match"),
    CONTINUOUS_IMPROVEMENT_EXECUTION("continuous_improvement_execution"),
    EMBEDDING_CLUSTER_FORMATION("embedding_cluster_formation"),
    SEGMENT_EMBEDDING_MATCH("segment_embedding_match"),
    CENTROID_EMBEDDING_MATCH("centroid_embedding_match"),
    SESSION_CREATE("session_create"),
    SESSION_READ("session_read"),
    SESSION_UPDATE("session_update"),
    SESSION_DELETE("session_delete"),
    ERASE_ALL_LOCAL_DATA("erase_all_local_data"),
    ERASE_HISTORICAL_LOCAL_DATA("erase_historical_local_data"),
    SEGMENT_CREATE("segment_create"),
    SEGMENT_READ("segment_read"),
    SEGMENT_EMBEDDING_READ("segment_embedding_read"),
    SEGMENT_DELETE("segment_delete"),
    /**
     * The string reorders the words to accessory_pending_session_create, putting the verb last as
     * session_create does.
     */
    CREATE_ACCESSORY_PENDING_SESSION("accessory_pending_session_create"),
    CREATE_ACCESSORY_CAPTURE("create_accessory_capture"),
    UPDATE_ACCESSORY_CAPTURE("update_accessory_capture"),
    DELETE_ACCESSORY_CAPTURE("delete_accessory_capture"),
    REPLACE_ACCESSORY_SEGMENT("replace_accessory_segment"),
    REPLACE_ACCESSORY_SEGMENT_BLOCK("replace_accessory_segment_block"),
    READ_EARLIEST_SEGMENT_FOR_CAPTURE("read_earliest_segment_for_capture"),
    /**
     * Most constants ending in _FAILURE drop that suffix in their string. For example,
     * DATAMART_UPLOAD_JOB_FAILURE reads datamart_upload_job, and the same holds for the journal
     * parser, batch upload and HDS attempt and queue constants.
     */
    DATAMART_UPLOAD_JOB_FAILURE("datamart_upload_job"),
    /**
     * mlis_upload_authentication differs from MetricErrorName.MLIS_AUTH_SPECIFIC's
     * mlis_upload_authenticating_code.
     */
    MLIS_AUTH_FAILURE("mlis_upload_authentication"),
    DATAMART_JOURNAL_PARSER_FAILURE("datamart_journal_parser"),


    GET_ACCESSORY_SEGMENT_TO_MARK_TRANSFER_COMPLETE("get_accessory_segment_to_mark_transfer_complete"),
    UPDATE_ACCESSORY_SEGMENT_STATE_TRANSFER_COMPLETE("update_accessory_segment_state_transfer_complete"),
    SEND_MANIFEST_TO_ACCESSORY("send_manifest_to_accessory"),
    NOTIFY_OUTGOING_BULK_DATA_AVAIL("outgoing_notify_bulk_data_avail"),

    /**
     * AUTO_DUTY_CYCLE_ shortens to adc_ in these strings, as in MetricErrorName.
     */
    AUTO_DUTY_CYCLE_SCHEDULE_NOTIFICATION("adc_schedule_notification"),
    AUTO_DUTY_CYCLE_NOTIFICATION_SERVICE_STARTED("adc_notification_service_started"),

    AUDIO_TRANSFER_ENDED_WITH_AT_LEAST_ONE_COMPLETE_SEGMENT("audio_transfer_ended_with_at_least_one_complete_segment"),

    SEND_MANIFEST_UNREGISTERED_ACCESSORY_ID("send_manifest_unregistered_accessory"),

    AUDIO_TRANSFER("audio_transfer"),
    AUDIO_HEADER_TRANSFER("audio_header_transfer"),
    ENROLLMENT_AUDIO_HEADER_TRANSFER("enrollment_audio_header_transfer"),
    ENROLLMENT_AUDIO_HEADER_TRANSFER_SESSION("enrollment_audio_header_transfer_session"),
    PRE_ENROLLMENT_AUDIO_HEADER_TRANSFER("pre_enrollment_audio_header_transfer"),
    PRE_ENROLLMENT_AUDIO_HEADER_TRANSFER_SESSION("pre_enrollment_audio_header_transfer_session"),
    AUDIO_SEGMENT_TRANSFER("audio_segment_transfer"),
    SYNC_TOGGLED_FREQUENCY_WITH_ACCESSORY("sync_toggled_frequency_with_accessory"),
    /**
     * The boolean is part of the constant, giving one fixed string per value rather than a
     * parameter.
     */
    AUDIO_CAPTURE_ONGOING_TRUE("audio_capture_ongoing_true"),
    AUDIO_CAPTURE_ONGOING_FALSE("audio_capture_ongoing_false"),
    AUDIO_CAPTURE_INTENDED_FALSE("audio_capture_intended_false"),
    EMBEDDING_PERSISTENCE("embedding_persistence"),
    SYNC_ENROLLED_STATE("sync_enrolled_state"),
    SYNC_NOT_ENROLLED_STATE("sync_not_enrolled_state"),
    VOICE_PROFILE_DELETION("voice_profile_deletion"),
    FLUSH_PREEXISTING_AUDIO("flush_preexisting_audio"),
    STORE_AUDIO_BLOCK("store_audio_block"),
    READ_AUDIO_BLOCK("read_audio_block"),
    WORKFLOW_JOB_COMPLETED("workflow_job_completed"),
    AUDIO_PROCESSOR_JOB_SCHEDULED("audio_processor_job_scheduled"),
    AUDIO_CAPTURE_FORCE_COMPLETE_JOB_SCHEDULED("audio_capture_force_complete_job_scheduled"),

    DATAMART_BATCH_UPLOAD_JOB_SCHEDULED("datamart_batch_upload_job_scheduled"),
    DATAMART_BATCH_UPLOAD_JOB_FAILURE("datamart_batch_upload_job"),

    /**
     * Unlike the other _FAILURE constants, this string keeps the suffix:
     * descriptors_fade_in_failure.
     */
    DESCRIPTORS_FADE_IN_FAILURE("descriptors_fade_in_failure"),

    HDS_UPLOAD_PROCESSOR_JOB_SCHEDULED("hds_upload_processor_job_scheduled"),
    HDS_UPLOAD_RETRY_JOB_SCHEDULED("hds_upload_retry_job_scheduled"),
    HDS_UPLOAD_FIRST_ATTEMPT_FAILURE("hds_upload_first_attempt"),
    HDS_UPLOAD_LAST_ATTEMPT_FAILURE("hds_upload_last_attempt"),
    HDS_UPLOAD_QUEUE_ITEM_FAILURE("hds_upload_queue_item"),


    METRIC_LOCK_CREATE_SQL_TABLE("metric_lock_create_sql_table"),
    METRIC_LOCK_EXPIRED_LOCKS_CLEANUP("metric_lock_expired_locks_cleanup"),

    /**
     * metricName here is just user_setting, and nothing in this enum combines it with anything
     * else.
     */
    USER_SETTING_METRIC_BASE("user_setting"),

    /**
     * These six strings end in _submit_kotlin and follow a different scheme from their names. For
     * example, EMOTION_PREDICTION maps to sentiment_inference_runner_submit_kotlin, so find them
     * by string, not by constant name.
     */
    EMOTION_PREDICTION("sentiment_inference_runner_submit_kotlin"),
    SID_EMBEDDING_MATCHING("speaker_embedding_matcher_submit_kotlin"),
    SID_EMBEDDING_GENERATION("speaker_embedding_generator_submit_kotlin"),
    SEGMENTATION_VAD("voice_segmentation_vad_submit_kotlin"),
    VOICE_ACTIVITY_FILTER("voice_activity_filter_submit_kotlin"),
    WORKFLOW_SUBMIT("workflow_submit_kotlin"),


    /**
     * These four strings are identical to the same-named MetricErrorName constants, and the
     * timezone update constant there has no counterpart here.
     */
    ADC_TIME_WINDOWS_UPDATE("adc_time_windows_update"),
    ADC_SCHEDULES_SYNC("adc_schedules_sync"),
    ALL_DAY_SCHEDULE_FLAG_UPDATE("all_day_schedule_flag_update"),
    ADC_CAPTURE_OUTSIDE_TIME_WINDOWS("adc_capture_outside_time_windows"),

    /**
     * Code refers to this constant as TREAMTENT_CHECK_TIMEOUT, while its metricName is
     * treatment_check_timeout, so a search needs both spellings.
     */
    TREAMTENT_CHECK_TIMEOUT("treatment_check_timeout"),
    CONFIDENCE_PROXY_FILTER("confidence_proxy_filter"),
}
