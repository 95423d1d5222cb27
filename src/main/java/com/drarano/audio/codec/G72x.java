/*
 * Wraps a native decoder loaded when the class initializes. initDecoder must run before decode and
 * release after, because both use the native handle stored in the public field.
 */
package com.drarano.audio.codec;

public class G72x {
	static{
		System.loadLibrary("G72x");
	}
	protected native int g72xDecoderInit(int mode,int instanceCount,int decodeMode,int size);
	protected native int g72xDecoderDecode(int handle,short[] dstbuf,byte[] srcbuf,int srcBytes);
	protected native void g72xDecoderRelease(int handle);
	public int handle=0;
	private int mode=-1;
	public G72x(){
		handle=0;
		mode=3;
	}
	public final int initDecoder()throws IllegalArgumentException{
		handle=g72xDecoderInit(mode,32000,0,1);
		return handle;
	}
	public final int decode(short[] dst, byte[] src){
		// The source byte count passed on is fixed at 512 and is not taken from src.
		return g72xDecoderDecode(handle, dst,src, 512);
	}
	public final void release(){
		g72xDecoderRelease(handle);
		handle=0;
	}
}
