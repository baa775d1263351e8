/*
 * Holds a JSONObject response, set once at construction, and returns it unchanged.
 */
package com.amazon.identity.auth.device;

import org.json.JSONObject;

public class JsonResult {
   private final JSONObject response;

   JsonResult(JSONObject response) {
      this.response = response;
   }

   public JSONObject getResponse() {
      return this.response;
   }
}
