/*
 * Carries an endpoint string and a list of WifiCredentials as a mutable bean, and equality and
 * hashing combine both fields with the hash seeded by a hash of the class name. Two instances
 * match only when both fields match under Helper.equals.
 */
package com.amazon.devicesetupservice.v1;

import com.amazon.CoralAndroidClient.ClientBase.Helper;
import com.amazon.devicesetup.common.v1.WifiCredentials;

import java.util.List;

public class GetWifiCredentialsProxyOutput
{
  private static final int classNameHashCode = Helper
      .hash("com.amazon.devicesetupservice.v1.GetWifiCredentialsProxyOutput");

  private String endpointToUse;

  private List<WifiCredentials> wifiCredentialsList;

  public String getEndpointToUse() {
    return this.endpointToUse;
  }

  public void setEndpointToUse(String endpointToUse) {
    this.endpointToUse = endpointToUse;
  }

  public List<WifiCredentials> getWifiCredentialsList() {
    return this.wifiCredentialsList;
  }

  public void setWifiCredentialsList(List<WifiCredentials> wifiCredentialsList) {
    this.wifiCredentialsList = wifiCredentialsList;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so a field added to one method must also be
    // added to the other.
    return Helper.hash(classNameHashCode, this.endpointToUse, this.wifiCredentialsList);
  }

  @Override
  public boolean equals(Object other) {
    if (! (other instanceof GetWifiCredentialsProxyOutput)) {
      return false;
    }
    GetWifiCredentialsProxyOutput that = (GetWifiCredentialsProxyOutput)other;
    // Short-circuits, so the lists are compared only when the endpoints already match.
    return Helper.equals(this.endpointToUse, that.endpointToUse) &&
        Helper.equals(this.wifiCredentialsList, that.wifiCredentialsList);
  }

}
