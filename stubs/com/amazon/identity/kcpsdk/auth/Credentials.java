// Stand-in for the device auth SDK's device credentials; its callers use only the type.
package com.amazon.identity.kcpsdk.auth;

public class Credentials {
}
