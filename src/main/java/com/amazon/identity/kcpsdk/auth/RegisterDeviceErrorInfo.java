/*
 * Holds a single RegisterDeviceErrorType, fixed at construction and exposed only through a getter.
 */
package com.amazon.identity.kcpsdk.auth;

public class RegisterDeviceErrorInfo {
	private final RegisterDeviceErrorType errorType;

	public RegisterDeviceErrorInfo(final RegisterDeviceErrorType errorType) {
		this.errorType = errorType;
	}

	public RegisterDeviceErrorType getErrorType() {
		return errorType;
	}
}
