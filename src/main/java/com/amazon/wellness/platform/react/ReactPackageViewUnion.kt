package com.amazon.wellness.platform.react

import com.facebook.react.ReactPackage

/**
 * A union interface combining [ViewPackage] and [ReactPackage] to represent a React Native package
 * that provides view managers.
 *
 * Implementing this interface allows a package to be registered with the React Native bridge and
 * provide access to view managers.
 *
 * @see ViewPackage
 */
public interface ReactPackageViewUnion : ViewPackage, ReactPackage
