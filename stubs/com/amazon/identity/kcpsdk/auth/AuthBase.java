// Stand-in for the device auth SDK's request base; its callers use only the type.
package com.amazon.identity.kcpsdk.auth;

public class AuthBase {
}
