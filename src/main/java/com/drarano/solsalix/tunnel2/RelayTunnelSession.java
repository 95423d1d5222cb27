package com.drarano.solsalix.tunnel2;

import com.drarano.solsalix.net.DebugLog;
import com.drarano.solsalix.net.Logger;
import com.drarano.solsalix.net.Request;
import com.drarano.solsalix.net.TunnelParams;
import com.drarano.solsalix.net.WebMsg;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.MessageDigest;
import java.util.Iterator;

public final class RelayTunnelSession extends SocketTunnel
{
	private SocketChannel controlChannel = null;
	private byte[] peerCookie = new byte[32];
	boolean closed = false;
	
	public RelayTunnelSession(Request config)
	{
		this.config = config;
	}
	
	/**
	 * Open Relay Connection.
	 * */
	public final int connect()
	{
		int ret = 0; // mean success
		
		// check if to use secured HTTP tunnel
    	if (config.secure)
    	{
    		if (transport != null)
    			transport.close();
    		transport = new HttpTunnel();
    		
    		if (config.cookie != null && config.referer != null)
    			transport.secret = config.cookie + config.referer;
    		HttpTunnel ht = transport;
    		ht.nonce = "0";
    		ht.userId = config.bridgeId;
    		ht.peerId = config.deviceId;
    		ht.host = config.token;
    		DebugLog.log("Get nonce");
    		WebMsg.step = 12;
    		ht.nonce = ht.requestNonce("0");
    		if (ht.nonce == null)
    		{
    			ret = -1;
    		}
    		else
    		{
    			DebugLog.log("Get SessionId");
    			String encoded = HttpTunnel.md5Hex(ht.nonce);
    			WebMsg.step = 13;
    			String session = ht.requestSessionId(encoded);
    			DebugLog.log("session = " + (session != null ? "received" : "null"));
    			if (session == null)
    			{
    				ret = -1;
    			}
    			else
    			{
    				DebugLog.log("Get download stream");
    				WebMsg.step = 17;
    				// session response: "<session id>,<nonce>,<time>"
    				String[] parts = session.split(",");
    				ht.sessionId = parts[0];
    				ht.nonce = parts[1];
    				ht.sessionTime = Long.parseLong(parts[2]);
    				ht.nonce = ht.startDownload(HttpTunnel.md5Hex(ht.nonce));
    				if (ht.nonce == null)
    				{
    					ret = -1;
    				}
    				else
    				{
    					WebMsg.step = 15;
    					if (ht.startUpload(HttpTunnel.md5Hex(ht.nonce), true) == null)
    					{
    						ret = -1;
    					}
    					else
    					{
    						DebugLog.log("check OK response : 0150");
    						WebMsg.step = 16;
    						if (ht.readHandshake())
    						{
    							DebugLog.log("Create Http Tunnel Success!!!");
    							WebMsg.step = 0;
    						}
    						else
    						{
    							DebugLog.log("Create Http Tunnel Failed!!!");
    							ret = -1;
    						}
    					}
    				}
    			}
    		}
    	}
    	else
    	{
			ret = openRelay();
    	}
		 
		return (ret == 0) ? ret : -1;
	}

	private int openRelay()
	{
		int ret = -1;
		Selector selector = null;
		
		try
		{
			byte buffer[] = new byte[32];
	
	        if (controlChannel != null)
	        {	
	        	try{controlChannel.close();}catch (Exception ee){}
	        }
	        if (socket != null){
	            try{socket.close();}catch (Exception ee){}
	        }
	        controlChannel = SocketChannel.open();
	        controlChannel.socket().setSoTimeout(15000);
	        ByteBuffer data = ByteBuffer.allocate(128);
	        data.clear();
	        controlChannel.connect(new InetSocketAddress(config.token, config.range.start));
	        WebMsg.step = 3;
	        data.put(new byte[]{1, 11});
	        data.flip();
	        controlChannel.write(data);
	        
	        data.clear();
	        data.position( 0 );
	        int readCount = controlChannel.read(data);
	        
	        data.flip();
	        data.position( 1 );
	        if(data.get() == 'G' && readCount == 10)
	        {
	        	ByteBuffer data2 = ByteBuffer.allocate(34);
	        	data2.clear();
	
	        	data2.put((byte) 1);
	        	data2.put((byte) 'H');

	        	byte[] q = new byte[4];
	        	for(int i=0 ; i<8 ; i++)	
	        	{
		            data.position(i+2);
		            byte peerCookieTmp = data.get();
		            // transform peerCookie
		            transformByte(peerCookieTmp, q, i+1);
	        		for(int j=0; j<4; j++){
	        			buffer[(i*4)+j] = q[j];
	        		}
	        	}
	        	
	        	data2.put(buffer);
	            data2.flip();
	            controlChannel.write(data2);
	            WebMsg.step = 4;
	            data.clear();
	            data.position(0);
	            
	            readCount = controlChannel.read(data);
	            
	            data.flip();
	            data.position(1);
	            if(data.get() != 'Q' && readCount != 0)
	            {
	            	Logger.logMessage(getClass().getName(), "connect", "Authenticate Success!");
	            	Logger.logMessage(getClass().getName(), "connect", "Send Peer ID");
	            }
	            else
	            {
	            	Logger.logMessage(getClass().getName(), "connect", "Authenticate Fail.");
	            	ret = -20;
	            	throw new Exception("CHAL_OK Fail");
	            }
	            
	            data.clear();
	            data.position(0);
	            WebMsg.step = 5;
	            data.put((byte)1);
	            data.put((byte)')');
	            char[] pwd = config.deviceId.toCharArray();
	            byte[] b = new byte[32];
	            for(int i=0; i<pwd.length; i++){
	            	b[i] = (byte) pwd[i];
	            }
	            data.put(b);
	            data.flip();
	            controlChannel.write(data);
	            WebMsg.step = 6;
	            data.clear();
	            data.position(0);
	            
	            readCount = controlChannel.read(data);
	            
	            data.position(1);
	            if(data.get() != 'Q' && readCount == 10)
	            {		            	
	                for (int i=0 ; i<8 ; i++)	
	                {
			                data.position( i+2 );
	                    byte peerCookieTmp = data.get();	                    	
	                    transformByte(peerCookieTmp, q, i+1);
	                	for(int j=0; j<4; j++)
	                    {
	                        peerCookie[i*4+j] = q[j];
	                    }                   
                    }
	            }
	            else
	            {
	            	Logger.logMessage(getClass().getName(), "connect", "Peer ID Not Found.");
	            	throw new Exception("Peer ID Not Found");
	            }
	            
	            Logger.logMessage(getClass().getName(), "connect", "Connect to data port");
	            socket = SocketChannel.open();
	            socket.socket().setSoTimeout(3000);
	            socket.connect(new InetSocketAddress(config.token, config.range.end));
	            WebMsg.step = 7;
	            data = ByteBuffer.allocate(64); 
	            data.clear();         
	            data.put((byte)1);  
	            data.put((byte)'=');
                data.put(peerCookie);        
                data.flip();
                socket.write(data);
                Logger.logMessage(getClass().getName(), "connect", "Send Test String");
                                
                data.clear();
                data.position(0);
                Logger.logMessage(getClass().getName(), "connect", "Ready to Read OK Cookie");
    	        socket.configureBlocking(false);
    	        System.setProperty("java.net.preferIPv6Addresses", "false");
    	        selector = Selector.open();  
    	        socket.register(selector, SelectionKey.OP_READ);

                TunnelPacket tunnelData = new TunnelPacket();
                int n = 3;
                int readRet = 0;
                for(int i=0; i<n && readRet == 0; i++)
                {
	                if (selector.select(3000) > 0)
	                {  
			            for (final Iterator it = selector.selectedKeys().iterator(); it.hasNext();){
			                final SelectionKey key = (SelectionKey) it.next();
			                it.remove();
			                
			                if (key.isReadable()) {
			                	socket.read(tunnelData.buffer);
			                    readRet=1;
			                    break;
			                } 
						}
	                }
                }
                Logger.logMessage(getClass().getName(), "connect", "readRet value = ["+readRet+"]");
                if(readRet == 0)
                {
                	throw new Exception("Read Return Failed");
                }
                
                Logger.logMessage(getClass().getName(), "connect", "TunnelData.OK_COOKIE value = [920468993]");
                Logger.logMessage(getClass().getName(), "connect", "tunnelData.getCookie() value = ["+tunnelData.getField(0)+"]");
	            if(tunnelData.getField(0) == 920468993)
	            {
	            	tunnelData.rewind();
	            	tunnelData.writeHeader(920468994, 0, 0);
	            	socket.write(tunnelData.buffer);
	            	
                	String cookie = config.cookie;
	                String referer = config.referer;
	                if (cookie != null && referer != null)
	                {
	            	 	WebMsg.step = 8;
	            	 	Logger.logMessage(getClass().getName(), "connect", "AUTH_REQUIRED");
	                	MessageDigest digest;
	           	 		digest = MessageDigest.getInstance("MD5");
		            	digest.update((cookie+referer).getBytes());
		            	byte[] digestB = digest.digest();
		            	data = ByteBuffer.allocate(1024); 
		                data.clear();
		                data.put((byte)1);  
		                data.put((byte)'P');
		                data.put(digestB);
		                data.position(1024);
		                data.flip();
		                socket.register(selector, SelectionKey.OP_WRITE);
		                while(data.remaining()!=0)
		                {
		                	if(selector.select() > 0)
		                	{
		                		Iterator<SelectionKey> it = selector.selectedKeys().iterator();
		                		while(it.hasNext())
		                		{
		                			SelectionKey key = it.next();
		                			it.remove();
		                			if(key.isWritable())
		                			{
		                				if(socket.write(data)<=0)
		                				{
		                					Logger.logMessage(getClass().getName(), "connect", "Channel disconnected on writing AUTH_REQUIRED msg");
		                					throw new Exception("Write AUTH_REQUIRED msg Failed");
		                				}
		                			}
		                		}
		                	}
		                }
		                WebMsg.step = 9;
		                data.clear();
		                socket.register(selector, SelectionKey.OP_READ);
		                while(data.remaining()!=0)
		                {
		                	if(selector.select() > 0)
		                	{
		                		Iterator<SelectionKey> it = selector.selectedKeys().iterator();
		                		while(it.hasNext())
		                		{
		                			SelectionKey key = it.next();
		                			it.remove();
		                			if(key.isReadable())
		                			{
		                				if(socket.read(data)<=0)
		                				{
		                					Logger.logMessage(getClass().getName(), "connect", "Channel disconnected on reading AUTH_REQUIRED response");
		                					throw new Exception("Read AUTH_REQUIRED response Failed");
		                				}
		                			}
		                		}
		                	}
		                }
		                data.flip();
		                if(data.remaining()!=1024 || data.get(0)!=1 || data.get(1) != 'P'){	                	
		                	throw new Exception("AUTH_REQUIRED Failed");
	                	}
	                }
	                writeSelector= Selector.open();
	                socket.register(writeSelector, SelectionKey.OP_WRITE); 
	                readSelector= Selector.open();
	                socket.register(readSelector, SelectionKey.OP_READ);  
	                Logger.logMessage(getClass().getName(), "connect", "Finished Relay Connect.");
	                WebMsg.step = 0;
	                ret = 0;
	            }
	            else
	               	throw new Exception("Read OK Cookie Failed");          
	        }
	        else
	        {
	        	ret = -20;
	        	throw new Exception("CHAL_REQ Fail");
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.logError(getClass().getName(), "connect", e);
		}
		finally
		{
    		try 
	    	{
	    		if (ret != 0)
    			{
		    		if (controlChannel != null) controlChannel.close();
		            if (socket != null) socket.close();
		            controlChannel = null;
		            socket = null;
    			}
		        if(selector != null){selector.close();}
	    	}
    		catch(Exception ee) {}
		}

        return ret;
	}
	
	
	public static int checkRelayHealth(String address, int port)
	{
		OutputStream os = null;
		InputStream in = null;
		Socket socket = null;
		
		int ret = -1;
		try
		{
			byte[] i = new byte[2];
			socket = new Socket();
			socket.setSoTimeout(5000);
			socket.connect(new InetSocketAddress(address, port), 5000);
			in = socket.getInputStream();
	        os = socket.getOutputStream();
	        i[0] = 1;
	        i[1] = '[';
	        os.write(i);
	        if (in.read(i) >= 2 && i[1] == 'P')
	        	ret = 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
	        try 
	    	{
	        	if (in != null)
	        		in.close();
	        	if (os != null)
	        		os.close();
	        	if (socket != null)
	        		socket.close();
	        }
			catch (Exception e) 
			{
				Logger.logMessage("Relay", "RelayHealth", "Failed to release resource");
			}
		}
		
		Logger.logMessage("Relay", "RelayHealth", "Relay Healthcheck "+(ret==0?"OK":"Fail"));
		return ret;
	}
	
	
	@Override
	public final int available() 
	{
		int ret = 0;
		try 
    	{
            closed = true;
    		if (writeSelector != null) writeSelector.close();
    		if (readSelector != null) readSelector.close();
    		if (controlChannel != null) controlChannel.close();
            if (socket != null) socket.close();
            if (transport != null) transport.close();
            
            writeSelector = null;
            readSelector = null;
            controlChannel = null;
            socket = null;
            transport = null;
            Logger.logMessage(getClass().getName(), "close", "Relay-Tunnel closed.");
            DebugLog.log("The relay tunnel all the selector is closed !!!!!!");
        }
		catch (Exception e) 
		{
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
	
	private static int transformByte(byte data, byte[] q, int i)
	{
		int status = 0;
		double doub = new Double(data<0?data+256:data);
		switch(i){
			case 1: 
         		q[0] = new Double(((doub%256)+(doub*doub*1234))).byteValue();
        		q[1] = new Double(((doub +(doub*doub*5678))%256)).byteValue();
        		q[2] = new Double(((doub +(doub*doub*7890))%256)).byteValue();
        		q[3] = new Double(((doub +(doub*doub*1357))%256)).byteValue();
        		status = 1; 
         		break;
      		case 2: 
         		q[0] = new Double((((doub*doub)+1234)*3421)%256).byteValue();
        		q[1] = new Double((((doub*doub)+5678)*2413)%256).byteValue();
        		q[2] = new Double((((doub*doub)+7890)*7893)%256).byteValue();
        		q[3] = new Double((((doub*doub)+1357)*7315)%256).byteValue();
        		status = 1; 
    		    break;
            case 3: 
          		q[0] = new Integer((new Double((new Double((doub*doub))).intValue()*65536)).intValue()%255).byteValue();
       	  		q[1] = new Integer((new Double((new Double((doub*doub*doub))).intValue()*5536)).intValue()%255).byteValue();
        	 	q[2] = new Integer((new Double((new Double((doub*doub))).intValue()*6536)).intValue()%255).byteValue();
        	 	q[3] = new Integer((new Double((new Double((doub*(doub*doub)))).intValue()*60536)).intValue()%255).byteValue();
        	 	status = 1; 
         		break;
         	case 4: 
         		q[0] = new Integer((new Double((12345+(doub*doub*doub*7)))).intValue()%234).byteValue();
        		q[1] = new Integer((new Double((56789+(doub*doub*doub*57)))).intValue()%222).byteValue();
        		q[2] = new Integer((new Double((1254+(doub*doub*doub*13)))).intValue()%253).byteValue();
        		q[3] = new Integer((new Double((5566+(doub*doub*doub*27)))).intValue()%256).byteValue();
        		status = 1; 
         		break;
             case 5: 
         		q[0] = new Integer((new Double((3.1415*doub)+12345)).intValue()%256).byteValue();
        		q[1] = new Integer((new Double((3.1415*doub)+65536)).intValue()%256).byteValue();
        		q[2] = new Integer((new Double((3.1415*doub)+77889)).intValue()%255).byteValue();
        		q[3] = new Integer((new Double((doub*3.1415)+98764)).intValue()%251).byteValue();
        		status = 1; 
         		break;
             case 6: 
         		q[0] = new Integer((new Integer((new Double((doub*doub)).intValue())*65536).intValue()%123)).byteValue();
        		q[1] = new Integer((new Integer((new Double((doub*doub)).intValue())*65536).intValue()%89)).byteValue();
        		q[2] = new Integer((new Integer((new Double((doub*doub)).intValue())*65536).intValue()%174)).byteValue();
        		q[3] = new Integer((new Integer((new Double((doub*doub)).intValue())*65536).intValue()%56)).byteValue();
        		status = 1; 
         		break;
             case 7: 
         		q[0] = new Integer((new Double((123+(doub*doub*doub))).intValue()%231)).byteValue();
        		q[1] = new Integer((new Double((457+(doub*doub*doub))).intValue()%220)).byteValue();
        		q[2] = new Integer((new Double((193+(doub*doub*doub))).intValue()%255)).byteValue();
        		q[3] = new Integer((new Double((102+(doub*(doub*doub)))).intValue()%135)).byteValue();
        		status = 1; 
         		break;
             case 8: 
         		q[0] = new Integer((new Double((3.1415*doub)+2567.5).intValue()%134)).byteValue();
        		q[1] = new Integer((new Double((5.1415*doub)+8932.5).intValue()%255)).byteValue();
        		q[2] = new Integer((new Double((7.1415*doub)+7812.5).intValue()%230)).byteValue();
        		q[3] = new Integer((new Double((doub*9.1415)+8764.5).intValue()%255)).byteValue();
        		status = 1; 
         		break; 
      		default: 
         		status = 0; 
     	}
		int ret = 0;
		if (status == 1)
			ret = 0;
		else
			ret = -1;
		return ret;
	}
	
	@Override
	public final void process(final Request config, TunnelPacket packet, int cnt)
	{
		if (config.secure)
		{
			HttpTunnel ht = transport;
			if(config.range!=null && config.range.label!=null)
		      {
		          DebugLog.log(Thread.currentThread() + ": sendKeepAlive");
		          if(ht.threadPool==null)
		          {
		        	  ht.createThreadPool();
		          }
		          
			      DebugLog.log(Thread.currentThread() + ": ===>/common/info.cgi");
		          ht.threadPool.execute(new Runnable() 
		          {
		              @Override
		              public void run() 
		              {
		            	  ht.sendKeepAlive(config);
		              }
		          });
		      }
		      else
		      {
		          DebugLog.log("relay port is null");
		      }
			
		}
		else
		{
			if(packet!=null && -1 == read(packet))
			{
				DebugLog.log("keep alive fail count +1");
		        config.incrementAttempts();
			}
		}
		
        if((cnt%3)==0)
        {
	        new Thread()
	        {
	            @Override
	            public final void run()
	            {
	            	TunnelParams.refresh(RelayTunnelSession.this.config);
	            }
	        }.start();
    	}
	}
}
