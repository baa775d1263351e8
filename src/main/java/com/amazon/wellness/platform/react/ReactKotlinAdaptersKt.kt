@file:JvmName("ReactKotlinAdaptersKt")

package com.amazon.wellness.platform.react

import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.sanitizeMetricString
import com.amazon.wellness.platform.metrics.timer
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * Converts a vararg of functions that create [NativeModule] instances into a [ReactPackageModuleUnion].
 *
 * This function simplifies the registration of native modules in a React Native bridge package by
 * providing a functional way to define module creation.
 *
 * @param modules Variable number of functions, each taking a [ReactApplicationContext] and returning
 *                a [NativeModule] instance.
 * @return A [ReactPackageModuleUnion] that can be used to create native modules.
 */
public fun reactNativeModules(vararg modules: (ReactApplicationContext) -> NativeModule): ReactPackageModuleUnion =
  object : ReactPackageModuleUnion {
    // A single metrics instance is shared by all factories in one call; factories run in
    // declaration order and a throw stops the rest.
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
      val metrics = reactContext.createServiceMetrics("ReactNativeModules")
      return modules.map { createModuleFn ->
        createModuleFn.timedInvoke(reactContext, metrics)
      }
    }

    // Module packages contribute no view managers.
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, out ReactShadowNode<*>>> = emptyList()
  }

/**
 * Converts a vararg of functions that create [ViewManager] instances into a [ReactPackageViewUnion].
 *
 * This function facilitates the registration of view managers in a React Native bridge package by
 * allowing functional definitions of view manager creation.
 *
 * @param modules Variable number of functions, each taking a [ReactApplicationContext] and returning
 *                a [ViewManager] instance.
 * @return A [ReactPackageViewUnion] that can be used to create view managers.
 */
public fun reactViewManagers(vararg modules: (ReactApplicationContext) -> ViewManager<*, out ReactShadowNode<*>>): ReactPackageViewUnion =
  object : ReactPackageViewUnion {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, out ReactShadowNode<*>>> {
      val metrics = reactContext.createServiceMetrics("ReactViewManagers")
      return modules.map { createModuleFn ->
        createModuleFn.timedInvoke(reactContext, metrics)
      }
    }

    // View packages contribute no native modules.
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()
  }

/**
 * Invokes this factory with [input] and records the time it took as a `create<ClassName>` timer
 * metric.
 */
public inline fun <T, reified R : Any> ((T) -> R).timedInvoke(input: T, metrics: ServiceMetrics): R {
  // Uptime clock, so time in deep sleep is excluded; resolution is milliseconds, so fast factories
  // record 0.
  val start = SystemClockTimeSource.uptimeMillis()
  val createdInstance = this(input)
  val end = SystemClockTimeSource.uptimeMillis()
  val metricsClient = metrics.metrics
  val event = metricsClient.createMetricEvent(
    metrics.serviceName,
    "create${sanitizeMetricString(createdInstance::class.simpleName ?: R::class.simpleName ?: "AnonymousClass")}"
  )
  // The timer event is recorded even if adding the timer throws.
  try {
    event.timer((end - start).toDouble())
  } finally {
    metricsClient.recordMetric(event, null)
  }
  return createdInstance
}
