// Stand-in for the credential locker's credential configuration, held by WifiConfiguration.
package com.amazon.credentiallocker;

public class CredentialConfiguration {
}
