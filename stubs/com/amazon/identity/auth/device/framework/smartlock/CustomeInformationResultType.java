// Stand-in for the sign-in library's customer information result type; its callers use only the type.
package com.amazon.identity.auth.device.framework.smartlock;

public enum CustomeInformationResultType {
}
