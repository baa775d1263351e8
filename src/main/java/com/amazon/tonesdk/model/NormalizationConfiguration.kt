package com.amazon.tonesdk.model

/**
 * Contains normalization configuration that should be applied to raw audio normalization.
 *
 * @param means an array of mean values for normalization. Note: mean and variance arrays sizes must be
 * equal otherwise they will not be mapped to a channel on the rust-level normalizer.
 * @param variances an array of variance values for normalization. Note: mean and variance arrays sizes must be
 * equal otherwise they will not be mapped to a channel on the rust-level normalizer.
 */
class NormalizationConfiguration(val means: FloatArray?, val variances: FloatArray?) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NormalizationConfiguration) return false

    // Arrays compare by contents here, matching hashCode.
    if (!means.contentEquals(other.means)) return false
    if (!variances.contentEquals(other.variances)) return false

    return true
  }

  override fun hashCode(): Int {
    // Example: means [1.0] with null variances hashes to 31 times the content hash of [1.0].
    var result = means?.contentHashCode() ?: 0
    result = 31 * result + (variances?.contentHashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "NormalizationConfiguration(means=${means?.contentToString()}, variances=${variances?.contentToString()})"
  }
}
