package com.drarano.solsalix.i.net;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.c.a.b.i;
import com.c.a.c.a_2$2;
import com.c.a.c.c_2;
import com.c.a.c.d_2;
import com.c.a.c.m;
import com.c.a.c.v;

import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

public final class WebSocketClient {

    private String url = "10.32.27.31:8288";
    public v connection;
    public ConcurrentHashMap<Integer, ConnectionListener> connectionListeners = new ConcurrentHashMap<Integer, ConnectionListener>();
    public MessageListener listener;
    public Handler handler = new Handler();
    private com.c.a.c.a_2.b_2 openCallback = new com.c.a.c.a_2.b_2() {

        @Override
        public final void a(Exception e, v webSocket) {
            if (e == null) {
                webSocket.a(WebSocketClient.this.messageCallback);
                webSocket.a(WebSocketClient.this.closeCallback);
                WebSocketClient.this.connection = webSocket;
                for (ConnectionListener listener : WebSocketClient.this.connectionListeners.values()) {
                    listener.onConnected();
                }
            } else {
                for (ConnectionListener listener : WebSocketClient.this.connectionListeners.values()) {
                    listener.onConnectionError(e);
                }
            }
        }
    };
    v.a_2 messageCallback = new v.a_2() {

        @Override
        public final void a(final String message) {
            WebSocketClient.this.handler.post(new Runnable() {

                @Override
                public final void run() {
                    try {
                        if (WebSocketClient.this.listener != null) {
                            WebSocketClient.this.listener.onMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    public boolean stopped;
    com.c.a.a.a_2 closeCallback = new com.c.a.a.a_2() {

        @Override
        public final void a(Exception e) {
            WebSocketClient.this.connection = null;
            if (!WebSocketClient.this.stopped) {
                for (ConnectionListener listener : WebSocketClient.this.connectionListeners.values()) {
                    listener.onConnectionError(e);
                }
            }
        }
    };

    public WebSocketClient() {
        super();
        try {
            // accepts every server certificate and host name
            X509TrustManager xtm = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {
                xtm
            }, null);
            com.c.a.c.a_2.a().b.a(sslContext);
            com.c.a.c.a_2.a().b.a(new TrustManager[] {
                xtm
            });
            com.c.a.c.a_2.a().b.a(new AllowAllHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized boolean connect(String url) {
        this.url = url;
        boolean success = false;
        if (this.url.startsWith("ws://") || this.url.startsWith("wss://")) {
            if(this.connection==null){
            this.connectWebSocket(this.url, this.openCallback);
            }
            success = true;
         
        }
        return success;
    }

    public final boolean isConnected() {
        return this.connection != null;
    }

    public interface ConnectionListener {

        void onConnected();

        void onConnectionError(Exception e);
    }

    public interface MessageListener {

        void onMessage(String message);
    }

    private void connectWebSocket(String url, com.c.a.c.a_2.b_2 callback) {
        com.c.a.c.a_2 client = com.c.a.c.a_2.a();
        url = url.replace("ws://", "http://");
        url = url.replace("wss://", "https://");
        d_2 req = new c_2(url);
        UUID uuid = UUID.randomUUID();
        byte[] nonce = new byte[16];
        ByteBuffer buf = ByteBuffer.wrap(nonce);
        buf.asLongBuffer().put(new long[] {
                uuid.getMostSignificantBits(),
                uuid.getLeastSignificantBits()
        });
        String key = Base64.encodeToString(nonce, Base64.NO_WRAP);
        m _headers = req.c;
        _headers.a("Sec-WebSocket-Version", "13");
        _headers.a("Sec-WebSocket-Key", key);
        _headers.a("Sec-WebSocket-Extensions", "x-webkit-deflate-frame");
        _headers.a("Connection", "Upgrade");
        _headers.a("Upgrade", "websocket");
        _headers.a("Sec-WebSocket-Protocol", "");
        _headers.a("Pragma", "no-cache");
        _headers.a("Cache-Control", "no-cache");
        if (TextUtils.isEmpty(req.c.a("User-Agent")))
        {
            req.c.a("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.15 Safari/537.36");
        }
        i webSocketFuture = new i<>();
        a_2$2 connectCallback = new a_2$2(client, webSocketFuture, callback, req);
        com.c.a.c.a_2.a_3 responseFuture = client.new a_3((byte) 0);
        client.a(req, 0, responseFuture, connectCallback);
        webSocketFuture.c(responseFuture);
    }
}
