package com.drarano.solsalix.tunnel2;

import com.drarano.solsalix.net.Logger;
import com.drarano.solsalix.net.Request;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 * read() sends the packet to the peer and write() receives into it. In secure mode both go through
 * transport; otherwise they use the NIO socket with two selectors.
 */
public abstract class SocketTunnel implements TunnelPipe {
	protected Request config = null;
	protected SocketChannel socket = null;
	protected Selector writeSelector = null;
	protected Selector readSelector = null;
	protected HttpTunnel transport = null;

	@Override
	public final int read(TunnelPacket pkt) {
		int result = -1;
		if (this.config.secure) {
			if ((pkt != null)
					&& (this.transport.write(pkt.buffer.array()))) {
				result = 0;
			}
		} else if ((this.socket != null) && (this.writeSelector != null)) {
			if (pkt != null) {
				try {
					ByteBuffer data = pkt.buffer;
					boolean isGood = true;
					int sz = 0;
					while ((isGood) && (sz < data.remaining())) {
						// Waits at most 10 ms for writability; 0 ready channels just loops again.
						int readyChannels = this.writeSelector.select(10L);
						if (readyChannels > 0) {
							Set selectedKeys = this.writeSelector
									.selectedKeys();
							Iterator iterator = selectedKeys.iterator();
							while (iterator.hasNext()) {
								SelectionKey key = (SelectionKey) iterator
										.next();
								iterator.remove();
								if (key.isWritable()) {
									int ret = this.socket.write(pkt.buffer);
									if (ret >= 0)
										sz += ret;
									else {
										isGood = false;
									}
								}
							}
						} else {
							if (readyChannels >= 0)
								continue;
							isGood = false;
						}
					}
					if (isGood) {
						result = sz;
					}
					else
						result = -1;
				} catch (Exception ex) {
					ex.printStackTrace();
					Logger.logError(getClass().getName(), "send", ex);
				}
			}

		}

		return result;
	}

	@Override
	public final int write(TunnelPacket pkt) {
		int result = -1;
		if (this.config.secure) {
			result = this.transport.read(pkt);
		} else if ((this.socket != null) && (this.readSelector != null)) {
			try {
				result = 0;
				int ch = this.readSelector.select();
				if (ch > 0) {
					Set selectedKeys = this.readSelector.selectedKeys();
					Iterator iterator = selectedKeys.iterator();
					while (iterator.hasNext()) {
						SelectionKey key = (SelectionKey) iterator.next();
						iterator.remove();
						if (key.isValid()) {
							if (key.isReadable()) {
								if (key.channel() == this.socket)
									result = this.socket.read(pkt.buffer);
							}
						}
					}

				}

			} catch (Exception ex) {
				result = -1;
			}
		}
		return result;
	}
}
