/*
 * Base for format decoders. Subclasses override the header and frame hooks, whose defaults do
 * nothing or return false. pump assembles frame bytes from a buffer plus the stream.
 */
package com.drarano.audio.decoder;

import com.drarano.audio.buffer.DecodeResult;
import com.drarano.audio.buffer.Frame;
import com.drarano.audio.metadata.MediaInfo;

import java.io.IOException;
import java.io.InputStream;

public abstract class AudioDecoder {
	
	public boolean readHeader(InputStream src,DecodeResult dr)throws IOException{
		return false;
	}
	public void parseHeader(DecodeResult dr,byte[] source){}
	
	public void decodeFrame(Frame f,MediaInfo t){}
	
	public void release(){}
	
	/**
	 * Copies up to skipNext bytes from temp, starting at pos, into the frame, then reads whatever
	 * is still owed from in. E.g. srcLen 100, pos 90, skipNext 30 writes 10 buffered bytes and
	 * reads 20 more. The method returns the last read count, or -1 at end of stream, or end when
	 * no read happens, or 0 for a null frame.
	 */
	public final synchronized int pump(Frame fr,byte[] temp,int srcLen,int pos,int skipNext,InputStream in)throws IOException{
		int lastReadSize=0;
		if(null!=fr){
			int end=pos+skipNext<srcLen?pos+skipNext:srcLen;
			lastReadSize=end;
			if(end>pos){
				fr.write(temp,pos,end-pos);
				skipNext-=end-pos;
			} else if(pos-end>0){
				//从流中丢弃pos与end之间相差的字节
				int remain=pos-end+0;
				// This branch is reached when pos lies beyond srcLen. The gap is read from the
				// stream into temp as scratch and dropped, and end of stream stops it early.
				while(remain>0){
					int skipped=(temp.length<remain?in.read(temp):in.read(temp,0,remain));
					if(skipped<0)
						break;
					remain-=skipped;
				}
			}
			while(skipNext>0){
				//从流中读入剩余的数据写入帧
				lastReadSize=(skipNext>temp.length?in.read(temp):in.read(temp,0,skipNext));
				if(lastReadSize<0)
					break;
				fr.write(temp, 0, lastReadSize);
				skipNext-=lastReadSize;
			}
		}
		return lastReadSize;
	}
}
