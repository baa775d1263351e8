/*
 * Base Kratos failure with a default message; extends Error, so catch(Exception) misses it.
 */
package com.amazon.axle.vbc.util.kratos

open class KratosError(message: String = "Kratos error") : Error(message)
