/*
 * Adds a credential configuration to the Wi-Fi network fields inherited from WifiNetworkInfo. It
 * folds that configuration into equals and hashCode on top of the parent's own checks.
 */
package com.amazon.credentiallocker;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class WifiConfiguration extends WifiNetworkInfo {

    /**
     * Hash of the fully qualified class name, mixed into hashCode with the parent's hash and the
     * credential field.
     */
    private final static int classNameHashCode = Helper.hash("com.amazon.credentiallocker.WifiConfiguration");

    private CredentialConfiguration credentialConfiguration;

    public CredentialConfiguration getCredentialConfiguration() {
        return credentialConfiguration;
    }

    public void setCredentialConfiguration(final CredentialConfiguration credentialConfiguration) {
        this.credentialConfiguration = credentialConfiguration;
    }

    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, credentialConfiguration);
    }

    @Override
    public boolean equals(final Object that) {
        // instanceof is false for null, so equals(null) returns false before the cast.
        if(!(that instanceof WifiConfiguration)) {
            return false;
        }

        final WifiConfiguration con = (WifiConfiguration)that;

        return super.equals(that) &&
               Helper.equals(this.credentialConfiguration, con.credentialConfiguration);
    }
}
