/*
 * Supplies a React Native package that builds MetricsReactModule instances sharing the given
 * Metrics object.
 */
package com.amazon.wellness.metrics

import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage

class MetricsReactPackage(metrics: Metrics) :
  ReactPackage by reactNativeModules({ MetricsReactModule(it, metrics) })
