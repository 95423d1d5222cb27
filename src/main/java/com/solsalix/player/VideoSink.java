package com.solsalix.player;

// The renderer that owns a FrameDecoder and the surface it draws on.
public interface VideoSink {
}
