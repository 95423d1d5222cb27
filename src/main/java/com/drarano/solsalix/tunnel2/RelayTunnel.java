package com.drarano.solsalix.tunnel2;

import com.drarano.solsalix.net.Config;
import com.drarano.solsalix.net.DebugLog;
import com.drarano.solsalix.net.Logger;
import com.drarano.solsalix.net.Request;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Owns one relay connection, a shared send queue, a pool of reusable 1024-byte packets and one
 * receive queue per channel id 1..30. Bit n of pendingMask marks channel n as accepting incoming
 * packets.
 */
public final class RelayTunnel extends Thread {
	public int stage;
	public int mode;
	int[] resultHolder;
	int pendingMask = 0;
	int readyMask = 0;
	boolean closed = false;
	public boolean running = false;
	public long sentCount = 0;
	public long recvCount = 0;
	public long sentBytes = 0;
	public long recvBytes = 0;
	int pendingRounds = 0;
	long lastActivity = 0;
	public TunnelPipe channel;
	public RecvThread recvThread = null;
	public SendThread sendThread = null;
	public long startTime = 0;
	public int status = 0;
	public Request config = null;
	ArrayList<TunnelPacket> sendQueue;
	ArrayList<TunnelPacket> freeQueue;
	HashMap<Integer, ArrayList<TunnelPacket>> recvQueues;
	private RelayTunnelSession connector;

	public RelayTunnel(Request relayTunnelParam) {
		this.config = relayTunnelParam;
		this.sendQueue = new ArrayList();
		this.freeQueue = new ArrayList();
		this.recvQueues = new HashMap(30);
		// Keys run 1..30 because a channel id is always derived as cid % 30 + 1, so bit 30 is the
		// highest mask bit used and still fits in an int.
		for (int i = 0; i < 30; i++) {
			this.recvQueues
					.put(Integer.valueOf(i + 1), new ArrayList());
		}
		this.connector = new RelayTunnelSession(this.config);
	}

	/**
	 * Returns 0 and leaves stage 1 (channel set) on success; otherwise returns 99 with stage 2 and
	 * channel null.
	 */
	public final int connect() {
		this.resultHolder = new int[1];
		this.status = 1;
		this.stage = 0;
		if (this.config.timeout != -10)
			this.resultHolder[0] = -1;
		int errorCode = 99;
		try {
			this.connector.closed = false;
			int code = this.connector.connect();
			if (code == 0) {
				Logger.logMessage(getClass().getName(), "runRelay",
						"Change type to Relay");
				Logger.logMessage(getClass().getName(), "runRelay",
						"Create Tunnel Success, using RELAY-TUNNEL");
				errorCode = 0;
			} else {
				Logger.logMessage(getClass().getName(), "runRelay",
						"Create Relay Tunnel Fail.[" + code + "]");
				this.connector.available();
				this.connector = null;

				Config.port = 2;
				errorCode = 99;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			errorCode = 99;
		}
		this.stage = 1;

		if (errorCode == 0) {
			this.mode = 1;
			this.channel = this.connector;
		} else {
			Config.port = 1;
			this.channel = null;
			this.stage = 2;
		}
		return this.stage == 1 ? 0 : 99;
	}

	public final void clearQueue(int channelId) {
		ArrayList<TunnelPacket> queue = this.recvQueues
				.get(Integer.valueOf(channelId));
		// Clear the mask bits first, so RecvThread drops new packets for this channel instead of
		// queuing them while the queue is drained.
		int shift = 1 << channelId;
		synchronized (this) {
			this.pendingMask &= (shift ^ 0xFFFFFFFF);
			this.readyMask &= (shift ^ 0xFFFFFFFF);
		}
		if ((queue != null) && (queue.size() > 0)) {
			synchronized (queue) {
				while (queue.size() > 0) {
					TunnelPacket pkt = queue.remove(0);
					releasePacket(pkt);
				}
			}
		}

		if (this.sendQueue != null)
			try {
				if (this.sendQueue.size() > 0)
					synchronized (this.sendQueue) {
						// Walk backwards so removing index i does not shift entries not yet
						// visited. Only data-cookie packets for the channel are dropped; control
						// packets still go out.
						for (int i = this.sendQueue.size() - 1; i >= 0; i--) {
							TunnelPacket pkt = this.sendQueue
									.get(i);

							if (pkt.getField(4) % 30 + 1 == channelId) {
								if (pkt.getField(0) == 922278165) {
									this.sendQueue.remove(i);
								}
							}
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Returns null only after close() has nulled the pool. Otherwise it reuses a pooled packet or
	 * allocates one, and always rewinds it to position 0, limit 1024.
	 */
	public final synchronized TunnelPacket obtainPacket() {
		if (this.freeQueue == null) {
			return null;
		}
		TunnelPacket p = null;
		try {
			synchronized (this.freeQueue) {
				if (this.freeQueue.size() > 0) {
					p = this.freeQueue.remove(0);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (p == null) {
			p = new TunnelPacket();
		}
		p.rewind();
		return p;
	}

	public final void releasePacket(TunnelPacket packet) {
		if (this.freeQueue == null)
			return;
		try {
			synchronized (this.freeQueue) {
				// The pool holds at most 256 packets; any more are left to the garbage collector.
				if (this.freeQueue.size() < 256)
					this.freeQueue.add(packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits at most 10 ms. RecvThread's notifyAll on the queue ends the wait early.
	 */
	public final boolean waitForData(int channelId) {
		ArrayList<TunnelPacket> recvQueue = this.recvQueues
				.get(Integer.valueOf(channelId));
		if ((recvQueue != null) && (recvQueue.size() == 0)) {
			try {
				synchronized (recvQueue) {
					if (recvQueue.size() == 0)
						recvQueue.wait(10L);
				}
			} catch (InterruptedException e) {
			}
		}
		return recvQueue.size() > 0;
	}

	/**
	 * The limits are 64 queued packets per cid and 1024 in total. When the total is full it waits
	 * up to 10 ms once, then rechecks.
	 */
	public final boolean canEnqueue(int cid) {
		try {
			synchronized (this.sendQueue) {
				int len = 0;

				for (TunnelPacket packet : this.sendQueue) {
					len = packet.getField(4) == cid ? len + 1 : len;
				}
				if (len >= 64) {
					return false;
				}
				if (this.sendQueue.size() >= 1024) {
					this.sendQueue.wait(10L);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return this.sendQueue.size() < 1024;
	}

	public final int enqueue(TunnelPacket pkt) {
		// Marks the reply channel so RecvThread keeps incoming packets for it. For example, cid 4
		// gives 4 % 30 + 1 = 5, which sets bit 1 << 5 = 32.
		synchronized (this) {
			this.pendingMask |= 1 << pkt
					.getField(4) % 30 + 1;
		}
		try {
			synchronized (this.sendQueue) {
				this.sendQueue.add(pkt);
				// Wakes SendThread if it is waiting on an empty queue.
				this.sendQueue.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Non-blocking; returns null when the channel has nothing queued or is unknown.
	 */
	public final TunnelPacket pollPacket(int channelId) {
		TunnelPacket result = null;
		ArrayList<TunnelPacket> pendingQueue = this.recvQueues
				.get(Integer.valueOf(channelId));
		if ((pendingQueue != null) && (pendingQueue.size() > 0)) {
			synchronized (pendingQueue) {
				result = pendingQueue.remove(0);
			}
		}
		return result;
	}

	public final int close() {
		// RecvThread's 3 s grace period after stage 4 is measured from this timestamp.
		this.lastActivity = System.currentTimeMillis();
		if (this.recvThread != null) {
			this.recvThread.running = false;
		}
		if (this.sendThread != null) {
			this.sendThread.running = false;
		}

		if (this.connector != null)
			this.connector.available();
		if (this.sendQueue != null)
			this.sendQueue.clear();
		if (this.freeQueue != null)
			this.freeQueue.clear();
		// With the queues null, obtainPacket returns null and releasePacket does nothing.
		// SendThread keeps the queue reference it captured at start.
		this.connector = null;
		this.sendQueue = null;
		this.freeQueue = null;

		return 0;
	}

	public final void requestClose() {
		this.stage = 4;
		TunnelPacket byePacket = obtainPacket();
		if (byePacket != null) {
			// Header-only packet; the receiving side of this class maps this cookie to -200.
			byePacket.writeHeader(920468991, 0, 0);
			enqueue(byePacket);
		}
	}

	/**
	 * Only allowed at stage 1; otherwise returns -1 and sends nothing. The caller is blocked for 3
	 * s after the packet is queued.
	 */
	public final int notifyPause() {
		int result = 0;
		if (this.stage != 1) {
			result = -1;
		} else {
			TunnelPacket pausePkt = obtainPacket();
			pausePkt.writeHeader(920468995, 0, 0);
			enqueue(pausePkt);
			try {
				Thread.sleep(3000L);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public final int checkClosed() {
		return this.closed ? -1 : 0;
	}

	public final class RecvThread extends Thread {
		TunnelPipe channel = null;
		boolean running = true;

		public RecvThread(TunnelPipe relayTunnelSession) {
			super("RecvThread");
			this.channel = relayTunnelSession;
		}

		@Override
		public final void run() {
			try {
				int recvRetryCount = 0;
				TunnelPacket pkt = null;
				while (this.running) {
					if ((RelayTunnel.this.stage == 4)
							&& (System.currentTimeMillis()
									- RelayTunnel.this.lastActivity > 3000L)) {
						this.running = false;
						break;
					}

					// A packet that produced no data is kept and reused on the next pass instead
					// of being taken from the pool again.
					if (pkt == null) {
						pkt = RelayTunnel.this.obtainPacket();
					}
					// obtainPacket returns null only after close(), which also clears running, so
					// the loop then ends.
					if (pkt == null) {
						continue;
					}
					pkt.rewind();
					int szRecv = receive(this.channel, pkt);

					// A keep-alive returns 0, which matches no branch below, so the retry count is
					// left unchanged.
					if (szRecv > 0) {
						RelayTunnel.this.recvCount += 1L;
						RelayTunnel.this.recvBytes += pkt.getField(12);

						// hand the packet to its channel's queue, or drop it
						int channelId = pkt.getField(4) % 30 + 1;
						if ((RelayTunnel.this.pendingMask & 1 << channelId) != 0) {
							ArrayList<TunnelPacket> queue = RelayTunnel.this.recvQueues
									.get(Integer.valueOf(channelId));
							if (queue != null) {
								synchronized (queue) {
									queue.add(pkt);
									queue.notifyAll();
								}
							} else {
								pkt.printCid();
							}
						} else {
							if (pkt.getField(0) == 922278165) {
								pkt.printCid();
								Logger.logMessage(RelayTunnel.this.getClass().getName(),
										"addRecvDataMap",
										"======= Unexpected Data Chunk from Tunnel: "
												+ channelId + ", dropped (size: "
												+ pkt.getField(12) + ")");
							}
							RelayTunnel.this.releasePacket(pkt);
						}
						recvRetryCount = 0;
						pkt = null;
					} else if (szRecv == -200) {
						this.running = false;
						RelayTunnel.this.stage = 4;
						TunnelPacket respPkt = RelayTunnel.this.obtainPacket();
						// Answers with the cookie that the peer's receive maps to -201, then
						// stops.
						respPkt.writeHeader(920468992, 0, 0);
						RelayTunnel.this.enqueue(respPkt);
						DebugLog.log("Tunnel_SIG_BYE Tunnel_SIG_BYE  -200");
					} else if (szRecv == -201) {
						this.running = false;
					} else if (szRecv == -302) {
						this.running = false;
					} else if (szRecv == -301) {
						// Answers with the cookie that maps to -302 on receipt, and sleeps 3 s
						// before stopping.
						TunnelPacket respPkt = RelayTunnel.this.obtainPacket();
						respPkt.writeHeader(920468996, 0, 0);
						RelayTunnel.this.enqueue(respPkt);
						try {
							Thread.sleep(3000L);
						} catch (Exception e) {
						}
						this.running = false;
					} else if (szRecv == -400) {
						this.running = false;
					} else if (szRecv < 0) {
						// Three consecutive failures stop the thread; every delivered packet
						// resets the count.
						recvRetryCount++;
						if (recvRetryCount >= 3) {
							this.running = false;
						}
						Logger.logMessage(getClass().getName(), "RecvDataThread",
								"recvRetryCount = " + recvRetryCount);
					}
				}
			} catch (Exception ex) {
				Logger.logError(getClass().getName(), "RecvDataThread", ex);
			}
			// Stops SendThread. Setting closed next releases SendThread's wait loop so it can call
			// available() on the channel.
			RelayTunnel.this.sendThread.running = false;

			DebugLog.log("------------The tunnel is all closed----------");
			RelayTunnel.this.closed = true;
			Logger.logMessage(getClass().getName(), "RecvDataThread",
					"Tunnel Closed!!");
		}

		/**
		 * Reads one fixed 1024-byte frame. Returns the byte count for data, 0 for a keep-alive, a
		 * negative code for a control cookie, and -400 when the channel yields nothing.
		 */
		private int receive(TunnelPipe relayTunnelSession, TunnelPacket pkt) {
			int sz = 0;
			boolean isOK = false;
			boolean misaligned = false;
			try {
				pkt.rewind();
				int received = 0;
				int readResult = 0;
				do {
					int chunk = relayTunnelSession.write(pkt);
					if (chunk <= 0) {
						DebugLog.log("receiveTunnelData sz = " + chunk);
						readResult = -400;
						break;
					}
					received += chunk;
				} while (received < 1024);

				// The buffer limit is 1024, so received never exceeds it; anything less means the
				// read loop broke early.
				if (received == 1024) {
					int cookie = pkt.getField(0);
					switch (cookie) {
					case 920468990:
						int seq = pkt.getField(8);
						Logger.logMessage(getClass().getName(), "recv",
								"Receive Keep alive message [" + seq + "]");
						pkt.rewind();
						sz = 0;
						break;
					case 920468991:
						sz = -200;
						break;
					case 920468992:
						sz = -201;
						break;
					case 920468995:
						sz = -301;
						break;
					case 920468996:
						sz = -302;
						break;
					case 922278165:
						sz = received;
						break;
					default:
						sz = readResult;
						misaligned = true;
					}

				} else {
					sz = readResult;
				}

				if (misaligned) {
					System.out
							.println("SHOULD NOT OCCUR!!! Search for a KNOWN cookie[remove video boundary]");
					Logger.logMessage(getClass().getName(), "recv",
							"Data alignment error, search the correct cookie");
					// scan for the data cookie, move it to the buffer start and refill the rest
					while (!isOK) {
						ByteBuffer name = pkt.buffer;
						name.position(0);
						int cur = name.position();
						while ((!isOK) && (name.remaining() > 4)) {
							int cookie = name.getInt();

							// Same byte swap as TunnelPacket.swapEndian, so the comparison is made
							// against the host-order cookie.
							cookie = (cookie & 0xFF) << 24
									| (cookie >> 24 & 0xFF)
									| (cookie & 0xFF0000) >> 8
									| (cookie & 0xFF00) << 8;
							if (cookie == 922278165) {
								isOK = true;
							} else {
								name.position(cur);
								cur++;
							}
						}
						if (isOK) {
							name.position(name.position() - 4);
						}
						byte[] stub = new byte[name.remaining()];
						name.get(stub);
						name.position(0);
						name.put(stub);
						int offset = stub.length;
						int ret;
						do {
							ret = relayTunnelSession.write(pkt);
							if (ret <= 0)
								break;
							offset += ret;
						} while (offset < 1024);
						if (ret > 0) {
							if (isOK) {
								sz = offset;
							}
						} else {
							sz = isOK ? offset : -400;
							break;
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				sz = -1;
			}

			if (sz <= 0) {
				Logger.logMessage(getClass().getName(), "receiveTunnelData",
						"RECV Thread returns: " + sz);
			}
			return sz;
		}
	}

	public final class SendThread extends Thread {
		private TunnelPipe channel = null;
		boolean running = true;

		public SendThread(TunnelPipe relayTunnelSession) {
			super("SendThread");
			this.channel = relayTunnelSession;
		}

		@Override
		public final void run() {
			// Captured once, so close() nulling the field does not affect this loop.
			ArrayList toSend = RelayTunnel.this.sendQueue;
			ArrayList workQueue = new ArrayList();
			long lastActivity = 0L;
			try {
				int keepAliveSeq = 0;
				while (this.running) {
					if (toSend.size() == 0) {
						try {
							synchronized (toSend) {
								if (toSend.size() == 0)
									toSend.wait(1000L);
							}
						} catch (InterruptedException e) {
						}
					}

					if (toSend.size() > 0) {
						synchronized (toSend) {
							// Moves the whole batch out under the lock, so producers are not
							// blocked while packets are written to the socket.
							workQueue.addAll(toSend);
							toSend.clear();
						}
					}
					if (workQueue.size() > 0) {
						do {
							TunnelPacket pkt = (TunnelPacket) workQueue
									.remove(0);
							RelayTunnel.this.sentCount += 1L;
							RelayTunnel.this.sentBytes += pkt.getField(12);

							int result = this.channel.read(pkt);
							RelayTunnel.this.releasePacket(pkt);

							// Only -1 stops the loop; in secure mode a successful send returns 0,
							// not a byte count.
							if (result == -1) {
								this.running = false;
								break;
							}
						} while (workQueue.size() > 0);
					}
					long curTime = System.currentTimeMillis();
					// lastActivity starts at 0, so a keep-alive goes out on the first pass and
					// then every 20 s. In secure mode no packet is passed.
					if ((this.running) && (curTime - lastActivity > 20000L)) {
						if (RelayTunnel.this.config.secure) {
							DebugLog.log("send KeepAlive");
							this.channel.process(RelayTunnel.this.config, null,
									keepAliveSeq++);
						} else {
							TunnelPacket pkt = RelayTunnel.this.obtainPacket();
							if (pkt != null) {
								Logger.logMessage(getClass().getName(),
										"SendDataThread",
										"Send keep alive message ["
												+ keepAliveSeq + "].");
								pkt.writeHeader(920468990, 0, keepAliveSeq);
								this.channel.process(RelayTunnel.this.config,
										pkt, keepAliveSeq);
								RelayTunnel.this.releasePacket(pkt);

								keepAliveSeq++;
							}
						}
						lastActivity = curTime;
					}
				}
				// Waits for RecvThread to finish before calling available() on the channel.
				while (!RelayTunnel.this.closed) {
					try {
						Thread.sleep(10L);
					} catch (Exception e) {
					}
				}
				this.channel.available();
			} catch (Exception ex) {
				Logger.logError(getClass().getName(), "SendDataThread", ex);
			}

			RelayTunnel.this.status = 0;
		}
	}
}
