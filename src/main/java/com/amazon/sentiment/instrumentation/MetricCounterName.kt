/*
 * Defines a fixed set of metric counter identities, each pairing a Kotlin constant with the string
 * stored in metricName, which the doc comment calls the name of the metric data point. The
 * constant is what code refers to, and the string is the data point name, so renaming a constant
 * leaves the name unchanged while editing a string changes it. Most entries come in families that
 * differ only by a recording-mode suffix. The suffixes are not spelled the same way in every
 * family, so none can be built from a single rule. Nothing in the enum checks that two constants
 * carry different strings.
 */
package com.amazon.sentiment.instrumentation

/**
 * Names of the metric counters.
 *
 * @property metricName Used to retrieve the name of metric data point
 */
enum class MetricCounterName(val metricName: String) {
    /**
     * Enum.valueOf and valueOf-style lookups match the constant name, such as
     * APP_MEMORY_USE_KBYTES, not metricName. Mapping a string like app_memory_use_kbytes back to
     * an entry needs a search over values() that compares metricName. The unit is written only
     * into the name here, as kbytes, and carries no type.
     */
    APP_MEMORY_USE_KBYTES("app_memory_use_kbytes"),
    /**
     * This entry and the next form a pair of outcomes for the same check, up to date versus
     * outdated, with strings that mirror the constant names exactly.
     */
    SPEAKER_MODEL_UP_TO_DATE("speaker_model_up_to_date"),
    SPEAKER_MODEL_OUTDATED("speaker_model_outdated"),
    CONTINUOUS_IMPROVEMENT_TRIGGERED("continuous_improvement_triggered"),
    /**
     * The three UTTERANCE_DURATION entries split durations into below minimum, above maximum and
     * within range. The bounds themselves are not stored in this enum.
     */
    UTTERANCE_DURATION_BELOW_MIN("utterance_duration_below_min"),
    UTTERANCE_DURATION_ABOVE_MAX("utterance_duration_above_max"),
    UTTERANCE_DURATION_WITHIN_RANGE("utterance_duration_within_range"),
    /**
     * This is the sufficient/insufficient pair for the interval between utterances. Like the
     * duration buckets, it carries no threshold value.
     */
    UTTERANCE_SUFFICIENT_INTERVAL("utterance_sufficient_interval"),
    UTTERANCE_INSUFFICIENT_INTERVAL("utterance_insufficient_interval"),
    NO_LAST_VOICE_ACTIVITY_TIME("no_last_voice_activity_time"),
    /**
     * SEGMENT, BLOCK and BYTE use single lowercase words as their strings, which makes them the
     * shortest data point names in the set.
     */
    SEGMENT("segment"),
    BLOCK("block"),
    BYTE("byte"),

    /**
     * Inserting entries anywhere shifts the ordinal and the values() position of every later
     * constant. Any code that stores or compares ordinals would therefore see different values
     * after such an edit.
     */
    BLOCK_DATA_READ("block_data_read"),
    RETRY_HEADER_TRANSFER("retry_header_transfer"),
    RETRY_SEGMENT_TRANSFER("retry_segment_transfer"),
    INCOMING_BULK_DATA_AVAIL("incoming_bulk_data_avail"),

    /**
     * The constants here spell out AUTO_DUTY_CYCLE or MANUAL_MODE, but several strings shorten
     * them. For example, SESSIONS_TO_BE_TRANSFERRED_AUTO_DUTY_CYCLE maps to
     * sessions_to_be_transferred_adc.
     */
    DUPLICATE_CAPTURE_ALREADY_PROCESSED("duplicate_capture_already_processed"),
    UNIQUE_CAPTURE_RECEIVED_ADC("unique_capture_received_adc"),
    UNIQUE_CAPTURE_RECEIVED_MANUAL("unique_capture_received_manual"),
    UNIQUE_CAPTURE_RECEIVED_UNKNOWN("unique_capture_received_unkown"),
    SESSIONS_TO_BE_TRANSFERRED_MANUAL_MODE("sessions_to_be_transferred_manual_mode"),
    SESSIONS_TO_BE_TRANSFERRED_AUTO_DUTY_CYCLE("sessions_to_be_transferred_adc"),
    SESSIONS_TO_BE_TRANSFERRED_UNKNOWN_CYCLE("sessions_to_be_transferred_unknown"),

    RECEIVED_PREVIOUSLY_FAILED_AUDIO_HEADER("received_previously_failed_audio_header"),

    /**
     * These nine entries are three outcomes (unique, duplicate, transfer complete), each split
     * three ways by mode. The AUTO_DUTY_CYCLE variants end in _adc, while the MANUAL_MODE variants
     * keep manual_mode in full.
     */
    UNIQUE_SEGMENT_MANIFEST_RECEIVED_MANUAL_MODE("unique_segment_manifest_received_manual_mode"),
    UNIQUE_SEGMENT_MANIFEST_RECEIVED_AUTO_DUTY_CYCLE("unique_segment_manifest_received_adc"),
    UNIQUE_SEGMENT_MANIFEST_RECEIVED_UNKNOWN("unique_segment_manifest_received_unknown"),
    DUPLICATE_SEGMENT_MANIFEST_RECEIVED_MANUAL_MODE("duplicate_segment_manifest_received_manual_mode"),
    DUPLICATE_SEGMENT_MANIFEST_RECEIVED_AUTO_DUTY_CYCLE("duplicate_segment_manifest_received_adc"),
    DUPLICATE_SEGMENT_MANIFEST_RECEIVED_UNKNOWN("duplicate_segment_manifest_received_unknown"),
    SEGMENT_TRANSFER_COMPLETE_MANUAL_MODE("segment_transfer_complete_manual_mode"),
    SEGMENT_TRANSFER_COMPLETE_AUTO_DUTY_CYCLE("segment_transfer_complete_adc"),
    SEGMENT_TRANSFER_COMPLETE_UNKNOWN("segment_transfer_complete_unknown"),
    SEGMENT_MANIFEST_RECEIVED_FOR_COMPLETED_CAPTURE("segment_manifest_received_for_completed_capture"),

    /**
     * This block holds three completion kinds (plain, new capture id, redundant) times three
     * modes, which gives nine constants. Here the mode comes last, as ADC, MANUAL or UNKNOWN, both
     * in the constant name and in the string.
     */
    CAPTURE_COMPLETED_BY_MANIFEST_ADC("capture_completed_by_manifest_adc"),
    CAPTURE_COMPLETED_BY_MANIFEST_MANUAL("capture_completed_by_manifest_manual"),
    CAPTURE_COMPLETED_BY_MANIFEST_UNKNOWN("capture_completed_by_manifest_unknown"),
    CAPTURE_COMPLETED_BY_MANIFEST_NEW_CAPTURE_ID_ADC("capture_completed_by_manifest_new_capture_id_adc"),
    CAPTURE_COMPLETED_BY_MANIFEST_NEW_CAPTURE_ID_MANUAL("capture_completed_by_manifest_new_capture_id_manual"),
    CAPTURE_COMPLETED_BY_MANIFEST_NEW_CAPTURE_ID_UNKNOWN("capture_completed_by_manifest_new_capture_id_unknown"),
    CAPTURE_COMPLETED_BY_MANIFEST_REDUNDANT_ADC("capture_completed_by_manifest_redundant_adc"),
    CAPTURE_COMPLETED_BY_MANIFEST_REDUNDANT_MANUAL("capture_completed_by_manifest_redundant_manual"),
    CAPTURE_COMPLETED_BY_MANIFEST_REDUNDANT_UNKNOWN("capture_completed_by_manifest_redundant_unknown"),

    DUPLICATE_CAPTURE_ALREADY_SCHEDULED("duplicate_capture_already_scheduled"),
    SESSION_END_UNIQUE("session_end_unique"),
    SESSION_END_WITH_NULL_SESSION_ID("session_end_with_null_session_id"),
    SESSION_END_DUPLICATE("session_end_duplicate"),
    SESSION_END_HEADER_CLEARED_FROM_BAND("session_end_header_cleared_from_band"),
    SESSION_MANIFEST_WITH_VALID_END_TIME_ADC("session_manifest_with_valid_end_time_adc"),
    SESSION_MANIFEST_WITH_VALID_END_TIME_MANUAL("session_manifest_with_valid_end_time_manual"),
    SESSION_MANIFEST_WITH_VALID_END_TIME_UNKNOWN("session_manifest_with_valid_end_time_unknown"),


    /**
     * The string is not the lowercase constant name: MLIS_NOT_AUTH maps to
     * mlis_upload_not_authenticated. Searches by string must use the value shown here.
     */
    MLIS_NOT_AUTH("mlis_upload_not_authenticated"),

    DATAMART_SESSION_CONTAINS_EMPTY_AUDIO("datamart_session_contains_empty_audio"),
    DATAMART_SESSION_UPLOAD_ATTEMPT("datamart_session_upload_attempt"),
    DATAMART_SESSION_UPLOAD_JOURNAL_FAILURE("datamart_session_upload_journal_failure"),
    DATAMART_SESSION_UPLOAD_NONRETRYABLE_FAILURE("datamart_session_upload_nonretryable_failure"),
    DATAMART_SESSION_UPLOAD_RETRYABLE_FAILURE("datamart_session_upload_retryable_failure"),
    DATAMART_CREATE_UPLOAD_SUCCESS("datamart_create_upload_success"),
    DATAMART_AUDIO_UPLOAD_SUCCESS("datamart_audio_upload_success"),
    DATAMART_AUDIO_FILES_COUNT("datamart_audio_files_count"),
    DATAMART_AUDIO_METADATA_UPLOAD_SUCCESS("datamart_audio_metadata_upload_success"),
    DATAMART_VBM_METADATA_UPLOAD_SUCCESS("datamart_vbm_metadata_upload_success"),
    DATAMART_COMPLETE_UPLOAD_SUCCESS("datamart_complete_upload_success"),
    DATAMART_SESSION_UPLOAD_SUCCESS("datamart_session_upload_success"),

    /**
     * These three constants end in BLOCKED, but their strings end in block_rate or success_rate.
     * DATAMART_ALL_UPLOADS_BLOCKED, for instance, becomes datamart_block_all_upload_success_rate.
     */
    DATAMART_UPLOAD_STORE_BLOCKED("datamart_upload_store_block_rate"),
    DATAMART_ALL_UPLOADS_BLOCKED("datamart_block_all_upload_success_rate"),
    DATAMART_APP_BUILD_UPLOADS_BLOCKED("datamart_block_app_upload_success_rate"),

    DATAMART_REMOTE_CONFIG_UPDATE("datamart_remote_config_update"),

    DATAMART_SESSION_CI_DELETE_BLOCK("datamart_session_ci_delete_block"),

    DATAMART_SESSION_ENROLLMENT_CLEANUP_BLOCK("datamart_session_enrollment_cleanup_block"),

    DATAMART_SESSION_GARBAGE_COLLECT("datamart_session_garbage_collect"),

    JOURNAL_FILE_IS_NULL("journal_file_is_null"),

    PENDING_SESSION_CONVERTED_TO_FULL("pending_session_converted_to_full"),

    ORPHANED_PENDING_SESSION("orphaned_pending_session"),

    OUTGOING_AUTO_DUTY_MANIFEST_REQUESTED("outgoing_auto_duty_manifest_requested"),
    /**
     * The word order differs from the constant name. OUTGOING_UNSUPPORTED_MANIFEST_REQUESTED maps
     * to outgoing_auto_duty_manifest_unsupported, which shares its prefix with the neighbouring
     * auto duty entries.
     */
    OUTGOING_UNSUPPORTED_MANIFEST_REQUESTED("outgoing_auto_duty_manifest_unsupported"),
    OUTGOING_AUTO_DUTY_MANIFEST_EMPTY("outgoing_auto_duty_manifest_empty"),
    /**
     * The constant starts with NOTIFY, but the string starts with outgoing_notify. This keeps the
     * string grouped with the other outgoing_ names.
     */
    NOTIFY_OUTGOING_BULK_DATA_AVAIL("outgoing_notify_bulk_data_avail"),

    ADC_SCHEDULE_REMOTE_CONFIG_UPDATE("adc_schedule_remote_config_update"),
    ADC_TOGGLE_USER_SET_NEW_FREQUENCY("adc_toggle_user_set_new_frequency"),

    AUDIO_PROCESSOR_MULTIPLE_ACCESSORIES("audio_processor_multiple_accessories"),
    AUDIO_PROCESSOR_JOB_SCHEDULED("audio_processor_job_scheduled"),
    /**
     * Each of these audio processor families has one entry without a mode, followed by per-mode
     * variants. The unsuffixed constant and the suffixed ones are separate data points.
     */
    AUDIO_PROCESSOR_JOB_STARTED("audio_processor_job_started"),
    AUDIO_PROCESSOR_JOB_STARTED_MANUAL_MODE("audio_processor_job_started_manual_mode"),
    AUDIO_PROCESSOR_JOB_STARTED_AUTO_DUTY_CYCLE("audio_processor_job_started_adc"),
    AUDIO_PROCESSOR_JOB_STARTED_UNKNOWN("audio_processor_job_started_unknown"),

    AUDIO_PROCESSOR_RESCHEDULED_JOB("audio_processor_rescheduled_job"),
    AUDIO_PROCESSOR_RESCHEDULED_JOB_MANUAL_MODE("audio_processor_rescheduled_job_manual_mode"),
    AUDIO_PROCESSOR_RESCHEDULED_JOB_AUTO_DUTY_CYCLE("audio_processor_rescheduled_job_adc"),
    AUDIO_PROCESSOR_RESCHEDULED_JOB_UNKNOWN("audio_processor_rescheduled_job_unknown"),

    COMPLETED_AUDIO_CAPTURE_STILL_PENDING("completed_audio_capture_still_pending"),
    COMPLETED_AUDIO_CAPTURE_STILL_PENDING_ADC("completed_audio_capture_still_pending_adc"),
    COMPLETED_AUDIO_CAPTURE_STILL_PENDING_MANUAL("completed_audio_capture_still_pending_manual"),
    COMPLETED_AUDIO_CAPTURE_STILL_PENDING_UNKNOWN("completed_audio_capture_still_pending_unknown"),

    FORCE_COMPLETE_SESSION_WITH_PROCESSING_SEGMENTS_ADC("force_complete_session_with_processing_segments_adc"),
    FORCE_COMPLETE_SESSION_WITH_PROCESSING_SEGMENTS_MANUAL("force_complete_session_with_processing_segments_manual"),
    FORCE_COMPLETE_SESSION_WITH_PROCESSING_SEGMENTS_UNKNOWN("force_complete_session_with_processing_segments_unknown"),

    CAPTURE_COMPLETED_BY_FORCE_COMPLETION_ADC("capture_completed_by_force_completion_adc"),
    CAPTURE_COMPLETED_BY_FORCE_COMPLETION_MANUAL("capture_completed_by_force_completion_manual"),
    CAPTURE_COMPLETED_BY_FORCE_COMPLETION_UNKNOWN("capture_completed_by_force_completion_unknown"),

    AUDIO_HEADER_INCOMPLETE_TRANSFER("audio_header_incomplete_transfer"),

    ACCESSORY_RECORDING_BEFORE_ENROLLMENT("accessory_recording_before_enrollment"),
    VALIDATION_ERROR_EMBEDDING_BUCKET("validation_error_embedding_bucket"),
    /**
     * The words are reordered: VALIDATION_SINGLE_ERROR_EMBEDDING_BUCKET maps to
     * validation_error_single_embedding_bucket, not validation_single_error_embedding_bucket.
     */
    VALIDATION_SINGLE_ERROR_EMBEDDING_BUCKET("validation_error_single_embedding_bucket"),

    ENROLLMENT_ACCESSORY_RECORDING_START_MUTE_CODE("enrollment_accessory_recording_start_mute_code"),
    ENROLLMENT_ACCESSORY_RECORDING_INTERRUPTED_MUTE_CODE("enrollment_accessory_recording_interrupted_mute_code"),

    SESSION_WORKFLOW_START_MANUAL_MODE("session_workflow_start_manual_mode"),
    SESSION_WORKFLOW_START_AUTO_DUTY_CYCLE("session_workflow_start_adc"),
    SESSION_WORKFLOW_START_UNKNOWN("session_workflow_start_unknown"),

    SESSION_WORKFLOW_COMPLETE_MANUAL_MODE("session_workflow_complete_manual_mode"),
    SESSION_WORKFLOW_COMPLETE_AUTO_DUTY_CYCLE("session_workflow_complete_adc"),
    SESSION_WORKFLOW_COMPLETE_UNKNOWN("session_workflow_complete_unknown"),

    /**
     * The voice detection families add a fourth mode, LIVE_MODE, beside manual, auto duty cycle
     * (string suffix _adc) and unknown.
     */
    SESSION_VOICE_DETECTED_LIVE_MODE("session_voice_detected_live_mode"),
    SESSION_VOICE_DETECTED_MANUAL_MODE("session_voice_detected_manual_mode"),
    SESSION_VOICE_DETECTED_AUTO_DUTY_CYCLE("session_voice_detected_adc"),
    SESSION_VOICE_DETECTED_UNKNOWN("session_voice_detected_unknown"),

    SESSION_NO_VOICE_DETECTED_LIVE_MODE("session_no_voice_detected_live_mode"),
    SESSION_NO_VOICE_DETECTED_MANUAL_MODE("session_no_voice_detected_manual_mode"),
    SESSION_NO_VOICE_DETECTED_AUTO_DUTY_CYCLE("session_no_voice_detected_adc"),
    SESSION_NO_VOICE_DETECTED_UNKNOWN("session_no_voice_detected_unknown"),

    /**
     * This family writes the auto duty cycle mode in full as auto_duty_cycle_mode and adds _mode
     * to unknown. That differs from the _adc and _unknown suffixes used elsewhere.
     */
    EMPTY_FLUSH_RESULTS_LIVE_MODE("empty_flush_results_live_mode"),
    EMPTY_FLUSH_RESULTS_AUTO_DUTY_CYCLE_MODE("empty_flush_results_auto_duty_cycle_mode"),
    EMPTY_FLUSH_RESULTS_MANUAL_MODE("empty_flush_results_manual_mode"),
    EMPTY_FLUSH_RESULTS_UNKNOWN_MODE("empty_flush_results_unknown_mode"),

    /**
     * SESSION_CREATE stands alone, followed by four modes times two speaker id states, giving
     * eight variants, plus one entry for rejected segments. In the strings, AUTO_DUTY_CYCLE again
     * becomes adc, as in session_create_adc_speaker_id.
     */
    SESSION_CREATE("session_create"),
    SESSION_CREATE_MANUAL_MODE_NO_SPEAKER_ID("session_create_manual_mode_no_speaker_id"),
    SESSION_CREATE_MANUAL_MODE_SPEAKER_ID("session_create_manual_mode_speaker_id"),
    SESSION_CREATE_AUTO_DUTY_CYCLE_NO_SPEAKER_ID("session_create_adc_no_speaker_id"),
    SESSION_CREATE_AUTO_DUTY_CYCLE_SPEAKER_ID("session_create_adc_speaker_id"),
    SESSION_CREATE_LIVE_MODE_NO_SPEAKER_ID("session_create_live_mode_no_speaker_id"),
    SESSION_CREATE_LIVE_MODE_SPEAKER_ID("session_create_live_mode_speaker_id"),
    SESSION_CREATE_UNKNOWN_NO_SPEAKER_ID("session_create_unknown_no_speaker_id"),
    SESSION_CREATE_UNKNOWN_SPEAKER_ID("session_create_unknown_speaker_id"),
    SESSION_CREATE_WITH_REJECTED_SEGMENTS("session_create_with_rejected_segments"),

    NUMBER_OF_FRAMES_PROCESSED("number_of_frames_processed"),
    DESCRIPTORS_FADED_IN_LATE("descriptors_faded_in_late"),
    DESCRIPTORS_FADED_IN_MULTIPLE_TIMES("descriptors_faded_in_multiple_times"),
    DESCRIPTORS_FADE_IN_CANCELLED("descriptors_fade_in_cancelled"),
    DESCRIPTORS_FADED_IN_END_BEFORE_START("descriptors_faded_in_end_before_start"),

    LIVE_MODE_BUTTON_START("live_mode_button_start"),
    LIVE_MODE_BUTTON_STOP("live_mode_button_stop"),
    LIVE_MODE_NO_BUTTON_STOP("live_mode_no_button_stop"),
    LIVE_MODE_SESSION_STOP("live_mode_session_stop"),

    AUDIO_PROCESSOR_FAILED_SEGMENTS("audio_processor_failed_segments"),
    AUDIO_PROCESSOR_MISSING_SEGMENTS("audio_processor_missing_segments"),

    /**
     * The ADC constants in this group keep the adc abbreviation in both the constant name and the
     * string.
     */
    ADC_SPEAKER_CAPTURED_RATE("adc_speaker_captured_rate"),
    ADC_RECORDING_EXTENDED("adc_recording_extended"),
    ADC_EXTENDED_AND_MAX_DURATION_USED("adc_extended_and_max_duration_used"),
    ADC_DEFAULT_LENGTH_SPEAKER_ID_MATCH("adc_default_length_speaker_id_match"),
    ADC_EXTENDED_RECORDING_SPEAKER_ID_MATCH("adc_extended_recording_speaker_id_match"),
    ADC_ONLY_DEFAULT_LENGTH_SPEAKER_ID_MATCH("adc_only_default_length_speaker_id_match"),
    ADC_ONLY_EXT_SPEAKER_ID_MATCH("adc_only_ext_speaker_id_match"),

    ADC_AGGREGATE_SEGMENT_COUNT("adc_aggregate_segment_count"),
    MANUAL_AGGREGATE_SEGMENT_COUNT("manual_aggregate_segment_count"),
    UNKNOWN_AGGREGATE_SEGMENT_COUNT("unknown_aggregate_segment_count"),
    SESSION_AGGREGATED_WITH_NO_END_TIME("session_aggregated_with_no_end_time"),
    AGGREGATE_CAPTURE_ALREADY_COMPLETED("aggregate_capture_already_completed"),

    /**
     * The string drops the trailing count: HDS_UPLOAD_RETRIES_BEFORE_SUCCESS_COUNT maps to
     * hds_upload_retries_before_success.
     */
    HDS_UPLOAD_RETRIES_BEFORE_SUCCESS_COUNT("hds_upload_retries_before_success"),

    METRIC_LOCK_DELETE_EXPIRED_LOCKS("metric_lock_delete_expired_locks"),
    METRIC_LOCK_REJECTED_METRIC("metric_lock_rejected_metric"),
    /**
     * This string is in CamelCase, SegmentProcessedSuccess, unlike the snake_case strings of
     * almost every other entry. Lowercasing or case-converting the constant name would not
     * reproduce it.
     */
    SEGMENT_PROCESSED_SUCCESS("SegmentProcessedSuccess"),

    /**
     * The V1 and V2 variants also use CamelCase strings, with the version kept as an uppercase
     * suffix.
     */
    CAPTURE_PROCESSED_SUCCESS_V1("CaptureProcessedSuccessV1"),
    CAPTURE_PROCESSED_SUCCESS_V2("CaptureProcessedSuccessV2"),

    ADC_SCHEDULES_TIMEZONE_UPDATE("adc_schedules_timezone_update"),

    /**
     * The PERCENTAGE_OF and NUMBER_OF entries pair up by filter outcome, such as confidence proxy
     * pass or notability ineligible/eligible V1/V2. NUMBER_OF_SEGMENTS_IN_A_SESSION has no
     * percentage partner.
     */
    PERCENTAGE_OF_SEGMENTS_PASS_CONFIDENCE_PROXY_FILTER("percentage_of_segments_pass_confidence_proxy_filter"),
    PERCENTAGE_OF_NOTABILITY_INELIGIBLE("percentage_of_notability_ineligible"),
    PERCENTAGE_OF_NOTABILITY_ELIGIBLE_V1("percentage_of_notability_eligible_v1"),
    PERCENTAGE_OF_NOTABILITY_ELIGIBLE_V2("percentage_of_notability_eligible_v2"),
    NUMBER_OF_SEGMENTS_PASS_CONFIDENCE_PROXY_FILTER("number_of_segments_pass_confidence_proxy_filter"),
    NUMBER_OF_SEGMENTS_NOTABILITY_INELIGIBLE("number_of_segments_notability_ineligible"),
    NUMBER_OF_SEGMENTS_NOTABILITY_ELIGIBLE_V1("number_of_segments_notability_eligible_v1"),
    NUMBER_OF_SEGMENTS_NOTABILITY_ELIGIBLE_V2("number_of_segments_notability_eligible_v2"),
    NUMBER_OF_SEGMENTS_IN_A_SESSION("number_of_segments_in_a_session"),

    REGISTER_AUDIO_BULK_DATA_HANDLER_SUCCESS("register_audio_bulk_data_handler_success"),
    /**
     * This is the last constant and has no trailing comma. Adding an entry after it needs a comma
     * here. Adding members to the enum body needs a semicolon after the final entry.
     */
    GET_REGISTERED_ACCESSORY_ID_SUCCESS("get_registered_accessory_id_success")
}
