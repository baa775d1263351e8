/*
 * Holds AccountCredentials built once from an account id and realm, and reports itself incomplete
 * when either the token or the account id in those credentials is empty.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import com.amazon.identity.auth.accounts.AccountCredentials;

public class DefaultAccountEntry extends AccountEntry {

	private final AccountCredentials credentials;
	
	public DefaultAccountEntry(String accountId, String realm) {
		credentials = new AccountCredentials( accountId, realm );
	}

	@Override
    public AccountCredentials getCredentials() {
		return credentials;
	}


    @Override
    public boolean isIncomplete() {
        return TextUtils.isEmpty( credentials.getToken() ) || TextUtils.isEmpty( credentials.getAccountId() );
    }

}
