package com.amazon.wellness.connectivity.utility

private const val CRC16_POLYNOMIAL = 0x1021
private const val CRC16_INITIAL_VALUE = 0xFFFF
private const val CRC16_MASK = 0xFFFF

/**
 * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR) of the
 * bytes, as the device writes it into the fitness data header. For "123456789" it is 0x29B1.
 */
fun ByteArray.crc16(): Int {
    var crc = CRC16_INITIAL_VALUE
    for (byte in this) {
        // Puts the byte in the high eight bits; masking with 0xFF stops negative bytes from
        // sign-extending.
        crc = crc xor ((byte.toInt() and 0xFF) shl 8)
        repeat(8) {
            crc = if (crc and 0x8000 != 0) (crc shl 1) xor CRC16_POLYNOMIAL else crc shl 1
        }
        // Drops the bits shifted past bit 15, once per byte.
        crc = crc and CRC16_MASK
    }
    return crc
}
