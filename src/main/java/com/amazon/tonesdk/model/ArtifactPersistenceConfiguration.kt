package com.amazon.tonesdk.model

import com.amazon.tonesdk.jni.WorkflowConfiguration.JournalConfiguration

/**
 * Configures the InferenceSession artifact persistence status.
 * @param status the persistence status (ENABLED / DISABLED)
 * @param location the persistence location, should be a valid directory path
 * @param instanceId the InferenceSession instance ID
 */
class ArtifactPersistenceConfiguration(
        private val status: ArtifactPersistenceStatus,
        private val location: String?,
        private val instanceId: String?
) {
        /**
         * Factories keep status and location consistent, since an enabled configuration needs a
         * non-null location.
         */
        companion object {
                fun createEnabledConfiguration(location: String, instanceId: String) =
                        ArtifactPersistenceConfiguration(ArtifactPersistenceStatus.ENABLED, location, instanceId)

                /**
                 * The disabled configuration carries a null location and an empty instance ID,
                 * neither of which is read.
                 */
                fun createDisabledConfiguration() = ArtifactPersistenceConfiguration(
                        ArtifactPersistenceStatus.DISABLED, null, "")
        }

        /**
         * ENABLED with a null location throws a NullPointerException, which only the public
         * constructor can produce.
         */
        fun toJournalConfiguration() =
                when(status) {
                        ArtifactPersistenceStatus.ENABLED -> {
                                // The instance ID passes through as given and may be null.
                                JournalConfiguration.Enabled(
                                        location!!,
                                        instanceId
                                )
                        }
                        else -> JournalConfiguration.Disabled()
                }
}
