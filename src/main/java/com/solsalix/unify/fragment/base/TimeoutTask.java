package com.solsalix.unify.fragment.base;

import android.os.Message;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    final WebClient client;

    TimeoutTask(WebClient webClient) {
        super();
        this.client = webClient;
    }

    @Override
    public final void run() {
        Message message = new Message();
        message.what = client.fragment.timeoutWhat;
        client.fragment.timeoutHandler.sendMessage(message);
        client.fragment.timeoutTimer.cancel();
        client.fragment.timeoutTimer.purge();
    }
}
