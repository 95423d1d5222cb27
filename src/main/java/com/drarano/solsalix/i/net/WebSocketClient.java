/*
 * Opens one WebSocket through the AndroidAsync default client and fans out its events. A
 * successful handshake stores the socket in connection and calls onConnected on every registered
 * ConnectionListener; a failed handshake, or a close not marked by stopped, calls
 * onConnectionError. Each text frame is posted to handler before reaching the single
 * MessageListener. connection doubles as the connected state: connect and isConnected test it, the
 * close callback clears it, and SendRunnable writes through it.
 */
package com.drarano.solsalix.i.net;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.WebSocket;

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

    /**
     * Overwritten by every connect call before it is used.
     */
    private String url = "10.32.27.31:8288";
    public WebSocket connection;
    public ConcurrentHashMap<Integer, ConnectionListener> connectionListeners = new ConcurrentHashMap<Integer, ConnectionListener>();
    public MessageListener listener;
    /**
     * Bound to the Looper of the constructing thread; incoming messages and SendRunnable writes
     * both run there.
     */
    public Handler handler = new Handler();
    private AsyncHttpClient.WebSocketConnectCallback openCallback = new AsyncHttpClient.WebSocketConnectCallback() {

        @Override
        public final void onCompleted(Exception e, WebSocket webSocket) {
            if (e == null) {
                webSocket.setStringCallback(WebSocketClient.this.messageCallback);
                webSocket.setClosedCallback(WebSocketClient.this.closeCallback);
                // Stored before the listeners run, so isConnected is already true inside
                // onConnected.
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
    /**
     * Frames arrive on the library's thread; posting moves onMessage to handler's thread, and
     * listener exceptions are printed instead of reaching the Looper.
     */
    WebSocket.StringCallback messageCallback = new WebSocket.StringCallback() {

        @Override
        public final void onStringAvailable(final String message) {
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
    /**
     * Set by DeviceSession.disconnect; when true, a close only clears connection and tells no
     * listener.
     */
    public boolean stopped;
    CompletedCallback closeCallback = new CompletedCallback() {

        @Override
        public final void onCompleted(Exception e) {
            // Cleared before the listeners run, so they already see isConnected false.
            WebSocketClient.this.connection = null;
            if (!WebSocketClient.this.stopped) {
                for (ConnectionListener listener : WebSocketClient.this.connectionListeners.values()) {
                    listener.onConnectionError(e);
                }
            }
        }
    };

    /**
     * The settings go on the shared default AsyncHttpClient, so they apply to every request made
     * through it, not only this socket; a failure is printed and construction continues.
     */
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
            AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setSSLContext(sslContext);
            AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setTrustManagers(new TrustManager[] {
                xtm
            });
            AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setHostnameVerifier(new AllowAllHostnameVerifier());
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

    /**
     * The library takes the handshake as an http(s) GET, so the scheme is rewritten first.
     */
    private void connectWebSocket(String url, AsyncHttpClient.WebSocketConnectCallback callback) {
        AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();
        url = url.replace("ws://", "http://");
        url = url.replace("wss://", "https://");
        AsyncHttpRequest req = new AsyncHttpGet(url);
        UUID uuid = UUID.randomUUID();
        byte[] nonce = new byte[16];
        ByteBuffer buf = ByteBuffer.wrap(nonce);
        // The 16 bytes come from a random UUID's two longs; Base64 turns them into a 24-character
        // key ending in "==".
        buf.asLongBuffer().put(new long[] {
                uuid.getMostSignificantBits(),
                uuid.getLeastSignificantBits()
        });
        String key = Base64.encodeToString(nonce, Base64.NO_WRAP);
        Headers headers = req.getHeaders();
        headers.set("Sec-WebSocket-Version", "13");
        headers.set("Sec-WebSocket-Key", key);
        headers.set("Sec-WebSocket-Extensions", "x-webkit-deflate-frame");
        headers.set("Connection", "Upgrade");
        headers.set("Upgrade", "websocket");
        headers.set("Sec-WebSocket-Protocol", "");
        headers.set("Pragma", "no-cache");
        headers.set("Cache-Control", "no-cache");
        // A new request has no User-Agent, so this default is set unless one was already present.
        if (TextUtils.isEmpty(req.getHeaders().get("User-Agent")))
        {
            req.getHeaders().set("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.15 Safari/537.36");
        }
        client.websocket(req, null, callback);
    }
}
