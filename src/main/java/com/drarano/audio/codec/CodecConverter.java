package com.drarano.audio.codec;

public final class CodecConverter  {
	private static SampleCodec primaryCodec=new PrimaryCodec();
	private static SampleCodec fallbackCodec=new FallbackCodec();
	private SampleCodec activeCodec;
	public CodecConverter(int type){
		activeCodec=null;
		activeCodec=(type==CodecType.PRIMARY?primaryCodec:fallbackCodec);
	}
	public final int convert(byte[] src, int srcLen, byte[] dst){
		int lastBytes=-1;
		if(srcLen>0){
			lastBytes=0;
			for(int k=0,h=0;k<srcLen;k+=2,h++){
				lastBytes++;
				int value=(src[k]&0xff)|(src[k+1]<<8);
				dst[h]=(byte)activeCodec.convertSample((short)value);
			}
		}
		return lastBytes;
	}
}
