/*
 * Names the String type used for the service opaque context.
 */
package com.amazon.wellness.platform.featuregating

typealias ServiceOpaqueContext = String
