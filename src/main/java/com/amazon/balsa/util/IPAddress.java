package com.amazon.balsa.util;

import com.amazon.balsa.error.InvalidIPException;

import java.util.Arrays;

/**
 * An IP address IPV4 or IPV6.
 */
public class IPAddress {

    /**
     * These are the various address types we can work with.
     */
    public enum ADDRESS_TYPE { IPv4, IPv6 };

    /**
     * The first 12 bytes of an IPv4-mapped IPv6 address: ten zero bytes then two 0xFF bytes.
     */
    private static final int[] ipV4InV6Marker = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xFF, 0xFF};


    // Every byte of the address is stored as an int.
    private int[] bytes_;
    private ADDRESS_TYPE type_;

    /** Create an empty IPAddress with correct structures. */
    private IPAddress() {
        // There should always be 16 bytes.
        this.bytes_ = new int[16];
        // Prefer IPv4 until the real type is known.
        this.type_ = ADDRESS_TYPE.IPv4;
    }

    private void setType(final ADDRESS_TYPE type) {
        this.type_ = type;
    }

    /**
     * Enforces the 0 to 255 byte range; callers turn the IllegalArgumentException into
     * InvalidIPException.
     */
    private void setByte(final int index, final int value) {
        if ((index < 0) || (index > 15)) {
            throw new IllegalArgumentException("Invalid index");
        }
        if ((value < 0) || (value > 255)) {
            throw new IllegalArgumentException("Invalid byte value");
        }
        this.bytes_[index] = value;
    }

    /**
     * Gets the size for the type of address (either ipv4 or ipv6).
     *
     * @return int size, 32 for ipv4, 128 for ipv6.
     */
    public int getSize() {
        switch (this.type_) {
        case IPv4:
            return 32;
        case IPv6:
            return 128;
        default:
            throw new RuntimeException("IPAddress has indeterminate type");
        }
    }

    public ADDRESS_TYPE getType() {
        return this.type_;
    }

    public int[] getBytes() {
        // This clone() method performs a shallow copy, but that's ok because
        // these are integer primitives.
        return (int[])this.bytes_.clone();
    }

    public int[] getV4Bytes() {
        return Arrays.copyOfRange(this.bytes_, 0, 4);
    }

    /**
     * Parse an IPAddress. Can be an IPV4 or IPV6 address.
     *
     * @param addressIn A String representation of the address.
     * @return The parsed IPAddress
     * @throws InvalidIPException
     */
    public static IPAddress parseEndpointAddress(final String addressIn) throws InvalidIPException {
        return IPAddress.parse(addressIn, true);
    }

    private static IPAddress parse(final String addressIn, final boolean isStandaloneAddress) throws InvalidIPException {
        String[] pieces;
        IPAddress parsed = new IPAddress();
        if (addressIn.contains(".")) {
            parsed.setType(ADDRESS_TYPE.IPv4);
            pieces = addressIn.split("\\.");
            if (pieces.length != 4) {
                throw new InvalidIPException("Wrong number of dotted quads in"
                    + " IPv4 address: " + pieces.length + "pieces in " + addressIn);
            }

            // For an endpoint address the first piece may be IPv6:v4value,
            // so strip the IPv6 part off it.
            if (isStandaloneAddress) {
                pieces[0] = checkForAndExtractIPV4ElementFromIPV6Address(pieces[0]);
            }

            for (int i = 0; i < 4; i++) {
                try {
                    parsed.setByte(i, Integer.parseInt(pieces[i], 10));
                } catch (IllegalArgumentException e) {
                    throw new InvalidIPException("Invalid number in IPv4 dotted quad", e);
                }
            }
            return parsed;
        } else if (addressIn.contains(":")) { // clearly ipv6
            parsed.setType(ADDRESS_TYPE.IPv6);
            parsed = decodeIPV6Address(parsed, addressIn, 8);
        } else {
            throw new InvalidIPException("Value doesn't look like IPv4 or IPv6 address");
        }

        // If this is an endpoint kind of IP address then it may well be an
        // IPV4 encoded in IPV6 case that needs to be changed to actually be
        // an IPV4 encoded in IPV4 case.
        if (isStandaloneAddress) {
            return catchIPV4EncodedInIPV6(parsed);
        } else {
            return parsed;
        }
    }

    private static IPAddress decodeIPV6Address(IPAddress parsed, final String addressIn, final int correctNumberOfComponents)
            throws InvalidIPException {
        String[] pieces;
        // More than one "::" makes the expansion ambiguous.
        pieces = addressIn.split("::", -1);
        if (pieces.length == 1) { // Means no "::" was found.  This is easy.
            pieces = pieces[0].split(":");
            if (pieces.length != correctNumberOfComponents) {
                throw new InvalidIPException("Incorrect number of components"
                    + " in IPv6 address");
            }
            for (int i = 0; i < correctNumberOfComponents; i++) {
                parsed.setTwoBytesOfAddress(i, pieces[i]);
            }
        } else if (pieces.length == 2) { // means there was "::" somewhere.
            final String[] pre = pieces[0].split(":");
            final String[] post = pieces[1].split(":");
            // "::" must stand for at least one zero group, so at most 7 explicit groups are
            // allowed around it; skipped groups stay zero from the constructor.
            if ((pre.length + post.length) > 7) {
                throw new InvalidIPException("Incorrect number of components"
                    + " in IPv6 address");
            }
            for (int i = 0; i < pre.length; i++) {
                parsed.setTwoBytesOfAddress(i, pre[i]);
            }
            for (int i = 0; i < post.length; i++) {
                // Groups after "::" are right-aligned, e.g. with 8 groups and post of length 2
                // they fill groups 6 and 7.
                parsed.setTwoBytesOfAddress((correctNumberOfComponents - post.length) + i, post[i]);
            }
        } else {
            throw new InvalidIPException("Ambiguous expansion in IPv6 address");
        }
        return parsed;
    }

    private static String checkForAndExtractIPV4ElementFromIPV6Address(String pieces)
            throws InvalidIPException {
        if (pieces.contains(":")) {
            int index = pieces.lastIndexOf(":");
            String pre = pieces.substring(0, index);
            // Only six groups are decoded here because the last two groups are the dotted IPv4
            // part.
            IPAddress portion = decodeIPV6Address(new IPAddress(), pre, 6);

            int[] splitBytes = Arrays.copyOfRange(portion.bytes_, 0, 12);
            if (!Arrays.equals(splitBytes, ipV4InV6Marker)) {
                // It wasn't an ipv6 address that was really an ipv4 with the
                // marker ffff indicating that it was really ipv4.
                throw new InvalidIPException("Invalid number in IPv4 dotted quad");
            }
            // So lets remove that ipv6 content now...
            pieces = pieces.substring(index + 1);
        }
        return pieces;
    }

    private static IPAddress catchIPV4EncodedInIPV6(IPAddress parsed) {
        int[] splitBytes = Arrays.copyOfRange(parsed.bytes_, 0, 12);
        // Applied only to endpoint addresses; range addresses keep the IPv6 form so their prefix
        // sizes stay in 128-bit terms.
        if (Arrays.equals(splitBytes, ipV4InV6Marker)) {
            // This is an IPV4 encoded in IPV6, so treat it as ipv4.
            parsed.setType(ADDRESS_TYPE.IPv4);
            // shift the values to the front...
            for (int i = 0; i < 4; i++) {
                parsed.bytes_[i] = parsed.bytes_[12 + i];
            }
            // clear the rest...
            Arrays.fill(parsed.bytes_, 4, 16, 0);
        }
        return parsed;
    }

    /**
     * Parse the address part of an IP range.
     *
     * @param rangeIn String representation of the range address.
     * @return IPAddress made from this range.
     * @throws InvalidIPException
     */
    public static IPAddress parseRangeAddress(final String rangeIn) throws InvalidIPException {
        return IPAddress.parse(rangeIn, false);
    }

    /**
     * Sets a 16 bit portion of the address as a String of 16-bit hex.
     * Each component of an ipv6 address is 16 bits, and they are split into octets.
     * In this function the input is an octet-pair which is 16 bits.
     * @param index The index of the 16 bit component to write the hex to.
     * @param twoBytes a String containing 0 to 4 hex-characters representing 16 bits of the address
     */
    private void setTwoBytesOfAddress(final int index, final String twoBytes)
            throws InvalidIPException {
        try {
            int first = 0;
            int second = 0;

            if (twoBytes.length() == 0) {
                first = 0;
                second = 0;
            } else if (twoBytes.length() == 1) {
                first = 0;
                second = Integer.parseInt(twoBytes, 16);
            } else if (twoBytes.length() == 2) {
                first = 0;
                second = Integer.parseInt(twoBytes, 16);
            } else if (twoBytes.length() == 3) {
                first = Integer.parseInt(twoBytes.substring(0, 1), 16);
                second = Integer.parseInt(twoBytes.substring(1, 3), 16);
            } else if (twoBytes.length() == 4) {
                first = Integer.parseInt(twoBytes.substring(0, 2), 16);
                second = Integer.parseInt(twoBytes.substring(2, 4), 16);
            } else {
                throw new InvalidIPException("Component of IPv6 address is too long");
            }
            this.setByte(index * 2, first);
            this.setByte((index * 2) + 1, second);
        } catch (IllegalArgumentException e) {
            throw  new InvalidIPException(e);
        }
    }
}
