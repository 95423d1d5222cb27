/*
 * Base for talk-audio uploaders around one HttpEngine connection held for subclasses, which
 * receive frames through handleFrame. send writes over the connection and does nothing while it is
 * null. close nulls it, so a repeat close is a no-op.
 */
package com.drarano.audio.buffer;

import com.drarano.audio.metadata.MediaInfo;
import com.drarano.solsalix.net.HttpEngine;

import java.nio.ByteBuffer;

/**
 * 对讲音频上行代理模式
 * 
 */
public abstract class Upstream {
	protected HttpEngine connection; //当前激活的连接
	public abstract void handleFrame( Frame frame ) throws Exception;
	
	public String host;
	public int    port;
	protected String logTag;
	
    public void configure( MediaInfo mediaInfo ) throws Exception
    {
        logTag = this.host+":"+this.port;
    }
	    
	/**
	 * @param bytes 数据体
	 * @throws Exception 
	 */
	public final void send( ByteBuffer bytes ) throws Exception
	{
		if( connection != null )
		{
			// Handshake connections take a copied byte array; otherwise the buffer's remaining
			// bytes go straight to the socket channel, which advances its position.
			if( connection.handshakeFirst )
			{
				byte[] combinedContents = new byte[ bytes.remaining() ];
				bytes.get(combinedContents);
				connection.writeBytes(combinedContents);
			}
			else
			{
				connection.socket.getChannel().write(bytes);
			}
		}
	}

	/**
	 * 关闭连接
	 */
	public final void close()
	{
		if( connection != null ) 
		{
			System.out.println( "[upload] upstream close" );
			connection.close();
			connection = null;
		}
	}


    /**
     * @return 返回连接对象
     */
	public final HttpEngine getConnection() {
		return connection;
	}
}
