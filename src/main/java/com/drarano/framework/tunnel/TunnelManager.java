/*
 * Keeps one TunnelWorker per session id and records where each connected tunnel can be reached.
 * connectTunnel builds each worker on a background thread and pairs it with a TunnelCallback. On
 * success, that callback writes the reached address back into the caller's ServerConfig and stores
 * a RelayInfo for the session. On failure or stop it removes the worker. Every event except
 * STATE_STARTED is then passed to the registered TunnelListeners as a TunnelResult. The maps are
 * synchronized and the listener list is copy-on-write because the connect thread and worker
 * callbacks share them with callers.
 */
package com.drarano.framework.tunnel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drarano.framework.log.Logger;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.TunnelWorker.LocalTunnelThread;
import com.drarano.solsalix.TunnelWorker.RemoteTunnelThread;
import com.drarano.solsalix.TunnelWorker.TunnelConnType;
import com.drarano.solsalix.TunnelWorker.TunnelErrorCode;
import com.drarano.solsalix.TunnelWorker.TunnelEvent;
import com.drarano.solsalix.TunnelWorker.TunnelState;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.net.ConsoleLog;
import com.drarano.solsalix.net.TunnelParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the device tunnel workers.
 */
public final class TunnelManager {
	
	String tag = "TunnelMgr";
	
	boolean active = false;

	public List<TunnelListener> listeners;

	static boolean initialized = false;
	protected Context context;

	/**
	 * Service type 0 means none chosen: the callback then picks HTTP or HTTPS from the device's
	 * protocol flags.
	 */
	private int defaultIndex = 0;

	/**
	 * Filled once a connect thread finishes setup; emptied per session by removeTunnel.
	 */
	Map<Integer, TunnelWorker> tunnels;
	/**
	 * Filled on STATE_SUCCEEDED with the address and port the session is reached at.
	 */
	Map<Integer, RelayInfo> relays;
	/**
	 * Lets removeTunnel find and detach the callback installed on a worker.
	 */
	Map<TunnelWorker, TunnelCallback> callbacks;
	
	/**
	 * device is the ServerConfig the caller passed to connectTunnel, not the worker's copy, so
	 * success writes the found address into the caller's object.
	 */
	final class TunnelCallback implements TunnelWorker.TunnelListener {
		TunnelWorker tunnel;
		ServerConfig device;
		boolean secure;
		/**
		 * While true, the second port is taken from service type 1 rather than the current type.
		 */
		boolean infoReceived;
		int serviceType;

		public TunnelCallback(ServerConfig device, TunnelWorker tunnel, int serviceType) 
		{
			this.tunnel = tunnel;
			this.device = device;
			this.serviceType = serviceType;
			this.infoReceived = false;
		}

		@Override
		public void onDeviceChanged(ServerConfig dev) 
		{
			// Resolves the type only while it is still the default. Protocol 3 gives 3 & 2 = 2, so
			// HTTPS and type 2; protocol 1 gives 0, so HTTP and type 1. Once the type is set, a
			// later call just clears infoReceived.
			if(defaultIndex == this.serviceType) {
				int protocol = dev.protocol;
				this.infoReceived = true;
				// bit 2 of the protocol flags marks HTTPS support
				if((protocol & 2) != 0) {
					Logger.info(tag, "onDeviceInfo", "TUNNEL_SERVC_TYPE_HTTPS");
					this.serviceType = 2;
					this.secure = true;
				}
				else {
					Logger.info(tag, "onDeviceInfo", "TUNNEL_SERVC_TYPE_HTTP");
					this.serviceType = 1;
					this.secure = false;
				}
			}
			else {
				this.infoReceived = false;
			}
		}
		
		/**
		 * The iterator removes each matching entry first, so removeTunnel's own relays.remove
		 * finds nothing and the map is not changed under the loop. Any exception is swallowed.
		 */
		private void closeStaleRelays(String ip, int port) {
			try {
				if(relays == null) return;
				Iterator<Map.Entry<Integer, RelayInfo>> it = relays.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry<Integer, RelayInfo> pe = it.next();
					RelayInfo ri = pe.getValue();
					if(ri.ip.contentEquals(ip) && ri.port == port) {
						Integer sessionId = pe.getKey();
						it.remove();
						removeTunnel(sessionId);
					}
				}
			}
			catch(Exception e) {}
		}

		@Override
		public void onTunnelResult(ServerConfig dev, int event, TunnelConnType type, TunnelErrorCode code) 
		{
			int port = 80, port2 = 0;
			String ip = "";
			// Event 0 produces no result and reaches no listener.
			if(event == 0) return; /// no event given.
			TunnelResult result = new TunnelResult();
			result.errorCode = code;
			result.message = code.name();
			result.state = event;
			result.connType = type;
			// Local stores the port in the device's port field. Remote and relay store it in the
			// device's timeout field. A null type records nothing but still notifies listeners.
			switch(event) {
			case TunnelEvent.STATE_STARTED:
				Logger.info(tag, "onTunnelState", "TUNNEL_CONN_STATE_NOT_READY");
				break;
			case TunnelEvent.STATE_SUCCEEDED:				
				if(type != null) {
					switch(type) {
					case TUNNEL_CONN_TYPE_LOCAL:
						ip = dev.getServerName();
						port = tunnel.getTunnelPort(serviceType);
						if(infoReceived) port2 = tunnel.getTunnelPort(1);
						else port2 = tunnel.getTunnelPort(serviceType);
						Logger.info(tag, "onTunnelState", "TUNNEL_CONN_TYPE_LOCAL ip="+ip+"port="+port);
						device.setServerName(ip);
						device.port = port;
						break;
					case TUNNEL_CONN_TYPE_REMOTE:
						ip = dev.getUrl();
						port = tunnel.getTunnelPort(serviceType);
						if(infoReceived) port2 = tunnel.getTunnelPort(1);
						else port2 = tunnel.getTunnelPort(serviceType);
						Logger.info(tag, "onTunnelState", "TUNNEL_CONN_TYPE_REMOTE ip="+ip+"port="+port);
						device.setUrl(ip);
						device.timeout = port;
						break;
					case TUNNEL_CONN_TYPE_RELAY:						
						ip = "127.0.0.1";
						port = tunnel.getTunnelPort(serviceType);
						if(infoReceived) port2 = tunnel.getTunnelPort(1);
						else port2 = tunnel.getTunnelPort(serviceType);
						Logger.info(tag, "onTunnelState", "TUNNEL_CONN_TYPE_RELAY ip=127.0.0.1 port="+port);						
						device.setUrl("127.0.0.1");
						device.timeout = port;
						break;
					default:
						break;
					}
					// result carries the worker's device, while device below is the caller's
					// object.
					result.device = dev;
					device.protocol = dev.protocol;
					// multiPort is only logged. RelayInfo.getPort asks the worker for the multi
					// port when called, so the port stored below is the single-tunnel one.
					if(tunnel.isMultiTunnel()) {
						int multiPort = tunnel.getMultiTunnelPort(serviceType, 0);
						if(infoReceived) port2 = tunnel.getMultiTunnelPort(1, 1);
						else port2 = tunnel.getMultiTunnelPort(serviceType, 1);
						Logger.info(tag, "onTunnelState", "TUNNEL_CONN_TYPE_RELAY_MULTI ip=" + ip + " port=" + multiPort + ",port2=" + port2);
						result.relayMulti = true;
					}
					else {
						result.relayMulti = false;
					}					
					// close the relays already bound to the same address
					closeStaleRelays(ip, port);					
					// replace the relay
					int sessionId = device.sessionId;
					RelayInfo info = new RelayInfo();
					info.ip = ip;
					info.port = port;
					info.tunnel = tunnel;
					info.serviceFlags = dev.protocol;
					// Replaces any earlier entry for this session.
					relays.put(sessionId, info);
				}
				break;			
			case TunnelEvent.STATE_FAILED:
				Logger.error(tag, "onTunnelState", "TUNNEL_CONN_STATE_ERROR code="+ code.name());
				Logger.error(tag, "onTunnelState", "Device.name="+ dev.displayName+" model="+ dev.getHost()+ " mydlinkid="+ dev.sessionId);
				// The worker's listener is detached here, yet listeners are still told of this
				// failure below.
				removeTunnel( device.sessionId );
				break;
			case TunnelEvent.STATE_STOPPED:
				Logger.info(tag, "onTunnelState", "TUNNEL_CONN_STATE_CLOSED");
				removeTunnel( device.sessionId );
				break;
			default:
				break;
			}
			// STATE_STARTED is only logged. SUCCEEDED, FAILED, STOPPED and any other non-zero
			// event reach every listener. Copy-on-write iteration tolerates listeners added or
			// removed meanwhile.
			if(event != TunnelEvent.STATE_STARTED) {
				for(TunnelListener listener : listeners) {
					listener.onTunnelEvent(dev.sessionId, result);
				}
			}
		}

	}

	/**
	 * TunnelResult
	 */
	public static final class TunnelResult implements Parcelable {
		public ServerConfig device;
		public int state;
		public TunnelConnType connType;
		String message = "";
		public TunnelErrorCode errorCode;
		boolean relayMulti;

		protected TunnelResult()
		{}

		protected TunnelResult(Parcel p)
		{
			message = p.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Only message is written, so a TunnelResult rebuilt by createFromParcel keeps its
			// other fields at their defaults.
			dest.writeString(message);
		}

		public static final Parcelable.Creator<TunnelResult> CREATOR = new Parcelable.Creator() {
			@Override
			public TunnelResult createFromParcel(Parcel source)
			{
				return new TunnelResult(source);
			}

			@Override
			public TunnelResult[] newArray(int size)
			{
				return new TunnelResult[size];
			}
		};
	}

	public final class RelayInfo {
		public String ip = "";
		int port = 0;
		public int serviceFlags = 0;
		TunnelWorker tunnel;

		public final TunnelState getState() {
			// UNKNOW when no worker is attached.
			return tunnel != null ? tunnel.getState() : TunnelState.UNKNOW;
		}

		/*
		 * type is the tunnel service type (1 = HTTP, 2 = HTTPS)
		 */
		public final int getPort(int type) {
			// type is 1 for HTTP or 2 for HTTPS. A multi-tunnel worker gives index 0 here and
			// index 1 in getSecondPort, while a single tunnel gives the same port to both; with no
			// worker both return 0.
			if(tunnel != null) {
				if(!tunnel.isMultiTunnel()) {
					return tunnel.getTunnelPort(type);
				}
				else {
					return tunnel.getMultiTunnelPort(type, 0);
				}
			}
			return 0;
		}

		public final int getSecondPort(int type) {
			if(tunnel != null) {
				if(!tunnel.isMultiTunnel()) {
					return tunnel.getTunnelPort(type);
				}
				else {
					return tunnel.getMultiTunnelPort(type, 1);
				}
			}
			return 0;
		}
	}

	public TunnelManager(Context context) {
		this.context = context;
		// Synchronized because connect threads and worker callbacks touch these maps concurrently
		// with callers.
		tunnels = Collections.synchronizedMap(new HashMap<Integer, TunnelWorker>());
		relays = Collections.synchronizedMap(new HashMap<Integer, RelayInfo>());
		callbacks = Collections.synchronizedMap(new HashMap<TunnelWorker, TunnelCallback>());
		listeners = new CopyOnWriteArrayList<TunnelListener>();
	}

	public final void connectTunnel(ServerConfig dev) {
		// Multi-tunnel on, with the default type so the callback picks HTTP or HTTPS.
		connectTunnel(dev, true, defaultIndex);
	}
	
	/**
	 * Work runs on a new thread, so this returns before the tunnel starts; a null dev does
	 * nothing. The thread holds the tunnels map from the check until the worker is stored, so a
	 * second connect for the session, or a removal from the worker's own callbacks, waits for it.
	 */
	public final void connectTunnel(ServerConfig dev, boolean multiTunnel, int serviceType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (dev != null) synchronized (tunnels) {
					TunnelWorker tunnel = tunnels.get(dev.sessionId);
					if (tunnel == null) {
						// The worker gets this copy while its callback keeps the caller's dev.
						ServerConfig device = new ServerConfig();
						device.deviceId = dev.deviceId;
						device.sessionId = dev.sessionId;
						device.displayName = dev.displayName;
						device.region = dev.region;
						device.setServerName( dev.getServerName() );
						device.setUrl(dev.getUrl());
						device.setPassword(dev.getPassword());
						device.setHost(dev.getHost());
						device.setToken(dev.getToken());

						
						tunnel = new TunnelWorker();
						tunnel.multiTunnel = multiTunnel;
						TunnelCallback tc = new TunnelCallback(dev, tunnel, serviceType);
						callbacks.put(tunnel, tc);

						if( serviceType != defaultIndex ) {
							// Type 0 leaves device.serviceType as it is.
							device.serviceType = serviceType;
						}
						tunnel.device = device;
						tunnel.setListener(tc);
						
						tunnel.setState(TunnelState.INIT);
						
						// Snapshot of the worker's generation. If it differs after notifyDevice,
						// no threads start, though the worker is still stored below.
						int index = tunnel.tunnelGeneration;
						ConsoleLog.print("TunnelWorker", "TunnelWorker version: 1.6.0");
						ConsoleLog.print("TunnelWorker", "createTunnel: " + tunnel.device.sessionId + " tunnelIndex: " + index);
						TunnelParams.prepare(tunnel.device);
						tunnel.notifyDevice(tunnel.device);

						if (index != tunnel.tunnelGeneration) {
							ConsoleLog.print("TunnelWorker", "user canneled. tunnelIndex: " + index + " newIndex: " + tunnel.tunnelGeneration);
						}
						else {
							tunnel.setState(TunnelState.UNKNOW);
							// The callback only logs this STARTED result; listeners are not told.
							tunnel.notifyTunnelResult(tunnel.device, TunnelEvent.STATE_STARTED, TunnelConnType.TUNNEL_CONN_TYPE_UNKNOW, TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR);
							tunnel.localThread = tunnel.new LocalTunnelThread(tunnel.device, index);
							((LocalTunnelThread) tunnel.localThread).retryOnFail = false;
							tunnel.remoteThread = tunnel.new RemoteTunnelThread(tunnel.device, index);
							((RemoteTunnelThread) tunnel.remoteThread).retryOnFail = false;
							tunnel.tunnelThread = tunnel.new RelayTunnelThread(tunnel.device, index);
							tunnel.localThread.start();
							// Service type 4 starts only the local and relay threads.
							if( device.serviceType != 4) tunnel.remoteThread.start();
							tunnel.tunnelThread.start();
						}
						tunnels.put(dev.sessionId, tunnel);
					}
				}
			}
		}).start();
	}

	/**
	 * createTunnel, startTunnel and openTunnel(dev) all connect with the same defaults as
	 * connectTunnel(dev).
	 */
	public final void createTunnel(ServerConfig dev) {
		connectTunnel(dev);
	}

	public final void startTunnel(ServerConfig dev) {
		connectTunnel(dev);
	}

	public final void openTunnel(ServerConfig dev) {
		connectTunnel(dev);
	}

	public final void openTunnel(ServerConfig dev, boolean multiTunnel, int serviceType) {
		connectTunnel(dev, multiTunnel, serviceType);
	}

	public final TunnelWorker getTunnel(Integer sessionId) {
		// Null until the asynchronous connect has stored the worker.
		return tunnels.get(sessionId);
	}
	
	public final RelayInfo getRelay(Integer sessionId) {
		return relays.get(sessionId);
	}

	public final boolean removeTunnel(Integer sessionId) {
		TunnelWorker t;
		boolean ret = false;
		// Returns true only when a worker was stored. The relay entry is dropped either way, and
		// the listener is detached before stopTunnel so the worker no longer reaches this
		// callback.
		if(tunnels!=null && (t = tunnels.remove( sessionId )) != null){
			TunnelCallback cb = callbacks.get(t);
			if(cb!=null){
				t.clearListener();
				callbacks.remove(t);
			}
			t.stopTunnel( true );
			ret =  true;
		}		
		if(relays!=null) relays.remove( sessionId );
		return ret;
	}
	
	public final void addListener(TunnelListener listener) {
		try {
			boolean b = false;
			Iterator<TunnelListener> iter = listeners.iterator();
			while (iter.hasNext()) {
				TunnelListener l = iter.next();
				// Entries are compared with equals; a listener already present is not added again.
				// Exceptions are swallowed.
				if(l.equals(listener)) {
					b = true;
					break;
				}
			}
			if (!b) {
				listeners.add(listener);
			}
		}		
		catch (Exception e) {
		}
	}

	public final void removeListener(TunnelListener listener) {
		try {
			// Removes only the first equal entry; an absent listener changes nothing.
			int index = listeners.indexOf(listener); 
			if( index >= 0 ) {
				listeners.remove(index);
			}		
		}		
		catch (Exception e) {
		}
	}
}
