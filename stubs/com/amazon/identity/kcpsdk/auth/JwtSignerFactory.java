// Stand-in for the device auth SDK's signer factory: makes the signer for device tokens.
package com.amazon.identity.kcpsdk.auth;

public interface JwtSignerFactory {
    JwtSigner createSigner();
}
