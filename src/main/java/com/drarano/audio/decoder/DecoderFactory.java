/*
 * Maps a type code to a new decoder: 4096 gives G72x, 4097 gives frame header and 4099 gives WAV.
 * Any other code returns null, which callers must check.
 */
package com.drarano.audio.decoder;

public final class DecoderFactory {
	public static AudioDecoder create(int type){
		AudioDecoder decoder=null;
		switch(type){
		case 4096:
			decoder=new G72xDecoder();
			break;
		case 4097:
			decoder=new FrameHeaderDecoder();
			break;
		case 4099:
			decoder=new WavDecoder();
			break;
		default:
			break;
		}
		return decoder;
	}
}
