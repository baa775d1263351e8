/*
 * Its callback hands the supplied context to AlexaShared.initialize.
 */
package com.amazon.wellness.connectivity.alexa

import com.amazon.wellness.platform.manifest.Manifest

val alexaManifest =
    Manifest("alexaManifest", { parameters, _ ->
        AlexaShared.initialize(parameters.context)
    })
