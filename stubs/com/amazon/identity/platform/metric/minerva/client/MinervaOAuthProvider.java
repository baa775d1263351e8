// Stand-in for the sign-in library's Minerva token hook: the access token of the signed-in account, or null when
// no account is signed in.
package com.amazon.identity.platform.metric.minerva.client;

import android.content.Context;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.identity.auth.device.utils.AppUtils;
import com.amazon.minerva.client.thirdparty.transport.OAuthProvider;

public class MinervaOAuthProvider implements OAuthProvider {
    @Override
    public String getAccessToken() throws Exception {
        Context context = AppUtils.getApplicationContext();
        if (context == null) {
            return null;
        }
        String account = new MAPAccountManager(context).getAccount();
        if (account == null) {
            return null;
        }
        return new TokenManagement(context)
                .getToken(account, TokenKeys.getAccessTokenKeyForPackage(context.getPackageName()), null, null)
                .get()
                .getString("value_key");
    }
}
