/*
 * Declares the feature gate module's manifest, which sets up shared gate state, then schedules
 * background treatment syncs, and supplies the React Native package.
 */
package com.amazon.wellness.featuregate

import com.amazon.wellness.featuregate.react.FeatureGatePackage
import com.amazon.wellness.featuregate.sync.AxleFeatureGatingSyncScheduler
import com.amazon.wellness.platform.manifest.Manifest

/**
 * Initialization reads the app context and request transformer from params; the second argument is
 * ignored.
 */
val featureGateManifest = Manifest(
        name = "featureGateManifest",
        initialize = { params, _ ->
            // Initialize shared feature gate state
            AxleFeatureGateShared.initialize(params.context, params.featureRequestTransformer)

            // Schedule work to trigger updates to treatment
            AxleFeatureGatingSyncScheduler(params.context).schedule()
        },
        createReactNativePackage = { FeatureGatePackage() }
)
