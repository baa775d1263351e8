/*
 * Builds asynchronous auth requests for one account. Each request pairs a WebRequest with a parser
 * and a callback, wrapped in a MainThreadRequestHandler that shares this factory's context, token
 * store and connection config. The factory keeps the account entry and its TokenStore as mutable
 * state. Before each session it replaces both when the entry reports that it needs a refresh.
 * Parsers in the WebResponseParser form are first adapted to ResponseParser.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import com.amazon.identity.auth.device.AccountCache;
import com.amazon.identity.auth.device.AccountEntry;
import com.amazon.identity.kcpsdk.auth.AuthCallback;
import com.amazon.identity.kcpsdk.auth.AuthRequest;
import com.amazon.identity.kcpsdk.auth.CallbackResponseParser;
import com.amazon.identity.kcpsdk.auth.ParseErrorException;
import com.amazon.identity.kcpsdk.auth.ResponseHandler;
import com.amazon.identity.kcpsdk.auth.TokenStore;
import com.amazon.identity.kcpsdk.auth.WebResponseParserAdapter;
import com.amazon.identity.kcpsdk.common.ResponseParser;
import com.amazon.identity.kcpsdk.common.WebRequest;
import com.amazon.identity.kcpsdk.common.WebResponseParser;

import java.io.IOException;

public class RequestFactory implements
        com.amazon.identity.kcpsdk.auth.RequestFactory {

    private Context mContext = null;
    private TokenStore tokenHelper = null;
    private AccountEntry device = null;

    private final ConnectionConfig authContext;

    public RequestFactory(final Context context, final AccountEntry forAccount, ConnectionConfig authContext) {
        super();
        this.mContext = context;
        this.device = forAccount;
        this.tokenHelper = new TokenStore(this.device);
        this.authContext = authContext;
    }
    
    public RequestFactory(final Context context, final String userId,
                          ConnectionConfig authContext) {
        // Resolves the account through AccountCache.getForUser; a null result leaves the factory
        // without an account, so createSession never refreshes it.
        this(context, AccountCache.getForUser(context, userId), authContext);
    }

    public MainThreadRequestHandler createSession(final WebRequest httpRequest,
                                                  final ResponseParser callbackParser,
                                                  final AuthCallback callback) {

        if (this.device != null) {
            // The refreshed entry comes from AccountCache.get, and the token store is rebuilt for
            // it while carrying over its shouldIncludeToken setting; without that copy the earlier
            // setting would be lost with the old store.
            if (this.device.needsRefresh()) {
                device = AccountCache.get(mContext);
                final boolean shouldIncludeToken = this.tokenHelper.shouldIncludeToken();
                tokenHelper = new TokenStore(device);
                tokenHelper.setShouldIncludeToken(shouldIncludeToken);
            }
        }

        // The parser combines the response parser, the callback and the request URL, and acts as
        // the listener whose callbacks the returned handler re-posts to the main thread.
        CallbackResponseParser parser = new CallbackResponseParser(
            callbackParser, callback, httpRequest.getUrl());

        return new MainThreadRequestHandler(mContext, httpRequest, parser,
                tokenHelper, this.authContext);
    }

    public MainThreadRequestHandler createSessionFromParser(final WebRequest request,
                                                            WebResponseParser parser, AuthCallback callback) {
        return createSession(request, new WebResponseParserAdapter(parser),
                callback);
    }

    @Override
    public AuthRequest createRequest(WebRequest request,
            WebResponseParser parser, AuthCallback callback) {
        return createSessionFromParser(request, parser, callback);
    }

    @Override
    public Object executeRequest(WebRequest request, ResponseHandler handler)
            throws IOException, ParseErrorException {
        // This factory only creates requests for later start; any call here throws
        // RuntimeException instead of returning a result.
        throw new RuntimeException("This should not be called!");
    }
}
