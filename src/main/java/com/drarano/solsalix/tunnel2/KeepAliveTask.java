package com.drarano.solsalix.tunnel2;

import com.drarano.solsalix.net.DebugLog;
import com.drarano.solsalix.net.HttpEngine;
import com.drarano.solsalix.net.Request;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

final class KeepAliveTask implements Runnable {
	final HttpTunnel tunnel;
	final Request request;

	KeepAliveTask(HttpTunnel tunnel, Request request) {
		this.tunnel = tunnel;
		this.request = request;
	}

	@Override
	public final void run() {
		String port = request.range.label;
		if ("-1".equals(port)) {
			DebugLog.log("Didn't get the relay port message yet.");
		} else {
			HttpEngine engine = new HttpEngine();
			engine.method = "GET";
			engine.connectTimeout = 20000;
			engine.readTimeout = 20000;
			HttpTunnel.TimeoutTask timeoutTask = this.tunnel.new TimeoutTask(this.request);
			this.tunnel.timeoutPool = ((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
			this.tunnel.timeoutPool.execute(timeoutTask);
			ThreadPoolExecutor pool = this.tunnel.timeoutPool;
			try {
				DebugLog.log("http://127.0.0.1:" + port + "/common/info.cgi");
				engine.connect("http://127.0.0.1:" + port + "/common/info.cgi");
				String response = engine.readBody();
				DebugLog.log("responseStr-HttpTunnel:" + response);
				if (response.equals("")) {
					DebugLog.log("keep alive fail count +1");
					this.request.incrementAttempts();
				}
				engine.close();
				if (pool != null) {
					timeoutTask.finished = true;
					pool.remove(timeoutTask);
					pool.shutdownNow();
				}
			} catch (IOException e) {
				DebugLog.log("keep alive fail count +1");
				this.request.incrementAttempts();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				engine.close();
				if (pool != null) {
					timeoutTask.finished = true;
					pool.remove(timeoutTask);
					pool.shutdownNow();
				}
			}
		}
	}

}
