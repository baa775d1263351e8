package com.amazon.wellness.platform.react

import com.facebook.react.ReactPackage

/**
 * A union interface combining [ModulePackage] and [ReactPackage] to represent a React Native
 * package that provides native modules.
 *
 * Implementing this interface allows a package to be registered with the React Native bridge and
 * provide access to native modules.
 *
 * @see ModulePackage
 */
public interface ReactPackageModuleUnion : ModulePackage, ReactPackage
