package com.amazon.wellness.platform.react

/**
 * An exception thrown to reject a promise with a specific error code and cause.
 *
 * This exception is typically used within React Native modules to propagate errors back to the
 * JavaScript layer with structured error information. When caught, the error code and cause are
 * used to reject the corresponding promise.
 *
 * @see asyncPromise
 * @see PromiseRejection
 */
public class PromiseException(
  /**
   * The error code associated with the promise rejection.
   * This code is typically used by the JavaScript layer to identify the type of error.
   */
  public val code: String,
  /**
   * An optional cause for the exception, providing additional context about the error.
   */
  override val cause: Throwable?
) : Exception(code, cause)
