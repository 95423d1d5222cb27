/*
 * POSTs an XML body to a device over HTTP or HTTPS and returns the response text. Extra headers
 * arrive in one string as name@value entries joined by '#', and they are applied to every
 * connection opened. For HTTPS, a first probe connection is opened. A 401 from it leads to a fresh
 * connection carrying a digest Authorization header. Any other status leads to a fresh connection
 * copying the probe's socket factory and verifier. A 500 status returns a fixed string instead of
 * the body.
 */
package com.drarano.net;

import com.http.digest.DigestAuth;
import com.drarano.app.AppSession;
import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapClient2;
import com.drarano.router.hnap.TrustAllSslFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * XML发送工具
 */
public final class SoapClient{
    
	public static String sendXml(String devIp, String request, String header, boolean isSSL) throws Exception
	{
		if( AppSession.isEnabled() == false ) {
			// Every HNAP_AUTH@ entry becomes Basic authorization; e.g. "HNAP_AUTH@abc" becomes
			// "Authorization@Basic abc".
			header = header.replace("HNAP_AUTH@", "Authorization@Basic ");
		}

		URL url;
		if(!isSSL){
			// devIp supplies everything after the scheme, so it may also carry a port or path.
			url = new URL("http://"+ devIp);
		}else{
			url = new URL("https://"+ devIp);
		}
		DebugLog.logDebug("DeviceIP:" + url);
		URLConnection conn = url.openConnection();
		// Each '#' entry must contain '@', or indexing [1] throws ArrayIndexOutOfBoundsException.
		// A value is cut at any further '@'. E.g. "A@1#B@2" sets A to 1 and B to 2.
		for(int i=0;i<header.split("#").length;i++){
			conn.setRequestProperty(header.split("#")[i].split("@")[0], header.split("#")[i].split("@")[1]);
		}
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setReadTimeout(20 * 1000);
		if(!isSSL){
			HttpURLConnection nonSSLcon = (HttpURLConnection)conn;
			nonSSLcon.setDoOutput(true);
			nonSSLcon.setDoInput(true);
			nonSSLcon.setRequestMethod("POST");
			nonSSLcon.setReadTimeout(20 * 1000);
		}else{
			HttpsURLConnection sslcon = (HttpsURLConnection)conn;
			sslcon.setSSLSocketFactory(TrustAllSslFactory.createSocketFactory());
			sslcon.setHostnameVerifier(new HostnameVerifier()
			{
				public boolean verify(String hostname, SSLSession session)
				{
					return true;
				}
			});
			// getResponseCode sends the probe without the XML body, and its status only decides
			// which fresh connection is built.
			if (sslcon.getResponseCode() == 401) {
				// The 401 challenge is answered for user admin with the static HnapClient2
				// password, computed for POST on the URL's path.
				DigestAuth auth = DigestAuth.fromResponse(sslcon);
				auth.username("admin").password(HnapClient2.password);
				// A fresh connection is needed because the probe has already completed its
				// exchange.
				conn = url.openConnection();
				HttpsURLConnection sslcon1 = (HttpsURLConnection)conn;
				sslcon1.setRequestProperty("Authorization", auth.authorizationFor("POST", sslcon1.getURL().getPath()));
				sslcon1.setSSLSocketFactory(TrustAllSslFactory.createSocketFactory());
				sslcon1.setHostnameVerifier(new HostnameVerifier()
				{
					public boolean verify(String hostname, SSLSession session)
					{
						return true;
					}
				});
				for(int i=0;i<header.split("#").length;i++){
					sslcon1.setRequestProperty(header.split("#")[i].split("@")[0], header.split("#")[i].split("@")[1]);
				}

				sslcon1.setDoOutput(true);
				sslcon1.setDoInput(true);
				sslcon1.setRequestMethod("POST");
				sslcon1.setReadTimeout(20 * 1000);
			} else {
				// The fresh connection copies the probe's socket factory and hostname verifier.
				conn = url.openConnection();
				HttpsURLConnection sslcon2 = (HttpsURLConnection)conn;
				sslcon2.setSSLSocketFactory(sslcon.getSSLSocketFactory());
				sslcon2.setHostnameVerifier(sslcon.getHostnameVerifier());
				for(int i=0;i<header.split("#").length;i++){
					sslcon2.setRequestProperty(header.split("#")[i].split("@")[0], header.split("#")[i].split("@")[1]);
				}
				sslcon2.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				sslcon2.setDoOutput(true);
				sslcon2.setDoInput(true);
				sslcon2.setRequestMethod("POST");
				sslcon2.setReadTimeout(20 * 1000);
			}
			// Only the probe is closed, because conn now points at the fresh connection.
			sslcon.disconnect();
		}
		try {
		// The body is sent as UTF-8, and closing the writer ends it before the status is read.
		OutputStream out = conn.getOutputStream();
		OutputStreamWriter wr = new OutputStreamWriter(out, "UTF-8");

		DebugLog.logDebug("XML_Content:" + request);
		wr.write(request);
		wr.flush();
		wr.close();

		DebugLog.logError("Code:" + ((HttpURLConnection)conn).getResponseCode());
		// Later calls return the cached status without another request. Other error statuses make
		// getInputStream throw IOException.
		if( ((HttpURLConnection)conn).getResponseCode() != 500 ) {
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			String buffer = "";

			DebugLog.logDebug("Result:");
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without separators, so line breaks are dropped; the reader uses
				// the platform default charset.
				buffer = buffer + line;
			}
			reader.close();
			DebugLog.logDebug(buffer);
			return buffer;
		}else{
			return "special return success";
		}
		} finally {
			((HttpURLConnection)conn).disconnect();
		}
	}
}
