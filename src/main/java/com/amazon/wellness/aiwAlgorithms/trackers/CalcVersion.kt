/*
 * Version and hash of a calculator, both empty strings by default.
 */
package com.amazon.wellness.aiwAlgorithms.trackers

data class CalcVersion(val version: String = "", val hash: String = "")
