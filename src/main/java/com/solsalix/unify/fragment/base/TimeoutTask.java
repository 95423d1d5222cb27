/*
 * Timer task that, once its delay passes, sends the fragment's timeoutWhat message to
 * timeoutHandler, then cancels and purges its own Timer so the timer thread ends.
 */
package com.solsalix.unify.fragment.base;

import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    final WebClient client;
    final Timer timer;

    TimeoutTask(WebClient webClient, Timer timer) {
        super();
        this.client = webClient;
        this.timer = timer;
    }

    @Override
    public final void run() {
        Message message = new Message();
        message.what = client.fragment.timeoutWhat;
        client.fragment.timeoutHandler.sendMessage(message);
        timer.cancel();
        timer.purge();
    }
}
