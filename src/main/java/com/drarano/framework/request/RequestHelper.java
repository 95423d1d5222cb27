/*
 * Sends a POST request through HttpClient and returns the reply only when it comes back as a
 * String. The stored agent name and version go in as the connection's username and password. Any
 * other result, or a thrown exception, yields an empty string.
 */
package com.drarano.framework.request;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpClient;

import java.util.HashMap;

public final class RequestHelper {

	/**
	 * Shared by every later request until setAgent replaces them; an empty string is sent if it
	 * was never called.
	 */
	private static String agentName = "";
	private static String agentVersion = "";

	public static void setAgent(String name, String version) {
		agentName = name;
		agentVersion = version;
	}

	public static String request(String url, HashMap<String, String> reqArgs) {
		// Uses a timeout value of 30000.
		return requestWithTimeout(url, reqArgs, 30000);
	}

	public static String requestWithTimeout(String url, HashMap<String, String> reqArgs, int timeout) {
		HttpClient client = new HttpClient();
		ConnectionConfig config = new ConnectionConfig();
		config.username = agentName;
		config.password = agentVersion;
		config.timeout = timeout;
		client.setConfig(config);
		try {
			Object ret = client.requestBytes(url, reqArgs, null, HttpClient.POST_METHOD);
			if(ret != null) {
				if(ret instanceof String) {
					return (String) ret;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
