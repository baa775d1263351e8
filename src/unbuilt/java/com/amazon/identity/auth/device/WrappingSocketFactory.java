/*
 * Wraps another SSL socket factory. Cipher suite queries pass straight through to it. Each
 * createSocket overload builds its socket the same way and configures it before returning it.
 */
package com.amazon.identity.auth.device;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

// Delegates to the wrapped factory and hands every created socket to SocketConfigurer.
class WrappingSocketFactory extends SSLSocketFactory {
    /**
     * The wrapped factory is not null-checked, so a null one fails on first use.
     */
    private final SSLSocketFactory wrapped;

    WrappingSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.wrapped = sslSocketFactory;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public String[] getDefaultCipherSuites() {
        return this.wrapped.getDefaultCipherSuites();
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public String[] getSupportedCipherSuites() {
        return this.wrapped.getSupportedCipherSuites();
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public Socket createSocket(Socket socket, String str, int i, boolean z) throws IOException {
        Socket createSocket = this.wrapped.createSocket(socket, str, i, z);
        // Configuring before the return means callers never get an unconfigured socket. If the
        // wrapped call throws, configure is skipped.
        SocketConfigurer.configure(createSocket);
        return createSocket;
    }

    @Override // java.net.SocketFactory
    public Socket createSocket(String str, int i) throws IOException, UnknownHostException {
        Socket createSocket = this.wrapped.createSocket(str, i);
        SocketConfigurer.configure(createSocket);
        return createSocket;
    }

    @Override // java.net.SocketFactory
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        Socket createSocket = this.wrapped.createSocket(inetAddress, i);
        SocketConfigurer.configure(createSocket);
        return createSocket;
    }

    @Override // java.net.SocketFactory
    public Socket createSocket(String str, int i, InetAddress inetAddress, int i2) throws IOException, UnknownHostException {
        Socket createSocket = this.wrapped.createSocket(str, i, inetAddress, i2);
        SocketConfigurer.configure(createSocket);
        return createSocket;
    }

    @Override // java.net.SocketFactory
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        Socket createSocket = this.wrapped.createSocket(inetAddress, i, inetAddress2, i2);
        SocketConfigurer.configure(createSocket);
        return createSocket;
    }
}
