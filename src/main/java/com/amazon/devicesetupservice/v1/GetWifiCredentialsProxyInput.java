/*
 * Wraps a list of WifiScanData records as a mutable bean whose equality and hash depend only on
 * that list, with the hash seeded by a hash of the class name.
 */
package com.amazon.devicesetupservice.v1;

import com.amazon.CoralAndroidClient.ClientBase.Helper;
import com.amazon.devicesetup.common.v1.WifiScanData;

import java.util.List;

public class GetWifiCredentialsProxyInput
{
  private static final int classNameHashCode = Helper
      .hash("com.amazon.devicesetupservice.v1.GetWifiCredentialsProxyInput");

  private List<WifiScanData> wifiScanDataList;

  public List<WifiScanData> getWifiScanDataList() {
    return this.wifiScanDataList;
  }

  /**
   * Keeps the caller's list reference rather than a copy, so later changes to that list show up
   * here and in hashCode and equals.
   */
  public void setWifiScanDataList(List<WifiScanData> wifiScanDataList) {
    this.wifiScanDataList = wifiScanDataList;
  }

  public GetWifiCredentialsProxyInput() {
  }

  @Override
  public int hashCode() {
    return Helper.hash(classNameHashCode, this.wifiScanDataList);
  }

  @Override
  public boolean equals(Object other) {
    if (! (other instanceof GetWifiCredentialsProxyInput)) {
      return false;
    }
    GetWifiCredentialsProxyInput that = (GetWifiCredentialsProxyInput)other;
    return Helper.equals(this.wifiScanDataList, that.wifiScanDataList);
  }

}
