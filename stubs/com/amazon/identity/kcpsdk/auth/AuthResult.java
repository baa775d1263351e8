// Stand-in for the device auth SDK's authentication result; its callers use only the type.
package com.amazon.identity.kcpsdk.auth;

public class AuthResult {
}
