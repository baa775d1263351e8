package com.amazon.wellness.connectivity.pairing

/**
 * The base exception for device bonding operations.
 *
 * This abstract class extends RuntimeException and serves as the
 * superclass for all exceptions thrown during device bonding operations.
 * It provides a common base type for more specific bonding-related exceptions.
 *
 * @param message A detailed message describing the exception.
 * @param cause An optional throwable that caused this exception.
 */
abstract class DeviceBondException private constructor(message: String?, cause: Throwable? = null) :
    RuntimeException(message, cause) {
    
    /**
     * Exception thrown when a device cannot be found.
     *
     * This exception is thrown when a device bonding operation fails
     * because the specified device cannot be found.
     *
     * @param message A detailed message describing the exception.
     * @param cause An optional throwable that caused this exception.
     */
    class DeviceNotFoundException(message: String?, cause: Throwable? = null) :
        DeviceBondException(message, cause)
    
    /**
     * Exception thrown when a device fails to create a bond.
     *
     * This exception is thrown when a device bonding operation fails
     * during the bond creation process.
     *
     * @param message A detailed message describing the exception.
     * @param cause An optional throwable that caused this exception.
     */
    class DeviceCreateBondException(message: String?, cause: Throwable? = null) :
        DeviceBondException(message, cause)
    
    /**
     * Exception thrown when a device fails to remove its bond.
     *
     * This exception is thrown when a device unbonding operation fails
     * during the bond removal process.
     *
     * @param message A detailed message describing the exception.
     * @param cause An optional throwable that caused this exception.
     */
    class DeviceBondRemovalException(message: String?, cause: Throwable? = null) :
        DeviceBondException(message, cause)
}
