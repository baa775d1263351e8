package com.amazon.soter.device.sdk.auth

import okhttp3.Request

/**
 * Interface containing methods to provide an authenticated requests for policy server interactions
 */
interface AuthProviderInterface {
  /**
   * Update auth provider to use new auth token
   */
  fun setAuthToken(authToken: String?)
  /**
   * Convert request to an authenticated one
   * @param request request to authenticate
   * @return new authenticated request
   */
  fun authenticatedRequest(request: Request): Request
}
