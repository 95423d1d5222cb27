/*
 * Reads format fields at the standard WAV header offsets after the chunk magic found in a packet
 * buffer, and fixes the packet size at 1024. The stream and frame hooks keep the base defaults.
 */
package com.drarano.audio.decoder;

import com.drarano.audio.buffer.DecodeResult;
import com.drarano.solsalix.net.ByteSearch;

public final class WavDecoder extends AudioDecoder {
	private static final byte[] chunkMagic={0x52,0x49,0x46,0x46};
	public WavDecoder(){}
	@Override
	public void parseHeader(DecodeResult dr,byte[] temp){
		int pos=ByteSearch.indexOf(temp, chunkMagic);
		// Unlike G72xDecoder, dr is not reset here, so a missing magic leaves it unchanged.
		if(pos==-1)
			return;
		
		int offset=-1;
		if(temp.length-pos>=44){
			final int packetSize=1024;
			offset=pos+44;
			dr.packetSize=packetSize;
			dr.channels=(short)(unsignedByteValue(temp[pos+22])+(unsignedByteValue(temp[pos+23])<<8));
			// Fields are read little-endian; e.g. bytes 24 to 27 of 0x40,0x1F,0,0 give 8000.
			dr.sampleRate=unsignedByteValue(temp[pos+24])+(unsignedByteValue(temp[pos+25])<<8)+(unsignedByteValue(temp[pos+26])<<16)+(unsignedByteValue(temp[pos+27])<<24);
			dr.bitsPerSample=(short)(unsignedByteValue(temp[pos+34])+(unsignedByteValue(temp[pos+35])<<8));
		}
		dr.dataOffset=offset;
	}
	private static int unsignedByteValue(byte b){
		// Equals b&0xFF; e.g. byte -1 gives 255.
		return Integer.parseInt(Integer.toBinaryString(b&0xFF), 2);
	}
}
