/*
 * Passes AudioFeed callbacks on to a target only while suppressed is false. Building a relay also
 * makes it the listener of the shared PushToTalk instance and hands that instance the Handler.
 */
package com.drarano.audio;

import android.os.Handler;

import com.drarano.audio.buffer.AudioFeed;
import com.drarano.audio.talk.PushToTalk;

/**
 * Forwards audio feed callbacks to the supplied target while not suppressed.
 */
public final class CallbackRelay implements AudioFeed.FeedListener {
    Handler handler;
    AudioFeed.FeedListener target;
    public PushToTalk session;
    /**
     * Starts true, so every callback is dropped until a caller clears it.
     */
    public boolean suppressed = true;

    public CallbackRelay(Handler handler, AudioFeed.FeedListener target) {
        this.handler = handler;
        this.target = target;

        // Creates the process-wide PushToTalk on first use; a later relay takes over its handler
        // and listener.
        if (PushToTalk.instance == null)
            PushToTalk.instance = new PushToTalk();

        session = PushToTalk.instance;
        session.callbackHandler = handler;
        session.listener = this;
    }

    @Override
    public final void onAudioStateChanged(AudioFeed.AudioState state) {
        if (suppressed) return;
        if (target != null) target.onAudioStateChanged(state);
    }

    @Override
    public final void onTalkResult(int error) {
        if (suppressed) return;
        if (target != null) target.onTalkResult(error);
    }
}
