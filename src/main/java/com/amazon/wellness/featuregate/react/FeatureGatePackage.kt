package com.amazon.wellness.featuregate.react

import com.amazon.wellness.featuregate.FeatureGatingManifestLoader
import com.amazon.wellness.featuregate.FeatureGatingNativeModule
import com.amazon.wellness.platform.featuregating.FeatureGatingShared
import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage

/**
 * This app package adds a FeatureGatingNativeModule List
 */

class FeatureGatePackage : ReactPackage by reactNativeModules(
  { applicationContext -> FeatureGatingNativeModule(
      applicationContext,
      FeatureGatingShared.featureGatingClient,
      FeatureGatingManifestLoader(applicationContext)
  )
})
