/*
 * Handles a stream marked by two six-byte markers that differ only in their last byte. readHeader
 * finds one marker in the stream's first 41 bytes to get channels, sample bits and rate.
 * parseHeader finds the other marker in a packet buffer to get packet size, payload offset,
 * timestamp and sequence. decodeFrame passes the frame's bytes through CodecType and refills the
 * frame.
 */
package com.drarano.audio.decoder;

import com.drarano.audio.buffer.DecodeResult;
import com.drarano.audio.buffer.Frame;
import com.drarano.audio.codec.CodecType;
import com.drarano.audio.metadata.MediaInfo;
import com.drarano.solsalix.net.ByteSearch;

import java.io.IOException;
import java.io.InputStream;

public final class FrameHeaderDecoder extends AudioDecoder {
	private static final byte[] syncMarkerA={0x33,0x32,0x39,0x37,0x14,0x05};
	private static byte[] syncMarkerB={0x33,0x32,0x39,0x37,0x14,0x00};
	private byte[] buffer=null;
	public FrameHeaderDecoder(){}
	@Override
	public boolean readHeader(InputStream in,DecodeResult dr)throws IOException{
		dr.reset();
		byte[] temp=new byte[0x29];
		// A single read may return fewer than 41 bytes, and the rest stay zero.
		in.read(temp);
		int pos=ByteSearch.indexOf(temp, syncMarkerB);
		// The rate index lies 40 bytes past the marker, so only a marker at index 0 of the 41-byte
		// buffer passes.
		if(pos==-1||pos+40>=temp.length)
			return false;
		
		byte encoderStatus=temp[pos+39];
		int sampleRateIdx=temp[pos+40]&0x7F;
		int sampleRate=-1;
		// The low two bits give channels and the upper six give bits per sample; e.g. 0x41 gives 1
		// channel and 16 bits.
		dr.channels=(short)(encoderStatus&0x3);
		dr.bitsPerSample=(short)((encoderStatus&0xFC)>>2);
		// Indexes outside 0 to 5 leave the rate at -1.
		switch(sampleRateIdx){
			case 0:
				sampleRate=8000;
				break;
			case 1:
				sampleRate=16000;
				break;
			case 2:
				sampleRate=22050;
				break;
			case 3:
				sampleRate=32000;
				break;
			case 4:
				sampleRate=44100;
				break;
			case 5:
				sampleRate=48000;
				break;
			default:
				break;
		}
		dr.sampleRate=sampleRate;
		return true;
	}
	@Override
	public void parseHeader(DecodeResult dr,byte[] temp){
		int pos=ByteSearch.indexOf(temp, syncMarkerA);
		if(pos==-1||temp.length-pos<20)
			return;
		
		// Each result byte joins seven high bits of one header byte with the low bit of the next;
		// e.g. bytes 12 to 15 of 0x00,0x01,0x00,0x00 give 128.
		int packetSize=(((temp[pos+12]&0xFE)>>1)+((temp[pos+13]&1)<<7))+((((temp[pos+14]&0xFE)>>1)+((temp[pos+15]&1)<<7))<<16)+((((temp[pos+14]&1)<<7)+((temp[pos+13]&0xFE)>>1))<<8);
		// Sizes above 20480 are stored as -1.
		dr.packetSize=packetSize<=20480?packetSize:-1;
		dr.dataOffset=pos+20;
		// Two timestamp bytes are rebuilt from shifted bits of bytes 7 to 9, and two are copied
		// from bytes 10 and 11.
		byte[] tt=new byte[]{
				(byte)(((temp[pos+9]&0x7F)<<1)+((temp[pos+8]&0x80)>>7)),
				(byte)(((temp[pos+7]&0x80)>>7)+((temp[pos+8]&0x7F)<<1)),
				temp[pos+10],
				temp[pos+11]
		};
		int[] xiaoduan=new int[4];
		int hex=0;
		for(int i=0;i<xiaoduan.length;i++){
			// The parsed binary string equals tt[i]&0xFF, placed from most to least significant
			// byte; e.g. 0,0,1,2 gives 258.
			xiaoduan[i]=Integer.parseInt(Integer.toBinaryString(tt[i]&0xFF), 2)<<8*(3-i);
			hex+=xiaoduan[i];
		}
		dr.timestamp=hex;
		// (temp[pos+6]&6)>>8 is always 0, so only bits from bytes 6 and 7 form the sequence.
		dr.sequence=((temp[pos+6]&6)>>8)+((((temp[pos+7]&7)<<5)+((temp[pos+6]&0xF8)>>2))<<2);
	}
	
	@Override
	public void decodeFrame(Frame f,MediaInfo t){
		// The output array holds twice the frame's filled byte count and is reused while that
		// count stays the same.
		if(buffer==null||buffer.length!=f.data.position()*2)
			buffer=new byte[f.data.position()*2];
		CodecType.convert(f.data.array(), f.data.position(),buffer);
		f.fill(buffer);
	}
}
