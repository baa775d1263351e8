/*
 * Declares no members; CustomKeysForTest implements it as a marker type.
 */
package com.amazon.wellness.platform.minerva

interface CustomKeysForMinerva
