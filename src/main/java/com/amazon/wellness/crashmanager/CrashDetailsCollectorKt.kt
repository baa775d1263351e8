/*
 * Declares a log tag string that is visible only within this file.
 */
package com.amazon.wellness.crashmanager

private const val TAG = "CrashDetailsCollector"
