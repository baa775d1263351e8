package lorveza.impl;

/**
 * Exceptions related to the normal operation of the Lorveza evaluator.
 */
abstract class LorvezaException extends RuntimeException {
    LorvezaException(String message) {
        super(message);
    }

    LorvezaException(String message, Throwable cause) {
        super(message, cause);
    }
}
