/*
 * Network range made of a version, the network bits, and how many leading bits of the 128 must
 * match; IpAddress.parseRange builds it.
 */
package lorveza.impl;

final class IpRange {
    private final IpAddress.Version version;
    private final ImmutableBitSet bits;
    private final int significantBits;

    IpRange(IpAddress.Version version, ImmutableBitSet bits, int significantBits) {
        switch (version) {
            case IPv4:
            case IPv6:
                break;
            default:
                throw Util.IMPOSSIBLE;
        }

        this.version = version;
        this.bits = bits;
        this.significantBits = significantBits;
    }

    /**
     * An address of the other version never matches. Otherwise its top significantBits bits must
     * equal the stored bits, which have nothing set below that point.
     */
    boolean contains(IpAddress address) {
        if (address.getVersion() != version) {
            return false;
        }
        return bits.equals(address.getBits().prefix(significantBits));
    }

    @Override
    public String toString() {
        return version.toString() + ":" + bits.toString() + "/" + significantBits;
    }
}
