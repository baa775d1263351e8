package com.amazon.wellness.aiw.cloudStorage

/**
 * Enumeration for notifying task outcome.
 * The enumeration constant *Description* mapping can be used for logging or error messages.
 *
 * @property description - Defines the Status description.
 * @constructor
 * @param description - Defines the Status description.
 */
enum class CloudStorageStatus(val description : String) {
    /**
     * Description strings are the upper snake case form of each name, for logs and error messages.
     */
    InvalidInputConfig("INVALID_INPUT_CONFIG"),
    InvalidFormat("INVALID_TEXT_FORMAT"),
    FileNotExists("FILE_NOT_EXISTS"),
    UploadSuccess("UPLOAD_SUCCESS"),
    UploadFailure("UPLOAD_FAILURE"),
    GeneralFailure("GENERAL_FAILURE")
}
