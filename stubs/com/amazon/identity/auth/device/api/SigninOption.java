// Stand-in for the sign-in library's sign-in UI options.
package com.amazon.identity.auth.device.api;

public enum SigninOption {
    WebviewSignin
}
