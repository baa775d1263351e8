/*
 * Checks whether the model artifact versions reported by native code differ from those saved in
 * enrollment storage. The new versions come from a JNI function and the old ones from
 * EnrollmentDataManager, and each comparison reads both maps once.
 */
package com.amazon.sentiment

class ModelArtifactVersion(private val enrollmentDataManager: EnrollmentDataManager) {

    companion object {
        /**
         * Implemented in native code; calling it requires the library that provides it to be
         * loaded already.
         */
        private external fun getModelArtifactVersions(): Map<String, String>
    }

    internal fun areModelArtifactVersionsDifferent(): Boolean {
        var currentModelArtifactVersion = getOldModelArtifactVersions()
        var newModelArtifactVersionChanged = false
        for(newModelArtifact in getNewModelArtifactVersions()) {
            // Returns true if any native key is missing from storage or has a different value.
            // Keys found only in storage are ignored, so stored {a:1, b:2} against native {a:1}
            // counts as unchanged, and an empty native map never counts as different.
            if(!currentModelArtifactVersion.containsKey(newModelArtifact.key) ||
                currentModelArtifactVersion[newModelArtifact.key] != newModelArtifact.value) {
                newModelArtifactVersionChanged = true
            }
        }
        return newModelArtifactVersionChanged
    }

    internal fun getNewModelArtifactVersions(): Map<String, String> {
        return getModelArtifactVersions()
    }

    @Throws
    internal fun deleteModelArtifactVersion(modelArtifactIdName: String) {
        enrollmentDataManager.deleteModelArtifactVersionFromStorage(modelArtifactIdName)
    }

    @Throws
    internal fun getOldModelArtifactVersions(): Map<String, String> {
        return enrollmentDataManager.getAllModelArtifactVersionsFromStorage()
    }
}
