/*
 * Writes one text message through the client's connection current at run time, on the client
 * handler's thread; if the connection is null by then, the message is dropped with a log line.
 */
package com.drarano.solsalix.i.net;

import android.util.Log;

public final class SendRunnable implements Runnable {

    final WebSocketClient client;
    final String message;

    public SendRunnable(WebSocketClient client, String message) {
        super();
        this.client = client;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.client.connection != null) {
            this.client.connection.send(message);
        } else {
            Log.e("Wskt", "null");
        }
    }
}
