/*
 * Describes a POST to /auth/upgradeToken that exchanges a source token for a target token by
 * filling in the AuthRequest hooks. All fields are fixed at construction, normally through the
 * static factory. executeRequest hands them to TokenManager.upgradeToken instead of building the
 * call itself. Storage keys for both tokens are derived with TokenKeyUtils from the app context
 * plus each token, and error responses are read for an error_index value.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.framework.AppStorage;
import com.amazon.identity.auth.device.framework.ConnectionConfig;
import com.amazon.identity.auth.device.token.TokenManager;
import com.amazon.identity.auth.device.utils.JsonUtils;
import com.amazon.identity.auth.device.utils.TokenKeyUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUpgradeRequest extends AuthRequest {
   private final String sourceToken;
   private final Map<String, String> sourceParams;
   private final String targetToken;
   private final Map<String, String> targetParams;
   private final Bundle options;
   private final String appFamilyId;
   private final TokenManager tokenManager;

   TokenUpgradeRequest(Context context, String sourceToken, Map<String, String> sourceParams, String targetToken, Map<String, String> targetParams, String appFamilyId, TokenManager tokenManager, Bundle options) {
      super(AppStorage.from(context));
      this.sourceToken = sourceToken;
      this.targetToken = targetToken;
      this.appFamilyId = appFamilyId;
      this.options = options;
      this.sourceParams = sourceParams;
      this.targetParams = targetParams;
      this.tokenManager = tokenManager;
   }

   @Override
   protected String getHttpVerb() {
      return "POST";
   }

   @Override
   protected String getPath() {
      return "/auth/upgradeToken";
   }

   @Override
   protected AuthenticationMethod getAuthenticationMethod() {
      // No authentication method is supplied for this request.
      return null;
   }

   @Override
   protected String getSourceTokenKey() {
      return TokenKeyUtils.sourceTokenKey(this.appContext, this.sourceToken);
   }

   @Override
   protected String getTargetTokenKey() {
      return TokenKeyUtils.targetTokenKey(this.appContext, this.targetToken);
   }

   @Override
   protected JSONObject executeRequest(ConnectionConfig connectionConfig) throws JSONException {
      // Returns the TokenManager's JSON reply directly, and any JSONException it throws passes on
      // to the caller.
      return this.tokenManager.upgradeToken(this.sourceToken, this.sourceParams, this.targetToken, this.targetParams, this.appFamilyId, this.options);
   }

   @Override
   protected String parseErrorIndex(JSONObject response) {
      // Looks up error_index as a string, with null as the fallback value.
      return JsonUtils.getString(response, "error_index", null);
   }

   /**
    * Takes options before tokenManager while the constructor takes them in the reverse order, so
    * this swap must be kept in step if either signature changes.
    */
   public static TokenUpgradeRequest create(Context context, String sourceToken, Map<String, String> sourceParams, String targetToken, Map<String, String> targetParams, String appFamilyId, Bundle options, TokenManager tokenManager) {
      return new TokenUpgradeRequest(context, sourceToken, sourceParams, targetToken, targetParams, appFamilyId, tokenManager, options);
   }
}
