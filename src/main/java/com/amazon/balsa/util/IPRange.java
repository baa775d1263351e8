package com.amazon.balsa.util;

import com.amazon.balsa.error.InvalidIPException;

/**
 * An IP range, consisting of an address of type IPAddress and prefixSize_
 * defining the number of leading bits of the address to match.
 */
public class IPRange {

    private IPAddress.ADDRESS_TYPE type_;
    private IPAddress address_;
    private int prefixSize_;

    private IPRange(final IPAddress address, final int prefixSize) {
        this.type_ = address.getType();
        this.address_ = address;
        this.prefixSize_ = prefixSize;
    }

    public IPAddress getAddress() {
        return this.address_;
    }

    public int getMaskSize() {
        return this.prefixSize_;
    }


    public IPAddress.ADDRESS_TYPE getType() {
        return this.type_;
    }

    /**
     * Parse an IP range. A range is of the form: address/maskSize, where addr
     * is of the form [0-f:] or [0-9\.] and maskSize is an integer of 0 - 32 or
     * 0 - 128. If no size is specified the maskSize will default to the addr
     * size.
     *
     * @param rangeIn String representation of the range.
     * @return IPRange representing the range.
     * @throws InvalidIPException
     */
    public static IPRange parse(final String rangeIn) throws InvalidIPException {
        IPRange range;
        int addrSize;
        String[] pieces;
        // The limit of -1 keeps an empty prefix after "/", which then fails in Integer.parseInt.
        pieces = rangeIn.split("/", -1);
        switch (pieces.length) {
        case 1:
            IPAddress address = IPAddress.parseRangeAddress(rangeIn);
            // With no "/" the range covers exactly one address, its prefix being the full size.
            range = new IPRange(address, address.getSize());
            return range;

        case 2:
            address = IPAddress.parseRangeAddress(pieces[0]);
            addrSize = IPRange.parsePrefixSize(address.getType(), pieces[1]);
            // Only IPv6 ranges are checked here for bits past the prefix; IPv4 ones are checked
            // only through validate.
            if (!address.getType().equals(IPAddress.ADDRESS_TYPE.IPv4)) {
                IPRange.checkForInsignificantBits(address, addrSize);
            }
            range = new IPRange(address, addrSize);
            break;
        default:
            throw new InvalidIPException("IPrange must include both an"
                + " address and a prefix size");
        }

        return range;
    }

    /**
     * Throw InvalidIPException if the string is not a valid IPRange.
     *
     * @param rangeString The string to check.
     * @throws InvalidIPException
     */
    public static void validate(final String rangeString)
            throws InvalidIPException {
        IPRange range = IPRange.parse(rangeString);
        IPRange.checkForInsignificantBits(range.address_, range.prefixSize_);
    }

    private static void checkForInsignificantBits(final IPAddress address,
            final int mask) throws InvalidIPException {
        if (mask > address.getSize()) {
            throw new InvalidIPException("Larger prefix than IP address size!");
        } else if (mask == address.getSize()) {
            return;
        }
        final int[] bytes = address.getBytes();
        // Check the partial byte first: bits after the prefix must be zero.
        int firstByteMask = ~(- 1 << (8 - (mask % 8)));
        if ((firstByteMask & bytes[mask / 8]) != 0) {
            throw new InvalidIPException("Extra bits");
        }
        // Then check the bytes following that.
        for (int i = 1 + (mask / 8); i < (address.getSize() / 8); i++) {
            if (bytes[i] != 0) {
                throw new InvalidIPException("Extra bits");
            }
        }
    }

    private static int parsePrefixSize(final IPAddress.ADDRESS_TYPE type,
            final String prefixSizeString) throws InvalidIPException {
        int maskSize;
        // A non-numeric prefix is reported as InvalidIPException.
        try {
            maskSize = Integer.parseInt(prefixSizeString, 10);
        } catch (NumberFormatException e) {
            throw new InvalidIPException("Prefix size is not a number");
        }
        if (type == IPAddress.ADDRESS_TYPE.IPv4) {
            if ((maskSize < 0) || (maskSize > 32)) {
                throw new InvalidIPException("Prefix size incorrect for IPv4"
                    + " address");
            }
        } else if (type == IPAddress.ADDRESS_TYPE.IPv6) {
            if ((maskSize < 0) || (maskSize > 128)) {
                throw new InvalidIPException("Prefix size incorrect for IPv6"
                    + " address");
            }
        } else {
            throw new InvalidIPException("IP range does not parse as IPv4 or"
                + " IPv6");
        }
        return maskSize;
    }

    /**
     * Check whether the given address matches the range specified by <code>this</code>.
     *
     * @param address IPAddress to compare to the range mask info.
     * @return boolean whether <code>this</code> directly contains the address
     */
    public boolean contains(final IPAddress address) {
        // Mapped IPv4 endpoints were converted to IPv4 when parsed, so they never match IPv6
        // ranges.
        if (address.getType() != this.type_) {
            return false;
        }

        int[] rangeAddressBytes = address.getBytes();
        int[] myAddressBytes = address_.getBytes();

        int prefixSize = prefixSize_;
        int fullBytes = prefixSize / 8;
        int partialByteBits = prefixSize % 8;

        for (int i = 0; i < fullBytes; i++) {
            if (rangeAddressBytes[i] != myAddressBytes[i]) {
                return false;
            }
        }
        if (partialByteBits != 0) {
            // mask the bits that have meaning in this partial byte.
            int mask = -1 << (8 - partialByteBits);
            // Mask the bits after the end of the prefix.
            int rangeBits = rangeAddressBytes[fullBytes] & mask;
            int myBits = myAddressBytes[fullBytes] & mask;
            if (rangeBits != myBits) {
                return false;
            }
        }
        return true;
    }
}
