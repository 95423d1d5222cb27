/*
 * Builds a TLS SSLContext whose trust manager either pins one certificate's public key or defers
 * to the platform trust store, then also requires a valid chain certificate whose CN ends in a
 * hard-coded domain. The SocketFactory overrides open sockets from that context and pass them to
 * enableTls, which adds TLSv1.1/TLSv1.2 and two ECDHE-RSA AES-GCM suites when the socket supports
 * them. createSslFactory must run before any createSocket call, because those read sslContext,
 * which it assigns.
 */
package com.drarano.framework.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.drarano.framework.log.Logger;

/**
 * Used to create SSLSocketFactory for transportation layer.
 *
 */
public final class TlsSocketFactory extends SocketFactory {

    /**
     * Listener type held by the factory in {@code listener}.
     */
    public interface SslFallbackListener {};
    /**
     * Fallback levels: {@code TLS_1_1_LEVEL} for a missing protocol, {@code TLS_1_2_LEVEL} for a
     * missing cipher suite.
     *
     */
    public static final class SslFallbackMode {

        public static final int TLS_1_1_LEVEL = 1;

        public static final int TLS_1_2_LEVEL = 2;

        private static final int[] VALUES = {TLS_1_1_LEVEL, TLS_1_2_LEVEL};

        protected SslFallbackMode() {}
    }

    String tag = "MySSLSocketFactory";
    SSLContext sslContext = null;
    /**
     * Static, so each createSslFactory call on any instance replaces the value seen by all
     * instances.
     */
    static Certificate serverCertificate = null;
    
    SslFallbackListener listener;

    public SSLSocketFactory createSslFactory(final Certificate cert, final boolean verify) {
        serverCertificate = cert;
        X509TrustManager rxtm = new X509TrustManager() {
            private final Certificate pinnedCertificate = cert;

            public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
            }

            // Splits a distinguished name on commas and returns the trimmed value after "=" in the
            // first part that contains the attribute text. For example, "CN=api.example.com,O=Org"
            // with "CN" gives "api.example.com", and "" is returned when no part matches.
            private static String extractAttribute(String dn, String attribute){
                String rev = "";
                String[] t = dn.split(",");
                for(String s : t ){
                    if(s.contains(attribute)){
                        s = s.trim();
                        String[] tmp = s.split("=");
                        if(tmp[1] != null)
                            rev = tmp[1].trim();
                        break;
                    }
                }
                return rev;
            }

            // With verify set, three stages run in order: the pin or platform check, validity
            // dates, then the CN domain match. Any stage can end the handshake by throwing
            // CertificateException.
            public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                if(verify) {
                    if (pinnedCertificate != null) {
                        boolean isMyCrt = false;
                        for (X509Certificate cert : chain) {
                            try {
                                // The first chain certificate whose public key equals the pinned
                                // one must also verify against that key and be within its dates.
                                // Exceptions from that check are printed, and the loop moves on to
                                // later certificates.
                                if (pinnedCertificate.getPublicKey().equals(cert.getPublicKey())) {
                                    cert.verify(pinnedCertificate.getPublicKey());
                                    cert.checkValidity();
                                    Logger.info(tag, "TrustManager", "certificate checked");
                                    isMyCrt = true;
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (isMyCrt == false) {
                            Logger.error("", "TrustManager", "Certificate of server was different than expected signing certificate");
                            throw new CertificateException("Certificate of server was different than expected signing certificate");
                        }
                    } else {
                        // With no pinned certificate, the chain is checked by the platform trust
                        // manager.
                        platformTrustManager().checkServerTrusted(chain, authType);
                    }
                    // Certificates are checked in chain order: each one's dates are checked before
                    // its CN. The method returns at the first certificate whose CN matches, so
                    // certificates after it are not examined.
                    for (int i = 0; i < chain.length; i++) {
                        try {
                            chain[i].checkValidity();
                        }catch (CertificateExpiredException e) {
                            Logger.error("MySSLSocketFactory", "checkServerTrusted", e.getMessage());
                            throw new CertificateExpiredException(e.getMessage());
                        }catch (CertificateNotYetValidException e) {
                            Logger.error("MySSLSocketFactory", "checkServerTrusted", e.getMessage());
                            throw new CertificateNotYetValidException(e.getMessage());
                        }
                        chain[i].getExtendedKeyUsage();
                        chain[i].getSubjectDN();
                        String cn = extractAttribute(chain[i].getSubjectX500Principal().getName(), "CN");
                        String[] tmp = cn.split("\\.");
                        // A CN matches only when it has at least three labels and ends in the
                        // hard-coded organisation label followed by "com", or by "net" and "cn".
                        // For example, a.<label>.com passes, while the two-label <label>.com is
                        // rejected.
                        if (tmp.length > 2) {
                            if(tmp[tmp.length - 1].equals("com")) {
                                if (tmp[tmp.length - 2].equals("solsalix")) {
                                    return;
                                }
                            }else if(tmp[tmp.length - 1].equals("cn")){
                                if (tmp[tmp.length - 2].equals("net")) {
                                    if (tmp[tmp.length - 3].equals("solsalix")) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Reached when no certificate in the chain had a matching CN.
                    throw new CertificateException("Certificate does not match.");
                }
            }
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        // Exceptions from getInstance or init are only printed, and getSocketFactory then runs on
        // whatever sslContext holds.
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null/*keyManager*/, new TrustManager[] { rxtm }, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext.getSocketFactory();
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * Initialising with a null KeyStore loads the platform's default trust anchors. Failures are
     * wrapped as CertificateException so they fit checkServerTrusted's throws clause.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    /**
     * All four overloads follow the same pattern. If enableTls throws, the exception is printed
     * and the socket is returned with its default protocols and suites.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);
        try {
            socket = enableTls(socket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port,
                localHost, localPort);
        try {
            socket = enableTls(socket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);
        try {
            socket = enableTls(socket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(address, port,
                localAddress, localPort);
        try {
            socket = enableTls(socket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }

    private SSLSocket enableTls(SSLSocket socket) throws Exception {
        if (socket != null) {
            String[] enable_protocols = {"TLSv1.1", "TLSv1.2"};
            String[] enable_ciphers = { "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384" };
            List<String> supportedProtocols = new ArrayList<String>(Arrays.asList(socket.getSupportedProtocols()));
            List<String> supportedCiphers = new ArrayList<String>(Arrays.asList(socket.getSupportedCipherSuites()));
            List<String> enabledProtocols = new ArrayList<String>(Arrays.asList(socket.getEnabledProtocols()));
            List<String> enabledCiphers = new ArrayList<String>(Arrays.asList(socket.getEnabledCipherSuites()));
            List<String> enabledProtocolAddList = new ArrayList<String>();
            List<String> enabledCipherAddList = new ArrayList<String>();
            int pos = 0;
            // Because of the pos == 2 test, only a missing second entry (TLSv1.2) returns the
            // socket unchanged; a socket that lacks TLSv1.1 but has TLSv1.2 continues.
            for (String protocol : enable_protocols)
            {
                pos++;
                if(!supportedProtocols.contains(protocol) && pos == 2){
                    if (listener != null) {
                        int fallbackMode = SslFallbackMode.TLS_1_1_LEVEL;
                    }
                    return socket;
                }
            }
            pos = 0;
            // Likewise, only a missing AES_256_GCM_SHA384 suite returns early. Nothing has been
            // changed on the socket at this point, so it keeps its defaults.
            for (String cipher : enable_ciphers)
            {
                pos++;
                if(!supportedCiphers.contains(cipher) && pos == 2){
                    if (listener != null) {
                        int fallbackMode = SslFallbackMode.TLS_1_2_LEVEL;
                    }
                    return socket;
                }
            }

            // Only entries that are supported and not already enabled are collected. For example,
            // enabled [TLSv1] with all three versions supported becomes [TLSv1, TLSv1.1, TLSv1.2].
            for(int i = 0;i < enable_protocols.length;i++)
            {
                if(supportedProtocols.contains(enable_protocols[i]) && !enabledProtocols.contains(enable_protocols[i]))
                {
                    enabledProtocolAddList.add(enable_protocols[i]);
                }
            }

            for(int i = 0;i < enable_ciphers.length;i++)
            {
                if(supportedCiphers.contains(enable_ciphers[i]) && !enabledCiphers.contains(enable_ciphers[i]))
                {
                    enabledCipherAddList.add(enable_ciphers[i]);
                }
            }

            for(String protocol : enabledProtocolAddList)
            {
                enabledProtocols.add(protocol);
            }

            for(String cipher : enabledCipherAddList)
            {
                enabledCiphers.add(cipher);
            }

            // The existing enabled entries are kept, and the new ones are appended after them.
            socket.setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
            socket.setEnabledCipherSuites(enabledCiphers.toArray(new String[enabledCiphers.size()]));
        }
        return socket;
    }

}
