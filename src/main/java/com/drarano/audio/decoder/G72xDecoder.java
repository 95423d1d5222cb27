/*
 * Handles packets that start with a four-byte magic followed by a 40-byte header. parseHeader
 * copies that header into a WavHeader and reads the fields from it. It also publishes the header's
 * sample-rate field in a static AudioPlayThread field. decodeFrame acts only for two camera types.
 * It decodes natively when the stored header's rate is zero and through CodecType otherwise. The
 * native decoder is created on first use and freed by release.
 */
package com.drarano.audio.decoder;

import com.drarano.audio.buffer.AudioPlayThread;
import com.drarano.audio.buffer.DecodeResult;
import com.drarano.audio.buffer.Frame;
import com.drarano.audio.buffer.WavHeader;
import com.drarano.audio.codec.CodecType;
import com.drarano.audio.codec.G72x;
import com.drarano.audio.metadata.MediaInfo;
import com.drarano.framework.profile.CameraType;
import com.drarano.solsalix.net.ByteSearch;

public final class G72xDecoder extends AudioDecoder {
	private static final byte[] magic={0x00,0x00,0x01,(byte)0xF6};
	private WavHeader buffer;
	private short[] samples;
	private byte[] pcmBytes;
	private G72x codec;
	public G72xDecoder(){
		buffer=new WavHeader();
		samples=new short[1024];
		pcmBytes=null;
		codec=null;
	}
	
	@Override
	public void release(){
		if(null!=codec&&codec.handle!=0){
			codec.release();
		}
	}
	@Override
	public void parseHeader(DecodeResult dr,byte[] temp){
		// After the reset, a missing magic returns without setting dataOffset.
		dr.reset();
		int pos=ByteSearch.indexOf(temp, magic);
		if(pos==-1)
			return;
		int offset=-1;
		if(temp.length-pos>=40){
			// The getters and absolute reads below see this packet because the header is copied
			// into the WavHeader's backing array.
			System.arraycopy(temp,pos,buffer.buffer.array(),0,40);
			AudioPlayThread.lastSeq=buffer.getSampleRate();
			offset=pos+40;
			dr.packetSize=buffer.buffer.getInt(8);
			dr.timestamp=buffer.buffer.getInt(16);
			dr.sequence=buffer.buffer.getInt(20);
			dr.channels=buffer.buffer.getShort(30);
			dr.sampleRate=buffer.buffer.getShort(32);
			dr.bitsPerSample=buffer.buffer.getShort(34);
		}
		// The offset stays -1 when fewer than 40 bytes follow the magic.
		dr.dataOffset=offset;
	}
	
	@Override
	public void decodeFrame(Frame f, MediaInfo t){
		if(!(t.cameraType==CameraType.APPRO||t.cameraType==CameraType.NIPCA))
			return;
		// The last parsed header's rate field picks the path, and zero selects native decoding.
		if(buffer.getSampleRate()==0){
			if(codec==null){
				codec=new G72x();
				codec.initDecoder();
			}
			// The native call gets the frame's whole backing array, not just its filled part.
			codec.decode(samples, f.data.array());
			// 16-bit samples to little-endian bytes
			short[] pcm=samples;
			byte[] out=null;
			// samples is never reassigned, so each call allocates a new 2048-byte array.
			if(pcm!=null){
				int length=pcm.length;
				out=new byte[length*2];
				for(int i=0;i<length;i++){
					// The low byte comes first; e.g. 0x1234 becomes 0x34,0x12.
					out[i*2]=(byte)(pcm[i]&0xff);
					out[i*2+1]=(byte)(pcm[i]>>8&0xff);
				}
			}
			f.fill(out);
		}else{
			if(pcmBytes==null||pcmBytes.length!=f.data.position()*2){
				pcmBytes=new byte[f.data.position()*2];
			}
			CodecType.convert(f.data.array(), f.data.position(),pcmBytes);
			f.fill(pcmBytes);
		}
	}
}
