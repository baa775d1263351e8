/*
 * Session exposes one native speech-session object through the Long handle, which defaults to a
 * fresh one from new_(). Most properties are delegates built by jni(), so every read or write
 * calls the matching external getter or setter with the handle, and no value is cached on the
 * Kotlin side. mlisUploadState, mlisUploadId and status are ordinary Kotlin fields held only in
 * this object. The companion's init loads the native libraries before new_() or any other external
 * function can run. equals and hashCode read nearly every property, so each comparison or hash
 * makes many native calls.
 */
package com.amazon.sentiment.common

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Arrays
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Session is a representation of a section of speech at a point in time.
 */
class Session(
        val handle: Long = new_()
) {
    /**
     * The JsonProperty names on both getter and setter give the JSON key, so reading from or
     * writing to JSON goes straight through to the native object.
     */
    @get:JsonProperty(value = "activation")
    @set:JsonProperty(value = "activation")
    var activation: Float by jni(::getActivation, ::setActivation)

    @get:JsonProperty(value = "valence")
    @set:JsonProperty(value = "valence")
    var valence: Float by jni(::getValence, ::setValence)

    @get:JsonProperty(value = "duration_millis")
    @set:JsonProperty(value = "duration_millis")
    var durationMillis: Long by jni(::getDurationMillis, ::setDurationMillis)

    @get:JsonProperty(value = "start_timestamp")
    @set:JsonProperty(value = "start_timestamp")
    var startTimestamp: Long by jni(::getStartTimestamp, ::setStartTimestamp)

    @get:JsonProperty(value = "segment_count")
    @set:JsonProperty(value = "segment_count")
    var segmentCount: Int by jni(::getSegmentCount, ::setSegmentCount)

    @get:JsonProperty(value = "descriptors")
    @set:JsonProperty(value = "descriptors")
    var descriptors: Array<String> by jni(::getDescriptors) { p, v ->
        val descriptorCount = v.size
        // Only writes are checked, and check throws IllegalStateException before the native setter
        // runs; for example, a two-element array fails with "expected number of descriptors: 3,
        // got: 2". Arrays returned by the getter are not checked.
        check(descriptorCount == numDescriptors) {
            "Session.setDescriptors expected number of descriptors: $numDescriptors, got: $descriptorCount"
        }
        // The native setter receives the array only after the length check has passed.
        setDescriptors(p, v)
    }

    @get:JsonProperty(value = "vbm_score")
    @set:JsonProperty(value = "vbm_score")
    var vbmScore: VbmScore by jni({ p ->
        val scores = getVbmScore(p)
        // The native getter is expected to return at least two ints: index 0 becomes energy and
        // index 1 becomes positivity, each mapped through Score.fromInt.
        VbmScore(Score.fromInt(scores[0]), Score.fromInt(scores[1]))
    }) { p, v ->
        setVbmScore(p, intArrayOf(v.energy!!.value, v.positivity!!.value))
    }

    @get:JsonProperty(value = "emotion_category")
    @set:JsonProperty(value = "emotion_category")
    var emotionCategory: FloatArray by jni(::getEmotionCategory) { p, v ->
        val emotionCount = v.size
        // Writes must hold exactly numEmotions (6) values, or IllegalStateException is thrown; the
        // message text says "descriptors" even though it counts emotions.
        check(v.size == numEmotions) {
            "Session.setEmotionCategory expected number of descriptors: $numEmotions, got: $emotionCount"
        }
        setEmotionCategory(p, v)
    }

    /**
     * Unlike the delegated properties, this lives only in Kotlin memory, so a new Session always
     * starts as QUEUED whatever the native object holds.
     */
    @get:JsonProperty(value = "mlis_upload_state")
    @set:JsonProperty(value = "mlis_upload_state")
    var mlisUploadState = MlisUploadState.QUEUED


    @get:JsonProperty(value = "mlis_upload_id")
    @set:JsonProperty(value = "mlis_upload_id")
    var mlisUploadId: String? = null

    /**
     * Like the upload fields, this is a Kotlin-side field that starts as NORMAL.
     */
    @get:JsonProperty(value = "status")
    @set:JsonProperty(value = "status")
    var status = SessionStatus.NORMAL

    /**
     * These properties have no JsonProperty name but use the same native delegation as the
     * annotated ones.
     */
    var clusters: FloatArray by jni(::getClusters, ::setClusters)
    var descriptorFlags: FloatArray by jni(::getDescriptorFlags, ::setDescriptorFlags)
    var positivity: Float by jni(::getPositivity, ::setPositivity)
    var energy: Float by jni(::getEnergy, ::setEnergy)
    var twoDBin: FloatArray by jni(::getTwoDBin, ::setTwoDBin)
    var twoDBinDist: FloatArray by jni(::getTwoDBinDistribution, ::setTwoDBinDistribution)
    var speechAmount: Float by jni(::getSpeechAmount, ::setSpeechAmount)
    var confidence: Float by jni(::getConfidence, ::setConfidence)
    /**
     * The native side stores mode as an Int: reads convert it with SessionMode.fromInt, and writes
     * pass v.value.
     */
    var mode: SessionMode by jni({ p -> SessionMode.fromInt(getMode(p)) }) { p, v -> setMode(p, v.value) }

    /**
     * The delegate keeps only the two functions and takes the handle from thisRef on each call, so
     * the same kind of delegate serves every Session instance.
     */
    private fun <T> jni(_get: (Long) -> T, _set: (Long, T) -> Unit): ReadWriteProperty<Session, T> = object : ReadWriteProperty<Session, T> {
        override fun getValue(thisRef: Session, property: KProperty<*>): T = _get(thisRef.handle)
        override fun setValue(thisRef: Session, property: KProperty<*>, value: T) = _set(thisRef.handle, value)
    }

    companion object {

        /**
         * These lengths are used only by the descriptors and emotionCategory setter checks.
         */
        private const val numDescriptors = 3
        private const val numEmotions = 6
        private var TAG = "Session"

        /**
         * This runs when the companion is first initialized, which happens before the default
         * constructor argument new_() is evaluated.
         */
        init {
            try {
                System.loadLibrary("blueshift-audioprocessing")
                // Both loads share one try, so if the first library fails, this one is never
                // attempted.
                System.loadLibrary("sentiment")
            } catch (e: UnsatisfiedLinkError) {
                // The error is logged and recorded rather than rethrown; later external calls
                // would then fail with UnsatisfiedLinkError.
                Logger.e(TAG, "Unable to load native libraries in Session init method.", e)
                Metrics.recordError(MetricMethod.PERSIST, MetricErrorName.NATIVE_LIBRARY_UNSATISFIED_LINK_ERROR)
            }
        }

        /**
         * Returns the handle that the constructor stores by default and that every delegated
         * accessor passes back.
         */
        private external fun new_(): Long

        private external fun getActivation(handle: Long): Float

        private external fun setActivation(handle: Long, activation: Float)

        private external fun getValence(handle: Long): Float

        private external fun setValence(handle: Long, valence: Float)

        private external fun getDurationMillis(handle: Long): Long

        private external fun setDurationMillis(handle: Long, valence: Long)

        private external fun getStartTimestamp(handle: Long): Long

        private external fun setStartTimestamp(handle: Long, valence: Long)

        private external fun getSegmentCount(handle: Long): Int

        private external fun setSegmentCount(handle: Long, valence: Int)

        private external fun getDescriptors(handle: Long): Array<String>

        private external fun setDescriptors(handle: Long, descriptors: Array<String>)

        private external fun getMode(handle: Long): Int

        private external fun setMode(handle: Long, mode: Int)

        private external fun getVbmScore(handle: Long): IntArray

        private external fun setVbmScore(handle: Long, vbmScore: IntArray)

        private external fun getEmotionCategory(handle: Long): FloatArray

        private external fun setEmotionCategory(handle: Long, category: FloatArray)

        // Metrics

        private external fun getClusters(handle: Long): FloatArray

        private external fun setClusters(handle: Long, clusters: FloatArray)

        private external fun getDescriptorFlags(handle: Long): FloatArray

        private external fun setDescriptorFlags(handle: Long, descriptorFlags: FloatArray)

        private external fun getPositivity(handle: Long): Float

        private external fun setPositivity(handle: Long, positivity: Float)

        private external fun getEnergy(handle: Long): Float

        private external fun setEnergy(handle: Long, energy: Float)

        private external fun getTwoDBin(handle: Long): FloatArray

        private external fun setTwoDBin(handle: Long, twoDBin: FloatArray)

        private external fun getTwoDBinDistribution(handle: Long): FloatArray

        private external fun setTwoDBinDistribution(handle: Long, twoDBinDist: FloatArray)

        private external fun getSpeechAmount(handle: Long): Float

        private external fun setSpeechAmount(handle: Long, speechAmount: Float)

        private external fun getConfidence(handle: Long): Float

        private external fun setConfidence(handle: Long, confidence: Float)
    }

    /**
     * mode and handle are not compared, so two sessions with separate native objects are equal
     * when all the listed values match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Session) return false

        if (activation != other.activation) return false
        if (valence != other.valence) return false
        if (durationMillis != other.durationMillis) return false
        if (startTimestamp != other.startTimestamp) return false
        if (segmentCount != other.segmentCount) return false
        // Arrays.equals compares array contents; plain != on arrays would compare only references.
        if (!Arrays.equals(descriptors, other.descriptors)) return false
        // This relies on VbmScore's own equals.
        if (vbmScore != other.vbmScore) return false
        if (!Arrays.equals(emotionCategory, other.emotionCategory)) return false
        if (mlisUploadState != other.mlisUploadState) return false
        if (mlisUploadId != other.mlisUploadId) return false
        if (!Arrays.equals(clusters, other.clusters)) return false
        if (!Arrays.equals(descriptorFlags, other.descriptorFlags)) return false
        if (positivity != other.positivity) return false
        if (energy != other.energy) return false
        if (!Arrays.equals(twoDBin, other.twoDBin)) return false
        if (!Arrays.equals(twoDBinDist, other.twoDBinDist)) return false
        if (speechAmount != other.speechAmount) return false
        if (confidence != other.confidence) return false
        if (status != other.status) return false

        return true
    }

    /**
     * Combines the same fields as equals in the same order, also leaving out mode and handle, so
     * equal sessions hash alike. Each step multiplies by 31 and adds the next hash, wrapping on
     * Int overflow; for example, with result 2 and a next hash of 5, the new result is 31*2+5 =
     * 67.
     */
    override fun hashCode(): Int {
        var result = activation.hashCode()
        result = 31 * result + valence.hashCode()
        result = 31 * result + durationMillis.hashCode()
        result = 31 * result + startTimestamp.hashCode()
        // An Int's hash is the Int itself, so segmentCount is added directly.
        result = 31 * result + segmentCount
        result = 31 * result + Arrays.hashCode(descriptors)
        result = 31 * result + vbmScore.hashCode()
        result = 31 * result + Arrays.hashCode(emotionCategory)
        result = 31 * result + mlisUploadState.hashCode()
        // A null upload id adds 0, matching equals, which treats two nulls as equal.
        result = 31 * result + (mlisUploadId?.hashCode() ?: 0)
        result = 31 * result + Arrays.hashCode(clusters)
        result = 31 * result + Arrays.hashCode(descriptorFlags)
        result = 31 * result + positivity.hashCode()
        result = 31 * result + energy.hashCode()
        result = 31 * result + Arrays.hashCode(twoDBin)
        result = 31 * result + Arrays.hashCode(twoDBinDist)
        result = 31 * result + speechAmount.hashCode()
        result = 31 * result + confidence.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }
}
