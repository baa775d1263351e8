package com.amazon.axle.vbc.react.utils

/**
 * Base exception for VBC errors, tagged with the failed method
 *
 * @param tag describes the location of the failure (ex. classname or method name)
 * @param message describes the failure
 */
class VBCException(tag: String, message: String) : Exception("[${tag}] ${message}")
