package com.amazon.wellness.platform.react

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * An interface that represents a package providing view managers for a React Native bridge.
 *
 * Implementations of this interface are responsible for supplying a list of [ViewManager] instances
 * that can be used to create and manage native view components.
 */
public interface ViewPackage {
  /**
   * Returns the view managers this package registers with the bridge for the given context; an
   * empty list means the package adds none.
   */
  public fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, out ReactShadowNode<*>>>
}
