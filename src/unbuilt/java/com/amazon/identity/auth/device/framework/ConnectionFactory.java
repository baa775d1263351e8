/*
 * Builds request objects that share the context given at construction and differ only in how their
 * token store gets its account. createRequest wraps a device type and config in a ServiceRequest.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import com.amazon.identity.auth.device.AccountCache;
import com.amazon.identity.auth.device.AccountEntry;
import com.amazon.identity.kcpsdk.auth.AuthRequestFactory;
import com.amazon.identity.kcpsdk.auth.RequestFactory;
import com.amazon.identity.kcpsdk.auth.TokenStore;

public class ConnectionFactory {
    private final Context mContext;

    public ConnectionFactory(Context context) {
        mContext = context;
    }

    public ServiceRequest createRequest(String deviceType, ConnectionConfig connectionConfig) {
        return new ServiceRequest(mContext, deviceType, connectionConfig);
    }

    /**
     * The account is found by name through the per-user account cache at call time.
     */
    public RequestFactory createRequestForName(String accountName, ConnectionConfig connectionConfig) {
        return new AuthRequestFactory(
                mContext,
                new TokenStore(AccountCache.getForUser(mContext, accountName)),
                connectionConfig);
    }

    /**
     * Uses the given account entry as it is, with no cache lookup.
     */
    public RequestFactory createRequestForDevice(AccountEntry account, ConnectionConfig connectionConfig) {
        return new AuthRequestFactory(
                mContext,
                new TokenStore(account),
                connectionConfig);
    }
}
