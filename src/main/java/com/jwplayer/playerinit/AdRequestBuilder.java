package com.jwplayer.playerinit;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public final class AdRequestBuilder {

  /**
   * Small helper to build a GET request whose response is not cached.
   *
   * @param url URL to request.
   */
  public static StringRequest createStringRequest(String url) {
    // Method 0 is Volley's GET. Both callbacks ignore their argument, so the response and any
    // error are discarded.
    StringRequest adRequest = new StringRequest(
        0, url, AdRequestBuilder::onResponse, AdRequestBuilder::onError);
    // Skips Volley's cache so every request reaches the network.
    adRequest.setShouldCache(false);
    return adRequest;
  }

  private static void onError(VolleyError error) {
    // Noop.
  }

  private static void onResponse(String response) {
    // Noop.
  }

}
