/*
 * Lists the error conditions the instrumentation code can name, each constant carrying in
 * metricName the snake_case string that stands for it. There is no logic beyond that one property:
 * a caller picks a constant and reads metricName, and nothing here builds, formats or sends a
 * metric. Blank lines split the constants into groups that mostly share a name prefix. Several
 * strings also appear in MetricFailureName, so the string alone does not tell which enum a value
 * came from.
 */
package com.amazon.sentiment.instrumentation

/**
 * metricName is a val fixed per constant and is not derived from the constant's name. Renaming a
 * constant leaves its string unchanged, and editing a string changes it for every caller at once.
 */
enum class MetricErrorName(val metricName: String) {
    /**
     * Declaration order fixes each constant's ordinal and the order of values(). Inserting a
     * constant shifts every later ordinal, while appending at the end does not.
     */
    EMBEDDING_CLUSTERING("embedding_clustering"),
    ENROLLMENT_PROMPT_NOT_ENOUGH_EMBEDDINGS("enrollment_prompt_not_enough_embeddings"),
    ENROLLMENT_PROMPT_NO_VALID_EMBEDDING("enrollment_prompt_no_valid_embedding"),
    ENROLLMENT_PROMPT_TIME_LIMIT_EXCEEDED("enrollment_prompt_time_limit_exceeded"),
    MISSING_ARTIFACT("missing_artifact"),
    NO_APP_ENROLLMENT_EMBEDDINGS_ON_VALIDATION("no_app_enrollment_embeddings_on_validation"),
    VALIDATION_NOT_ENOUGH_EMBEDDINGS("validation_not_enough_embeddings"),
    ENROLLMENT_ACCESSORY_RECORDING_INTERRUPTED("enrollment_accessory_recording_interrupted"),
    AUDIO_SEGMENT_TRANSFER_REQUEST_TIMEOUT("audio_segment_transfer_request_timeout"),
    PRE_ENROLLMENT_AUDIO_HEADER_TRANSFER_REQUEST_TIMEOUT("pre_enrollment_audio_header_transfer_request_timeout"),
    ENROLLMENT_AUDIO_HEADER_TRANSFER_REQUEST_TIMEOUT("enrollment_audio_header_transfer_request_timeout"),
    AUDIO_RECORD_GET_TIMESTAMP("audio_record_get_timestamp"),
    AUDIO_RECORD_INVALID_OPERATION("audio_record_invalid_operation"),
    AUDIO_RECORD_BAD_VALUE("audio_record_bad_value"),
    AUDIO_RECORD_DEAD_OBJECT("audio_record_dead_object"),
    AUDIO_RECORD_UNDEFINED("audio_record_undefined"),
    AUDIO_RECORD_ILLEGAL_STATE("audio_record_illegal_state"),
    AUDIO_RECORD_BUFFER_SIZE_CHECK("audio_record_buffer_size_check"),
    AUDIO_RECORD_INITIALIZATION("audio_record_initialization"),
    SESSION_READ_NOT_FOUND("session_read_not_found"),
    ACCESSORY_AUDIO_DATABASE_VERSION_DECREASE("accessory_audio_database_version_decrease"),
    /**
     * One condition is split into four strings by mode so the modes stay distinct. The same mode
     * split recurs for DEVICE_TIME_SYNC and AUDIO_CAPTURE_FORCE_COMPLETE_NO_SESSION_ID, but those
     * write the mode as adc rather than auto_duty_cycle.
     */
    PENDING_SESSION_READ_NOT_FOUND_FLUSH_LIVE_MODE("pending_session_read_not_found_flush_live_mode"),
    PENDING_SESSION_READ_NOT_FOUND_FLUSH_AUTO_DUTY_CYCLE_MODE("pending_session_read_not_found_flush_auto_duty_cycle_mode"),
    PENDING_SESSION_READ_NOT_FOUND_FLUSH_MANUAL_MODE("pending_session_read_not_found_flush_manual_mode"),
    PENDING_SESSION_READ_NOT_FOUND_FLUSH_UNKNOWN_MODE("pending_session_read_not_found_flush_unknown_mode"),
    ACCESSORY_AUDIO_PROCESSOR_CAPTURE_NOT_FOUND("accessory_audio_processor_capture_not_found"),
    ACCESSORY_AUDIO_PROCESSOR_SESSION_NOT_FOUND("accessory_audio_processor_session_not_found"),
    NATIVE_LIBRARY_UNSATISFIED_LINK_ERROR("native_library_unsatisfied_link_error"),
    SESSION_END_UPDATE_FAILED("session_end_update_failed"),
    SEGMENT_READ_NOT_FOUND("segment_read_not_found"),
    /**
     * Here the string does not mirror the name: DATAMART_NO_AUDIO maps to
     * datamart_uploader_no_audio, while DATAMART_EMPTY_AUDIO keeps its own name. Look the string
     * up rather than lowercasing the constant.
     */
    DATAMART_NO_AUDIO("datamart_uploader_no_audio"),
    DATAMART_EMPTY_AUDIO("datamart_empty_audio"),
    JOURNAL_CONSOLIDATION_IO_ERROR("journal_consolidation_io_error"),

    /** MLIS error cause codes */
    MLIS_COMPLETE_UPLOAD("mlis_complete_upload"),
    MLIS_UPLOAD_AUDIO_METADATA("mlis_upload_audio_metadata"),
    MLIS_UPLOAD_PARTS("mlis_upload_parts"),
    MLIS_UPLOAD_MANIFEST("mlis_upload_manifest"),
    MLIS_UPLOAD_METADATA("mlis_upload_metadata"),

    /**
     * These strings insert upload (mlis_upload_transport, mlis_upload_conversion), unlike the
     * MLIS_UPLOAD_* constants above, whose strings follow their names directly.
     */
    MLIS_TRANSPORT("mlis_upload_transport"),
    MLIS_CONVERSION("mlis_upload_conversion"),
    MLIS_UPLOAD_FAILED_TO_SCHEDULE_JOBS("mlis_upload_failed_to_schedule_jobs"),

    /**
     * The string mlis_upload_authenticating_code shares only the mlis prefix with the constant
     * name.
     */
    MLIS_AUTH_SPECIFIC("mlis_upload_authenticating_code"),

    ATTEMPT_DELETE_CURRENTLY_UPLOADING("attempt_delete_currently_uploading"),
    ATTEMPT_DELETE_ALREADY_UPLOADED("attempt_delete_already_uploaded"),
    ATTEMPT_DELETE_QUEUED("attempt_delete_queued"),
    ATTEMPT_DELETE_SESSION_NONEXISTENT("attempt_delete_session_nonexistent"),

    NO_ACCESSORY("no_accessory"),
    MULTIPLE_ACCESSORIES("multiple_accessories"),

    /**
     * set_state is also the string of MetricFailureName.SET_STATE, so anything keyed only on the
     * string cannot tell the two apart.
     */
    SET_STATE("set_state"),
    BLOCK_TRANSMISSION("block_transmission"),
    TRANSFER_SESSION_START("transfer_session_start"),
    TRANSFER_SESSION_COMPLETE("transfer_session_complete"),
    TRANSFER_SESSION_ABORT("transfer_session_abort"),
    READ_INCOMING_SEGMENT_CHUNK_TIMEOUT("read_incoming_segment_chunk_timeout"),
    BULK_DATA_CAPABILITY("bulk_data_capability"),
    READ_SEGMENT_DATA("read_segment_data"),
    GET_MANIFEST("get_manifest"),
    /**
     * The string drops the trailing _id: get_manifest_unregistered_accessory.
     */
    GET_MANIFEST_UNREGISTERED_ACCESSORY_ID("get_manifest_unregistered_accessory"),

    INVALID_MANIFEST("invalid_manifest"),
    DUPLICATE_MANIFEST("duplicate_manifest"),
    ABNORMALLY_LARGE_MANIFEST("abnormally_large_manifest"),

    SESSION_ABORTED_PREMATURELY("session_aborted_prematurely"),
    SESSION_COMPLETED_PREMATURELY("session_completed_prematurely"),
    SESSION_TERMINATED_PREMATURELY("session_terminated_prematurely"),
    SESSION_HEADER_CAPTURE_NOT_FOUND("session_header_capture_not_found"),
    SESSION_HEADER_DELAYED("session_header_delayed"),
    /**
     * The string adds attempt and drops _id:
     * transfer_session_start_attempt_unregistered_accessory.
     */
    TRANSFER_SESSION_START_UNREGISTERED_ACCESSORY_ID("transfer_session_start_attempt_unregistered_accessory"),

    AUDIO_BULK_DATA_EXCEPTION("audio_bulk_data_exception"),
    AUDIO_EXCEPTION("audio_exception"),

    DEVICE_TIME_SYNC_ADC("device_time_sync_adc"),
    DEVICE_TIME_SYNC_MANUAL("device_time_sync_manual"),
    DEVICE_TIME_SYNC_UNKNOWN("device_time_sync_unknown"),

    BLUETOOTH_DISCONNECT_ONGOING_AUDIO_TRANSFER("bluetooth_disconnect_ongoing_audio_transfer"),

    FAILED_DELETING_EXISTING_AUDIO_BLOCK("failed_deleting_existing_audio_block"),
    /**
     * store_audio_block and read_audio_block are shared with the MetricFailureName constants of
     * the same names.
     */
    STORE_AUDIO_BLOCK("store_audio_block"),
    READ_AUDIO_BLOCK("read_audio_block"),

    /**
     * SESSION_ID in the name becomes sessionid, with no underscore, in the string.
     */
    NO_SESSION_ID_AUDIO_PROCESS_JOB_UNSCHEDULED("no_sessionid_audio_process_job_unscheduled"),


    /**
     * The AUTO_DUTY_CYCLE_ prefix shortens to adc_ in these three strings, so a search for adc_
     * finds them together with the ADC_ constants further down.
     */
    AUTO_DUTY_CYCLE_SCHEDULING_QUEUE_FULL("adc_scheduling_queue_full"),
    AUTO_DUTY_CYCLE_CANCELLED_ONGOING_JOB("adc_cancelled_ongoing_job"),
    AUTO_DUTY_CYCLE_ACCESSORY_ID_UNAVAILABLE ("adc_accessory_id_unavailable"),

    SEND_MANIFEST_TO_ACCESSORY_INVALID("send_manifest_to_accessory_invalid"),
    SEND_MANIFEST_TO_ACCESSORY_BUSY("send_manifest_to_accessory_busy"),
    SEND_MANIFEST_TO_ACCESSORY_UNSUPPORTED("send_manifest_to_accessory_unsupported"),
    SEND_MANIFEST_TO_ACCESSORY_UNKNOWN("send_manifest_to_accessory_unknown"),


    CLEAR_SESSION_END("clear_session_end"),
    NON_EXISTENT_SESSION("non_existent_session"),

    WORKFLOW_RETRO_MODE_NOT_ENABLED("workflow_retro_mode_not_enabled"),
    WORKFLOW_JOB_SESSION_INVALID("workflow_job_session_invalid"),
    WORKFLOW_MISSING_ACCESSORY_EMBEDDING("workflow_missing_accessory_embedding"),
    WORKFLOW_MISSING_MEMBERSHIP("workflow_missing_membership"),
    WORKFLOW_MISSING_ACCESSORY_EMBEDDING_AND_MEMBERSHIP("workflow_missing_accessory_embedding_and_membership"),
    WORKFLOW_MISSING_FILE("workflow_missing_file"),
    WORKFLOW_MISSING_BLOCKS("workflow_missing_blocks"),
    WORKFLOW_ALL_SEGMENTS_INCOMPLETE("workflow_all_segments_incomplete"),
    WORKFLOW_CLEANUP_FAILED("workflow_cleanup_failed"),

    WORKFLOW_CAPTURE_NOT_FOUND("workflow_capture_not_found"),

    ADC_SCHEDULE_REMOTE_CONFIG_NOT_FOUND("adc_schedule_remote_config_not_found"),
    ADC_SCHEDULE_REMOTE_CONFIG_CONVERSION("adc_schedule_remote_config_conversion"),

    VBM_REMOTE_CONFIG_NOT_FOUND("vbm_remote_config_not_found"),

    METRIC_INVALID_TIMER_NAME("metric_invalid_timer_name"),
    METRIC_NO_PENDING_ENROLLMENT("metric_no_pending_enrollment"),
    METRIC_INVALID_CAPTURE_ID("metric_invalid_capture_id"),
    METRIC_INVALID_SEGMENT_ID("metric_invalid_segment_id"),

    DATAMART_BATCH_UPLOAD_CANCELLED_ONGOING_JOB("datamart_batch_upload_cancelled_ongoing_job"),

    AUDIO_CAPTURE_FORCE_COMPLETE_CANCELLED_ONGOING_JOB("audio_capture_force_complete_cancelled_ongoing_job"),
    AUDIO_CAPTURE_FORCE_COMPLETE_NO_SESSION_ID_ADC("audio_capture_force_complete_no_session_id_adc"),
    AUDIO_CAPTURE_FORCE_COMPLETE_NO_SESSION_ID_MANUAL("audio_capture_force_complete_no_session_id_manual"),
    AUDIO_CAPTURE_FORCE_COMPLETE_NO_SESSION_ID_UNKNOWN("audio_capture_force_complete_no_session_id_unknown"),
    NOTIFY_INCOMING_DATA_WHILE_ENROLLING("notify_incoming_data_while_enrolling"),
    NOTIFY_INCOMING_DATA_UNSUPPORTED_CATEGORY("notify_incoming_data_unsupported_category"),
    SCHEDULE_AUDIO_PROCESSOR_JOB("schedule_audio_processor_job"),

    AUDIO_PROCESSING_START_WHILE_REENROLLMENT_IN_PROGRESS("audio_processing_start_while_reenrollment_in_progress"),

    ACCESSORY_TRANSFER_CONTEXT_NOT_FOUND("accessory_transfer_context_not_found"),
    SCHEDULE_ACC_PROCESSOR_JOB_CAPTURE_NOT_FOUND("schedule_acc_processor_job_capture_not_found"),
    ADC_METRICS_NULL_SCHEDULE("adc_metrics_null_schedule"),

    /**
     * Each upload failure reason has its own constant and string rather than a reason added at
     * runtime.
     */
    HDS_UPLOAD_ATTEMPT_FAILED_TIMEOUT("hds_upload_attempt_failed_timeout"),
    HDS_UPLOAD_ATTEMPT_FAILED_NO_NETWORK("hds_upload_attempt_failed_no_network"),
    HDS_UPLOAD_ATTEMPT_FAILED_HDS("hds_upload_attempt_failed_hds"),
    HDS_UPLOAD_ATTEMPT_FAILED_REJECT("hds_upload_attempt_failed_reject"),
    HDS_UPLOAD_ATTEMPT_FAILED_UNKNOWN("hds_upload_attempt_failed_unknown"),

    METRIC_LOCK_METRIC_ALREADY_EMITTED("metric_lock_metric_already_emitted"),

    LIVE_MODE_START_WHILE_REENROLLMENT_IN_PROGRESS("live_mode_start_while_reenrollment_in_progress"),
    LIVE_MODE_START_BLOCKED_BY_UNRELEASED_RESOURCES("live_mode_start_blocked_by_unreleased_resources"),

    /**
     * ADC_TIME_WINDOWS_UPDATE, ADC_SCHEDULES_SYNC, ALL_DAY_SCHEDULE_FLAG_UPDATE and
     * ADC_CAPTURE_OUTSIDE_TIME_WINDOWS have identical strings in MetricFailureName.
     * ADC_SCHEDULES_TIMEZONE_UPDATE exists only here.
     */
    ADC_TIME_WINDOWS_UPDATE("adc_time_windows_update"),
    ADC_SCHEDULES_SYNC("adc_schedules_sync"),
    ALL_DAY_SCHEDULE_FLAG_UPDATE("all_day_schedule_flag_update"),
    ADC_SCHEDULES_TIMEZONE_UPDATE("adc_schedules_timezone_update"),
    ADC_CAPTURE_OUTSIDE_TIME_WINDOWS("adc_capture_outside_time_windows"),

    /**
     * send_manifest_unregistered_accessory is shared with MetricFailureName, and both constants
     * drop _id in the string.
     */
    SEND_MANIFEST_UNREGISTERED_ACCESSORY_ID("send_manifest_unregistered_accessory"),
    /**
     * The string moves outgoing to the front and extends
     * MetricFailureName.NOTIFY_OUTGOING_BULK_DATA_AVAIL's outgoing_notify_bulk_data_avail with
     * _unregistered_accessory. The trailing comma is legal Kotlin, so a new constant can be
     * appended without editing this line.
     */
    NOTIFY_OUTGOING_BULK_DATA_AVAIL_UNREGISTERED_ACCESSORY_ID("outgoing_notify_bulk_data_avail_unregistered_accessory"),
}
