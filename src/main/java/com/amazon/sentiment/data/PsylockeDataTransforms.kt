/*
 * Turns a positivity/energy pair into a display color string. The native "sentiment" library names
 * a bin, the name becomes a TwoDBins constant, and that constant is looked up in a bin-to-color
 * map fetched once. The init block runs before the property initializers below it, so the library
 * is loaded before they call native code.
 */
package com.amazon.sentiment.data

object PsylockeDataTransforms {

    private external fun convertPEto2DBinCommon(positivity: Int, energy: Int): String

    private external fun get2DBinToColorStaticMapCommon(): Map<String, String>

    private external fun getDescriptorOrderCommon(): Map<Int, String>

    init {
        System.loadLibrary("sentiment")
    }

    private val pe2DBinToColorMap: Map<TwoDBins, String> = get2DBinToColorStaticMap()

    private val descriptorOrderMap = getDescriptorOrderCommon()

    fun convertPETocolor(positivity: Int, energy: Int): String {
        val pe2DBinArea = convertPEto2DBin(positivity, energy)
        return convertPE2DbinToColor(pe2DBinArea)
    }

    fun convertPE2DbinToColor(pe2DBin: TwoDBins): String {
        // Bins missing from the native map fall back to "#CCC".
        return pe2DBinToColorMap.getOrDefault(pe2DBin, "#CCC")
    }

    fun convertPEto2DBin(positivity: Int, energy: Int): TwoDBins {
        val enumStr = convertPEto2DBinCommon(positivity, energy)
        // valueOf throws IllegalArgumentException if the native name matches no TwoDBins constant.
        return TwoDBins.valueOf(enumStr)
    }

    fun getDescriptorOrder(): Map<Int, String> {
        return descriptorOrderMap
    }

    private fun get2DBinToColorStaticMap(): Map<TwoDBins, String> {
        val stringMap = get2DBinToColorStaticMapCommon()
        return stringMap.mapKeys { TwoDBins.valueOf(it.key) }
    }
}
