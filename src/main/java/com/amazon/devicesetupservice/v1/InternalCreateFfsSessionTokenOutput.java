/*
 * Holds one token string as a mutable bean whose equality and hash depend only on that string,
 * with the hash seeded by a hash of the class name.
 */
package com.amazon.devicesetupservice.v1;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class InternalCreateFfsSessionTokenOutput
{
  private static final int classNameHashCode = Helper.hash("com.amazon.devicesetupservice.v1.InternalCreateFfsSessionTokenOutput");

  private String token;

  public String getToken() {
    return this.token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  @Override
  public int hashCode() {
    return Helper.hash(classNameHashCode, this.token);
  }

  @Override
  public boolean equals(Object other) {
    // instanceof is false for null, so equals(null) returns false here and never reaches the cast
    // below.
    if (! (other instanceof InternalCreateFfsSessionTokenOutput)) {
      return false;
    }
    InternalCreateFfsSessionTokenOutput that = (InternalCreateFfsSessionTokenOutput)other;
    return Helper.equals(this.token, that.token);
  }

}
