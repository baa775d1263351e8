// Stand-in for the device auth SDK's registration error types; its callers use only the type.
package com.amazon.identity.kcpsdk.auth;

public enum RegisterDeviceErrorType {
}
