package com.amazon.wellness.jack.react

/**
** SUCCESS_UPLOADING: successfully uploaded file
** FAILED_UPLOADING: generic failed uploading
** FAILED_UPLOADING_KMS: failed uploading due to KMS problems
*/
enum class UploadStreamState(val result: Boolean) {
    /**
     * Only a successful upload has result true. Both failure kinds map to false.
     */
    SUCCESS_UPLOADING(true),
    FAILED_UPLOADING(false),
    FAILED_UPLOADING_KMS(false)
}
