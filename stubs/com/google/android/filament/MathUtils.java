// Stand-in for Filament's math helpers (renderer, Android only): the tangent frame packing is plain math, done here.
package com.google.android.filament;

public final class MathUtils {
    private MathUtils() {
    }

    /**
     * Packs the tangent frame (tangent, bitangent, normal as the matrix columns) into a unit quaternion (x, y, z, w)
     * with w kept positive and away from zero; a left-handed frame (bitangent opposite to normal x tangent) is
     * stored with a negative w.
     */
    public static void packTangentFrame(float tangentX, float tangentY, float tangentZ,
                                        float bitangentX, float bitangentY, float bitangentZ,
                                        float normalX, float normalY, float normalZ, float[] quaternion) {
        // normal x tangent gives the right-handed bitangent; the frame is reflected when the given one points away.
        float crossX = normalY * tangentZ - normalZ * tangentY;
        float crossY = normalZ * tangentX - normalX * tangentZ;
        float crossZ = normalX * tangentY - normalY * tangentX;
        boolean reflected = crossX * bitangentX + crossY * bitangentY + crossZ * bitangentZ < 0f;
        if (reflected) {
            bitangentX = -bitangentX;
            bitangentY = -bitangentY;
            bitangentZ = -bitangentZ;
        }
        // Rotation matrix with columns tangent, bitangent, normal.
        float m00 = tangentX, m01 = bitangentX, m02 = normalX;
        float m10 = tangentY, m11 = bitangentY, m12 = normalY;
        float m20 = tangentZ, m21 = bitangentZ, m22 = normalZ;
        float x, y, z, w;
        float trace = m00 + m11 + m22;
        if (trace > 0f) {
            float s = (float) Math.sqrt(trace + 1f) * 2f;
            w = 0.25f * s;
            x = (m21 - m12) / s;
            y = (m02 - m20) / s;
            z = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1f + m00 - m11 - m22) * 2f;
            w = (m21 - m12) / s;
            x = 0.25f * s;
            y = (m01 + m10) / s;
            z = (m02 + m20) / s;
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1f + m11 - m00 - m22) * 2f;
            w = (m02 - m20) / s;
            x = (m01 + m10) / s;
            y = 0.25f * s;
            z = (m12 + m21) / s;
        } else {
            float s = (float) Math.sqrt(1f + m22 - m00 - m11) * 2f;
            w = (m10 - m01) / s;
            x = (m02 + m20) / s;
            y = (m12 + m21) / s;
            z = 0.25f * s;
        }
        float length = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        x /= length;
        y /= length;
        z /= length;
        w /= length;
        if (w < 0f) {
            x = -x;
            y = -y;
            z = -z;
            w = -w;
        }
        // Keep w away from zero so that its sign can carry the reflection after quantization.
        final float bias = 1f / 32767f;
        if (w < bias) {
            float factor = (float) Math.sqrt(1f - bias * bias);
            x *= factor;
            y *= factor;
            z *= factor;
            w = bias;
        }
        if (reflected) {
            x = -x;
            y = -y;
            z = -z;
            w = -w;
        }
        quaternion[0] = x;
        quaternion[1] = y;
        quaternion[2] = z;
        quaternion[3] = w;
    }
}
