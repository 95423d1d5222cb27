package com.drarano.router.hnap;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllSslFactory {
    public static TrustManager[] trustAllManagers = {new X509TrustManager() {
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }
    }};

    protected static final String tag = TrustAllSslFactory.class.getName();


    public static javax.net.ssl.SSLSocketFactory createSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException {
        javax.net.ssl.SSLContext sc = javax.net.ssl.SSLContext.getInstance("SSL");
        sc.init(null, trustAllManagers, null);
        return sc.getSocketFactory();
    }
}
