/*
 * Prefixes a message with its tag: "Camera" and "failed" give "[Camera] failed".
 */
package com.amazon.axle.vbc.react

class VbcException(tag: String, message: String) :
    Exception("[$tag] $message")
