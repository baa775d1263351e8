/*
 * Wraps a segment record held in native memory: each instance keeps a handle, and most properties
 * are delegates that call the companion's external getter or setter with that handle, so their
 * values are stored on the native side rather than in Kotlin fields. The companion loads the
 * native libraries when the class is first initialised, which happens before the default
 * constructor argument calls new_ to allocate a record. Only the three notability fields live on
 * the JVM object. close hands the handle to release, and equals and hashCode read every compared
 * value back through the same native getters.
 */
package com.amazon.sentiment.common

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Closeable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Segment whose values live in a native object referenced by [handle].
 */
class Segment(val handle: Long = new_()) : Closeable {

    companion object {
        /**
         * Starts as a literal so that logging has a value, and the init block then sets it from
         * the class's simple name before any load can fail.
         */
        private var TAG = "Segment"

        init {
            TAG = Segment::class.java.simpleName
            try {
                // Both loads share one try, so if the first library fails the second is never
                // attempted.
                System.loadLibrary("blueshift-audioprocessing")
                System.loadLibrary("sentiment")
            } catch (unsatisfiedLinkError: UnsatisfiedLinkError) {
                // The link error is logged and recorded as a metric under the PERSIST method
                // rather than rethrown, so the class still initialises and any later external call
                // fails with its own UnsatisfiedLinkError.
                Logger.e(TAG, "Unable to load native libraries in Segment init method.", unsatisfiedLinkError)
                Metrics.recordError(MetricMethod.PERSIST, MetricErrorName.NATIVE_LIBRARY_UNSATISFIED_LINK_ERROR)
            }
        }

        /**
         * Allocates the native record and returns its handle, which the constructor uses by
         * default when no handle is passed.
         */
        private external fun new_(): Long

        /**
         * Takes a handle and is reached only through close.
         */
        private external fun release(p: Long)

        /**
         * Every accessor takes the native handle as p and, being public on the companion, can be
         * called with a bare handle and no Segment instance.
         */
        external fun getCaptureId(p: Long): String

        external fun setCaptureId(p: Long, id: String)

        external fun getActivation(p: Long): Float

        external fun setActivation(p: Long, activation: Float)

        external fun getValence(p: Long): Float

        external fun setValence(p: Long, valence: Float)

        external fun getActivationConfidence(p: Long): Float

        external fun setActivationConfidence(p: Long, activationConfidence: Float)

        external fun getValenceConfidence(p: Long): Float

        external fun setValenceConfidence(p: Long, valenceConfidence: Float)

        external fun setStartTimestamp(p: Long, time: Long)

        external fun getStartTimestamp(p: Long): Long

        external fun setDurationMillis(p: Long, valence: Long)

        external fun getDurationMillis(p: Long): Long

        /**
         * Returns the packed mood score that vbmScore reads as index 0 for energy and index 1 for
         * positivity.
         */
        external fun getVbmScore(p: Long): IntArray

        external fun setVbmScore(p: Long, vbmScore: IntArray)

        external fun setEmbedding(p: Long, embedding: FloatArray)

        external fun getEmbedding(p: Long): FloatArray

        /**
         * The emotionCategory property only forwards arrays of exactly six values to the setter
         * here.
         */
        external fun getEmotionCategory(p: Long): FloatArray

        external fun setEmotionCategory(p: Long, category: FloatArray)

        external fun setSessionId(p: Long, id: String)

        external fun getSessionId(p: Long): String

        /**
         * The mode crosses JNI as an Int, and sessionMode converts it with SessionMode.fromInt on
         * read and back through value on write.
         */
        external fun getSessionMode(p: Long): Int

        external fun setSessionMode(p: Long, mode: Int)

        /**
         * The descriptors property only forwards arrays of exactly three strings to the setter
         * here.
         */
        external fun setDescriptors(p: Long, descriptors: Array<String>)

        external fun getDescriptors(p: Long): Array<String>

        external fun setClusters(p: Long, clusters: FloatArray)

        external fun getClusters(p: Long): FloatArray

        external fun setDescriptorFlags(p: Long, descriptorFlags: FloatArray)

        external fun getDescriptorFlags(p: Long): FloatArray

        external fun setPETwoDBin(p: Long, peTwoDBin: Int)

        external fun getPETwoDBin(p: Long): Int

        external fun getPositivity(p: Long): Float

        external fun setPositivity(p: Long, positivity: Float)

        external fun getEnergy(p: Long): Float

        external fun setEnergy(p: Long, energy: Float)

        external fun setSequence(p: Long, sequence: Float)

        external fun getSequence(p: Long): Float
    }

    /**
     * Passes the handle to the native release function, while the Kotlin object keeps its handle
     * value and its notability fields.
     */
    override fun close() {
        release(handle)
    }

    /**
     * Builds a delegate that caches nothing in Kotlin, so each property get or set is a JNI call
     * on the owner's handle, and T is inferred from the getter reference, for example Float from
     * getActivation.
     */
    private fun <T> jni(read: ( p: Long) -> T, write: (p: Long, v: T) -> Unit) = object: ReadWriteProperty<Segment, T> {
        // The handle is read from thisRef each time the property is accessed.
        override operator fun getValue(thisRef: Segment, property: KProperty<*>): T = read(thisRef.handle)

        override operator fun setValue(thisRef: Segment, property: KProperty<*>, value: T) = write(thisRef.handle, value)
    }

    /**
     * Vocals based mood for this segment.
     */
    var vbmScore: VbmScore by jni(
            {
                // Requires at least two entries from native, or indexing throws
                // ArrayIndexOutOfBoundsException.
                val vbmScore = getVbmScore(it)
                // Index 0 becomes energy and index 1 becomes positivity, the same order the setter
                // writes them in.
                VbmScore(Score.fromInt(vbmScore[0]), Score.fromInt(vbmScore[1]))
            },
            { handle, score -> val vbmScore = intArrayOf(score.energy!!.value, score.positivity!!.value)
                // The array above packs energy and then positivity, and the !! assertions make a
                // VbmScore with either part null throw NullPointerException before anything
                // reaches native code.
                setVbmScore(handle, vbmScore)}
    )

    /**
     * Segment activation.
     */
    @get:JsonProperty("activation")
    @set:JsonProperty("activation")
    var activation by jni(::getActivation, ::setActivation)

    /**
     * Predicted valence.
     */
    @get:JsonProperty("valence")
    @set:JsonProperty("valence")
    var valence by jni(::getValence, ::setValence)

    /**
     * Confidence of the valence (or positivity) predictions.
     */
    var valenceConfidence by jni(::getValenceConfidence, ::setValenceConfidence)

    /**
     * Confidence of the activation (or energy) predictions.
     */
    var activationConfidence by jni(::getActivationConfidence, ::setActivationConfidence)

    /**
     * Start time of the segment.
     */
    @get:JsonProperty("start_timestamp")
    @set:JsonProperty("start_timestamp")
    var startTimestamp by jni(::getStartTimestamp, ::setStartTimestamp)

    /**
     * Duration of the segment in milliseconds.
     */
    @get:JsonProperty("duration_millis")
    @set:JsonProperty("duration_millis")
    var durationMillis by jni(::getDurationMillis, ::setDurationMillis)

    /**
     * Capture id of the segment.
     */
    @get:JsonProperty("capture_id")
    @set:JsonProperty("capture_id")
    var captureId by jni(::getCaptureId, ::setCaptureId)

    /**
     * Representative embedding of the segment.
     */
    var embedding by jni(::getEmbedding, ::setEmbedding)

    /**
     * Emotion category for the segment; must hold exactly 6 values.
     */
    @get:JsonProperty("emotion_category")
    @set:JsonProperty("emotion_category")
    var emotionCategory by jni(::getEmotionCategory) { handle, fs ->
        if (fs.size != 6) error("Segment.setEmotionCategory expected number of descriptors: 6, got: ${fs.size}")
        else setEmotionCategory(handle, fs)
    }

    /**
     * Session id of the segment.
     */
    var sessionId by jni(::getSessionId, ::setSessionId)

    /**
     * Session mode of the segment.
     */
    var sessionMode by jni({ SessionMode.fromInt(getSessionMode(it)) }, { p, v -> setSessionMode(p, v.value)})

    /**
     * Descriptors of the segment; must hold exactly 3 values.
     */
    @get:JsonProperty("descriptors")
    @set:JsonProperty("descriptors")
    var descriptors by jni(::getDescriptors) { handle, ss ->
        if (ss.size != 3) error("Segment.setDescriptors Expected number of descriptors: 3, got: ${ss.size}")
        else setDescriptors(handle, ss)
    }

    /**
     * Clusters of the segment.
     */
    var clusters by jni(::getClusters, ::setClusters)

    /**
     * Descriptor flags for the segment.
     */
    var descriptorFlags by jni(::getDescriptorFlags, ::setDescriptorFlags)

    /**
     * Bin of the activation and valence predictions.
     */
    var peTwoDBin by jni(::getPETwoDBin, ::setPETwoDBin)

    /**
     * Predicted positivity.
     */
    var positivity by jni(::getPositivity, ::setPositivity)

    /**
     * Predicted energy.
     */
    var energy by jni(::getEnergy, ::setEnergy)

    /**
     * Sequence score of the segment.
     */
    var sequence by jni(::getSequence, ::setSequence)

    /**
     * Notability of the segment for arousal (energy).
     */
    var activationNotability: Float = 0.0f

    /**
     * Notability of the segment for valence (positivity).
     */
    var valenceNotability: Float = 0.0f

    /**
     * Notability version.
     */
    var notabilityVersion = "0.0"

    /**
     * Identity is checked first, which skips the native reads when an object is compared with
     * itself.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Segment) return false

        // Nineteen values are compared and each read goes through JNI on both objects, so one full
        // comparison makes about thirty-two native calls; embedding, descriptors and sessionMode
        // are not part of equality.
        if (captureId != other.captureId) return false
        if (activation != other.activation) return false
        if (valence != other.valence) return false
        if (startTimestamp != other.startTimestamp) return false
        if (durationMillis != other.durationMillis) return false
        if (vbmScore != other.vbmScore) return false
        // Array properties use contentEquals because != on arrays compares references, so two
        // separately read arrays with the same values would never match.
        if (!emotionCategory.contentEquals(other.emotionCategory)) return false
        if (sessionId != other.sessionId) return false
        if (!clusters.contentEquals(other.clusters)) return false
        if (!descriptorFlags.contentEquals(other.descriptorFlags)) return false
        if (peTwoDBin != other.peTwoDBin) return false
        if (positivity != other.positivity) return false
        if (energy != other.energy) return false
        if (activationConfidence != other.activationConfidence) return false
        if (valenceConfidence != other.valenceConfidence) return false
        if (sequence != other.sequence) return false
        // The notability values are plain Kotlin fields, so they are compared without any native
        // call.
        if (activationNotability != other.activationNotability) return false
        if (valenceNotability != other.valenceNotability) return false

        return notabilityVersion == other.notabilityVersion
    }

    /**
     * Hashes exactly the nineteen values that equals compares, and it uses contentHashCode for
     * arrays for the same reason that equals uses contentEquals, so segments that are equal get
     * equal hashes.
     */
    override fun hashCode(): Int {
        // Folds each hash with the multiplier 31; with only two values a and b the result would be
        // 31 * a.hashCode() + b.hashCode().
        var result = captureId.hashCode()
        result = 31 * result + activation.hashCode()
        result = 31 * result + valence.hashCode()
        result = 31 * result + startTimestamp.hashCode()
        result = 31 * result + durationMillis.hashCode()
        result = 31 * result + vbmScore.hashCode()
        result = 31 * result + emotionCategory.contentHashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + clusters.contentHashCode()
        result = 31 * result + descriptorFlags.contentHashCode()
        result = 31 * result + peTwoDBin.hashCode()
        result = 31 * result + positivity.hashCode()
        result = 31 * result + energy.hashCode()
        result = 31 * result + activationConfidence.hashCode()
        result = 31 * result + valenceConfidence.hashCode()
        result = 31 * result + sequence.hashCode()
        result = 31 * result + activationNotability.hashCode()
        result = 31 * result + valenceNotability.hashCode()
        result = 31 * result + notabilityVersion.hashCode()
        return result
    }
}
