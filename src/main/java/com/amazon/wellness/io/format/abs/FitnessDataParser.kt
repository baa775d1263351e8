/*
 * Marker interface with no members, implemented by the biometric stream parser.
 */
package com.amazon.wellness.io.format.abs

public interface FitnessDataParser
