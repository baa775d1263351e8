/*
 * Holds a log tag string that is private to this file.
 */
package com.amazon.wellness.datapipeline

private const val TAG = "JacksonQueueMessageSerializer"
