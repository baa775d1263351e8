/*
 * Parses IPv4 and IPv6 text into a version plus a 128-bit ImmutableBitSet, with IPv4 in the low 32
 * bits and IPv6 across all 128. It also parses CIDR text into an IpRange. The source changes the
 * rules: only context addresses may end in a dotted IPv4 tail, and only they turn an IPv4-mapped
 * IPv6 address into plain IPv4. Every malformed input ends in a StatementLevelException.
 */
package lorveza.impl;

final class IpAddress {
    private final Version version;
    private final ImmutableBitSet bits;

    enum Version {
        IPv4,
        IPv6;

        int numBits() {
            switch (this) {
                case IPv4:
                    return 32;
                case IPv6:
                    return 128;
            }

            throw Util.IMPOSSIBLE;
        }
    }

    private IpAddress(Version version, ImmutableBitSet bits) {
        this.version = version;
        this.bits = bits;
    }

    Version getVersion() {
        return version;
    }

    ImmutableBitSet getBits() {
        return bits;
    }

    static IpAddress parse(String s) {
        return parseWithSource(s, Source.CONTEXT);
    }

    /**
     * Policy ranges never convert mapped addresses. A bare address becomes a range with 128
     * significant bits, an exact match; more than one '/' fails.
     */
    static IpRange parseRange(String s) {
        String[] segments = s.split("/");
        IpAddress firstAddress = parseWithSource(segments[0], Source.POLICY);
        switch (segments.length) {
            case 1:
                return new IpRange(firstAddress.version, firstAddress.bits, 128);
            case 2:
                int significantBits = parseInt(segments[1], 10);
                assertOk(significantBits >= 0 && significantBits <= firstAddress.version.numBits());
                switch (firstAddress.version) {
                    case IPv4:
                        significantBits += 96;
                        return new IpRange(
                                IpAddress.Version.IPv4,
                                firstAddress.bits.prefix(significantBits),
                                significantBits);
                    case IPv6:
                        // IPv6 ranges instead reject set host bits; for /64, any set bit in the
                        // low 64 fails.
                        assertOk(firstAddress.getBits().suffix(128 - significantBits).equals(ImmutableBitSet.ZERO));
                        return new IpRange(IpAddress.Version.IPv6, firstAddress.bits, significantBits);
                    default:
                        throw Util.IMPOSSIBLE;
                }
        }

        fail();
        throw null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IpAddress)) {
            return false;
        }

        IpAddress other = (IpAddress) o;
        return other.version.equals(version) && other.bits.equals(bits);
    }

    @Override
    public int hashCode() {
        return version.hashCode() * 31 + bits.hashCode();
    }

    @Override
    public String toString() {
        return version.toString() + ":" + bits.toString();
    }

    /**
     * The ::ffff:0:0/96 prefix: bits 47 to 32 set, everything else zero.
     */
    private static final ImmutableBitSet V4_IN_V6_PREFIX =
            ImmutableBitSet.builder().set16(32, 0xffff).build();

    private boolean isV4InV6() {
        return getVersion() == Version.IPv6 && bits.prefix(96).equals(V4_IN_V6_PREFIX);
    }

    private IpAddress maybeConvertV6ToV4(Source source) {
        if (source != Source.CONTEXT || !isV4InV6()) {
            return this;
        }
        return new IpAddress(Version.IPv4, bits.suffix(32));
    }

    /**
     * Always throws, so each throw null after a call to it is never reached; it only ends the path
     * for Java's flow rules.
     */
    private static <A> A fail() {
        throw new StatementLevelException("Illegal IP");
    }

    private static void assertOk(boolean ok) {
        if (!ok) {
            fail();
        }
    }

    /**
     * An empty hex group reads as 0, so the empty strings left by splitting around '::' parse
     * cleanly. An empty decimal part still fails.
     */
    private static int parseInt(String radix10, int radix) {
        try {
            if (radix == 16 && radix10.isEmpty()) {
                return 0;
            }
            return Integer.parseInt(radix10, radix);
        } catch (NumberFormatException nfe) {
            fail();
            throw null;
        }
    }

    private enum Source {
        CONTEXT,
        POLICY
    }

    private static IpAddress parseWithSource(String s, Source source) {
        if (s.contains(":")) {
            return parseV6Address(s, source).maybeConvertV6ToV4(source);
        } else {
            return parseV4Address(s);
        }
    }

    private static IpAddress parseV4Address(String s) {
        ImmutableBitSet.Builder bits = ImmutableBitSet.builder();
        String[] segments = s.split("\\.");
        assertOk(segments.length == 4);
        for (int i = 0; i < segments.length; ++i) {
            int segment = parseInt(segments[i], 10);
            assertOk(segment >= 0 && segment <= 255);
            bits.set8(8 * (3 - i), segment);
        }
        return new IpAddress(Version.IPv4, bits.build());
    }

    private static IpAddress parseV6Address(String s, Source source) {
        if (s.contains(".")) {
            if (source != Source.CONTEXT) {
                fail();
                throw null;
            }
            int lastColon = s.lastIndexOf(':');
            String withReplacedV4 = s.substring(0, lastColon) + ":0000:0000";
            if (withReplacedV4.contains(".")) {
                fail();
                throw null;
            }
            assertOk(parseV6Address(withReplacedV4, source).isV4InV6());
            return parseV4Address(s.substring(lastColon + 1));
        }

        // The -1 limit keeps trailing empty parts; more than one '::' gives over two parts and
        // fails.
        String[] segments = s.split("::", -1);
        switch (segments.length) {
            case 1:
                String[] internalSegments = s.split(":");
                // Without '::', exactly eight groups are needed, with group i placed at bit 16 *
                // (7 - i).
                assertOk(internalSegments.length == 8);
                ImmutableBitSet.Builder bits = ImmutableBitSet.builder();
                for (int i = 0; i < internalSegments.length; ++i) {
                    int segment = parseInt(internalSegments[i], 16);
                    assertOk(segment >= 0 && segment < 0x10000);
                    bits.set16(16 * (7 - i), segment);
                }
                return new IpAddress(Version.IPv6, bits.build());
            case 2:
                String[] leftSegments = segments[0].split(":", -1);
                String[] rightSegments = segments[1].split(":", -1);
                // Left groups fill downward from bit 127 and right groups end at bit 0, so 1::2
                // puts 1 at bit 112 and 2 at bit 0. Both sides, empty parts included, must number
                // fewer than eight.
                assertOk(leftSegments.length + rightSegments.length < 8);
                ImmutableBitSet.Builder threeBits = ImmutableBitSet.builder();
                for (int i = 0; i < leftSegments.length; ++i) {
                    int segment = parseInt(leftSegments[i], 16);
                    assertOk(segment >= 0 && segment < 0x10000);
                    threeBits.set16(16 * (7 - i), segment);
                }
                for (int i = 0; i < rightSegments.length; ++i) {
                    int segment = parseInt(rightSegments[i], 16);
                    assertOk(segment >= 0 && segment < 0x10000);
                    threeBits.set16(16 * (rightSegments.length - 1 - i), segment);
                }
                return new IpAddress(Version.IPv6, threeBits.build());
        }

        fail();
        throw null;
    }
}
