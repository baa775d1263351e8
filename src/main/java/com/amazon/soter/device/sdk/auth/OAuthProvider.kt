/*
 * Holds one bearer token and returns a copy of each OkHttp request with an Authorization header
 * built from it.
 */
package com.amazon.soter.device.sdk.auth

import okhttp3.Request

class OAuthProvider : AuthProviderInterface {
  private var authenticationToken: String? = null

  override fun setAuthToken(authToken: String?) {
    authenticationToken = authToken
  }

  override fun authenticatedRequest(request: Request): Request {
    val builder = request.newBuilder()
    // A null token is written as the literal text null, and addHeader adds to any existing
    // Authorization header rather than replacing it.
    builder.addHeader("Authorization", "Bearer $authenticationToken")
    val newRequest = builder.build()
    return newRequest
  }
}
