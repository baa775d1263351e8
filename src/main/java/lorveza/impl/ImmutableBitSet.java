/*
 * Immutable 128-bit value held in two longs: left holds bits 127 to 64 and right holds bits 63 to
 * 0, with equality by value. A Builder ORs fields in at bit positions. prefix keeps the top n bits
 * and suffix the bottom n bits, clearing the rest; IpAddress and IpRange use these for addresses
 * and masks.
 */
package lorveza.impl;

final class ImmutableBitSet {
    static final ImmutableBitSet ZERO = ImmutableBitSet.builder().build();

    private final long left;
    private final long right;

    private ImmutableBitSet(long left, long right) {
        this.left = left;
        this.right = right;
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Callers pass n from 0 to 128. Example: prefix(104) keeps all of left and right & (~0L <<
     * 24), the top 40 bits of right.
     */
    ImmutableBitSet prefix(int n) {
        if (n == 0) {
            return ZERO;
        } else if (n < 64) {
            return new ImmutableBitSet(left & (~0L << (64 - n)), 0);
        } else if (n == 64) {
            return new ImmutableBitSet(left, 0);
        } else {
            return new ImmutableBitSet(left, right & (~0L << (128 - n)));
        }
    }

    /**
     * Example: suffix(32) keeps right & (~0L >>> 32), the low 32 bits, and clears left.
     */
    ImmutableBitSet suffix(int n) {
        if (n == 0) {
            return ZERO;
        } else if (n < 64) {
            return new ImmutableBitSet(0, right & (~0L >>> (64 - n)));
        } else if (n == 64) {
            return new ImmutableBitSet(0, right);
        } else {
            return new ImmutableBitSet(left & (~0L >>> (128 - n)), right);
        }
    }

    @Override
    public String toString() {
        return "[" + Long.toHexString(left) + ", " + Long.toHexString(right) + "]";
    }

    @Override
    public int hashCode() {
        return Long.hashCode(left) * 13 + Long.hashCode(right);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImmutableBitSet)) {
            return false;
        }

        ImmutableBitSet other = (ImmutableBitSet) o;
        return other.left == left && other.right == right;
    }

    static class Builder {
        private long left = 0;
        private long right = 0;

        /**
         * Writes only into right and ORs rather than replaces, so p plus the value's width must
         * stay within 64 bits.
         */
        Builder set8(int p, long byte_) {
            right |= byte_ << p;
            return this;
        }

        /**
         * Positions of 64 and up go into left at p - 64. Callers use multiples of 16, so a field
         * never spans both words.
         */
        Builder set16(int p, long two_bytes) {
            if (p < 64) {
                right |= two_bytes << p;
            } else {
                left |= two_bytes << (p - 64);
            }
            return this;
        }

        ImmutableBitSet build() {
            return new ImmutableBitSet(left, right);
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
