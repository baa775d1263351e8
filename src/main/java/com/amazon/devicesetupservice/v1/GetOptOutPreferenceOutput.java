/*
 * Holds one nullable Boolean flag as a mutable bean, with equals and hashCode based only on that
 * flag and the hash seeded by a hash of the fully qualified class name.
 */
package com.amazon.devicesetupservice.v1;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class GetOptOutPreferenceOutput
{
  private static final int classNameHashCode = Helper
      .hash("com.amazon.devicesetupservice.v1.GetOptOutPreferenceOutput");

  private Boolean hasOptedOut;

  /**
   * Returns the boxed value as stored, so callers must handle null when the flag was never set.
   */
  public Boolean isHasOptedOut() {
    return this.hasOptedOut;
  }

  public void setHasOptedOut(Boolean hasOptedOut) {
    this.hasOptedOut = hasOptedOut;
  }

  @Override
  public int hashCode() {
    return Helper.hash(classNameHashCode, this.hasOptedOut);
  }

  @Override
  public boolean equals(Object other) {
    if (! (other instanceof GetOptOutPreferenceOutput)) {
      return false;
    }
    GetOptOutPreferenceOutput that = (GetOptOutPreferenceOutput)other;
    return Helper.equals(this.hasOptedOut, that.hasOptedOut);
  }

}
