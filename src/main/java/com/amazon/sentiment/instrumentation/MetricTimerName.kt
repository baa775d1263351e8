/*
 * Lists the base names of timer metrics. Metrics never publishes a metricName bare: startTimer,
 * stopTimer, clearTimer, recordTimer and record append "_timer", or "_<postfix>_timer" when a
 * postfix is given. For example, ADC_SESSION_DURATION_MS with postfix "manual" becomes
 * "adc_session_duration_ms_manual_timer". recordEmfMetric sends every timer data point to
 * CloudWatch with a unit of milliseconds. Timers started with startTimer are keyed by the enum
 * constant itself, together with method and postfix, rather than by this string.
 */
package com.amazon.sentiment.instrumentation

// Name for timer metrics
enum class MetricTimerName(val metricName: String) {
    APP_EMBEDDING_GENERATION("app_embedding_generation"),
    ACCESSORY_EMBEDDING_GENERATION("accessory_embedding_generation"),
    TOTAL_REGENERATION("total_regeneration"),
    CONTINUOUS_IMPROVEMENT_EXECUTION("continuous_improvement_execution"),
    PROMPT_VALIDATION_AND_CALLBACK("prompt_validation_and_callback"),
    END_OF_LAST_VOICE_ACTIVITY_TO_NEXT_PROMPT("end_of_last_voice_activity_to_next_prompt"),
    STOP_ENROLLMENT_RECORDING("stop_enrollment_recording"),
    MANIFEST_REQUEST_TO_FIRST_RECEIVED("manifest_request_to_first_received"),
    MANIFEST_FIRST_TO_LAST_RECEIVED("manifest_first_to_last_received"),
    DATA_REQUEST_TO_FIRST_DATA_RECEIVED("data_request_to_first_data_received"),
    DATA_TRANSFER("data_transfer"),
    READ_INCOMING_SEGMENT_CHUNK_WAIT_TIME("read_incoming_segment_chunk_wait_time"),
    TRANSFER_LATENCY_VS_SEGMENT_LENGTH("transfer_latency_vs_segment_length"),
    SET_STATE_RESPONSE("set_state_response"),
    SET_STATE_SYNC("set_state_sync"),
    GET_STATE("get_state"),
    /**
     * Strings that already end in _ms still get the suffix, giving for example
     * "single_segment_transfer_ms_timer".
     */
    SINGLE_SEGMENT_TRANSFER_MS("single_segment_transfer_ms"),
    TOTAL_SEGMENT_TRANSFER_MS("total_segment_transfer_ms"),
    SINGLE_SEGMENT_PROCESSING_MS("single_segment_processing_ms"),
    TOTAL_SEGMENT_PROCESSING_MS("total_segment_processing_ms"),
    SINGLE_SEGMENT_DURATION_MS("single_segment_duration_ms"),
    ADC_FREQUENCY_TOGGLED_TO_BAND_FREQUENCY_UPDATED("adc_frequency_toggled_to_band_frequency_updated"),
    AUDIO_SAVE_DATA("audio_save_data"),
    AUDIO_LOAD_DATA("audio_load_data"),
    AUDIO_START_JOB("audio_start_job"),
    END_TO_END("end_to_end"),
    PROCESS("process"),
    LOAD_DATA("load_data"),
    PROCESS_WORKFLOW("process_workflow"),
    /**
     * The published string lacks the word "to" that the constant name contains, so dashboards see
     * "capture_end_session_done_timer".
     */
    CAPTURE_END_TO_SESSION_DONE("capture_end_session_done"),
    CAPTURE_END_TO_SESSION_HEADER_RECEIVED("capture_end_to_session_header_received"),
    SESSION_NOTIFIED_TO_SESSION_DONE("session_notified_to_session_done"),
    SESSION_SCHEDULED_TO_SESSION_DONE("session_scheduled_to_session_done"),
    SESSION_TRANSFER_TIME("session_transfer_time"),
    /**
     * Published as "total_inference_time_per_submit_ms", a name that shares few words with the
     * constant, so searches for this metric must use the string.
     */
    MODEL_EXECUTION_TIME_MS("total_inference_time_per_submit_ms"),
    AVG_MODEL_EXECUTION_TIME_MS("avg_inference_time_ms"),
    TOTAL_LENGTH_OF_FRAMES_PROCESSED_MS("total_length_of_frames_processed_ms"),
    /**
     * Published as "live_mode_time_between_results", not under a name derived from the constant.
     */
    LIVE_MODE_INTERMEDIATE_RESULT_INTERVAL("live_mode_time_between_results"),
    LIVE_MODE_TERMINAL_RESULT_INTERVAL("live_mode_terminal_result_interval_time"),
    LIVE_MODE_FIRST_VOICE_TO_DOT_MOVE("live_mode_first_voice_to_dot_move"),
    LIVE_MODE_LAST_VOICE_TO_DOT_IDLE("live_mode_last_voice_to_dot_idle"),
    LIVE_MODE_STOP_TO_ON_SESSION_COMPLETE("live_mode_stop_to_session_complete"),
    /**
     * The string speaks of a captured length in milliseconds while the constant name says time;
     * the string is what gets recorded.
     */
    ADC_SPEAKER_CAPTURED_TIME("adc_speaker_captured_length_ms"),
    ADC_DEFAULT_SPEAKER_CAPTURED_LENGTH_MS("adc_default_speaker_captured_length_ms"),
    ADC_EXTENDED_SPEAKER_CAPTURED_LENGTH_MS("adc_extended_speaker_captured_length_ms"),
    ADC_ONLY_EXT_SPEAKER_CAPTURED_LENGTH_MS("adc_only_ext_speaker_captured_length_ms"),
    MANUAL_MODE_SESSION_DURATION_MS("manual_mode_session_duration_ms"),
    ADC_SESSION_DURATION_MS("adc_session_duration_ms"),
    LIVE_MODE_SESSION_DURATION_MS("live_mode_session_duration_ms"),
    UNKNOWN_SESSION_DURATION_MS("unknown_session_duration_ms"),
    HDS_UPLOAD_FROM_ENQUEUE_TO_SUCCESS_MS("hds_upload_from_enqueue_to_success_ms"),
    HDS_UPLOAD_FROM_ENQUEUE_TO_UPLOAD_ATTEMPT_MS("hds_upload_from_enqueue_to_upload_attempt_ms"),
    HDS_UPLOAD_FROM_ENQUEUE_TO_FIRST_UPLOAD_ATTEMPT_MS("hds_upload_from_enqueue_to_first_upload_attempt_ms"),
    DATAMART_CREATE_UPLOAD_TIME("datamart_create_upload_time"),
    DATAMART_AUDIO_UPLOAD_TIME("datamart_audio_upload_time"),
    DATAMART_AUDIO_METADATA_UPLOAD_TIME("datamart_audio_metadata_upload_time"),
    DATAMART_VBM_METADATA_UPLOAD_TIME("datamart_vbm_metadata_upload_time"),
    DATAMART_COMPLETE_UPLOAD_TIME("datamart_complete_upload_time"),
    DATAMART_UPLOAD_PROCESSOR_UPLOAD_LATENCY("datamart_upload_processor_upload_latency"),
    /**
     * Its event is filed under whatever MetricMethod the caller passes, since timer names and
     * methods are chosen independently.
     */
    REPORT_METRIC_COUNT_WITH_LOCK("report_metric_count_with_lock"),
    ADC_TIME_WINDOWS_UPDATE("adc_time_windows_update"),
    ADC_SCHEDULES_SYNC("adc_schedules_sync"),
    ALL_DAY_SCHEDULE_FLAG_UPDATE("all_day_schedule_flag_update")
}
