package com.drarano.solsalix.core;

/**
 * One video profile of a camera, as its profile list reports it: the profile index and the
 * metadata values (resolution is the frame width, 360/640/1280/1920).
 */
public final class CameraQuality {
    public int index;
    public int bitrate;
    public int fps;
    public int gop;
    public int ratio;
    public int resolution;
    public int vbr;
}
