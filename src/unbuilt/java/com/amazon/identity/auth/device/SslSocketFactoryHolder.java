/*
 * Holds one shared wrapping factory, created when the class is first used, over
 * TrustedSslContextFactory's SSL context.
 */
package com.amazon.identity.auth.device;

import javax.net.ssl.SSLSocketFactory;

final class SslSocketFactoryHolder {
    static final SSLSocketFactory pinnedSocketFactory = new WrappingSocketFactory(TrustedSslContextFactory.sslContext.getSocketFactory());
}
