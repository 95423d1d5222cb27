package com.drarano.audio;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.drarano.audio.buffer.AudioFeed;
import com.drarano.audio.talk.PushToTalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalkStateRelayTest {

	@Test
	public void talkStatesReachTheScreenOnlyOnceTheRelayIsOpen() {
		final List<Object> seen = new ArrayList<>();
		CallbackRelay relay = new CallbackRelay(new Handler(Looper.getMainLooper()), new AudioFeed.FeedListener() {
			public void onAudioStateChanged(AudioFeed.AudioState state) {
				seen.add(state);
			}

			public void onTalkResult(int result) {
				seen.add(result);
			}
		});
		PushToTalk talk = relay.session;
		talk.setState(AudioFeed.AudioState.P2T_CONNECTING);
		ShadowLooper.idleMainLooper();
		assertEquals(0, seen.size());

		relay.suppressed = false;
		talk.setState(AudioFeed.AudioState.P2T_RUNNING);
		ShadowLooper.idleMainLooper();
		assertEquals(AudioFeed.AudioState.P2T_RUNNING, seen.get(0));
		assertEquals(AudioFeed.AudioState.P2T_RUNNING, talk.state);
	}
}
