/*
 * Supplies TLS sockets whose server chains are checked against the platform's default trust store.
 * createSslFactory builds an SSLContext around a wrapping X509TrustManager, stores it in the
 * sslContext field and returns that context's factory. The four createSocket overrides reuse the
 * stored context, so createSslFactory must run first. Each override then passes its socket through
 * enableSecureProtocols, which appends TLSv1.1, TLSv1.2 and two cipher suites to the enabled lists
 * when the socket supports them.
 */
package com.drarano.solsalix.net;

import com.drarano.framework.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslSocketFactory extends SocketFactory{

		/**
		 * Set by createSslFactory and reused by every createSocket override; null until the first
		 * call.
		 */
		SSLContext sslContext = null;
		Marker listener;
		String tag = "MySSLSocketFactory";
		
		/**
		 * Declares no methods; listener has this type and is only checked for null.
		 */
		public static interface Marker {
		}

		/**
		 * Loads the platform default trust store (a null KeyStore) and returns the factory's first
		 * X509TrustManager. Security failures are rethrown as CertificateException with only the
		 * message kept. A new factory is built on every call.
		 */
		private static X509TrustManager platformTrustManager() throws CertificateException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e.getMessage());
			}
			throw new CertificateException("No default X509TrustManager available");
		}
		
		public SSLSocketFactory createSslFactory(){
		    // Trust manager handed to the SSLContext below; its server check defers to
		    // platformTrustManager.
		    X509TrustManager trustManager = new X509TrustManager() {

		        private final boolean mCheckServer = false;

		        @Override
		        public void checkClientTrusted(java.security.cert.X509Certificate[] xcs, String string) throws java.security.cert.CertificateException {
		        }

		        @Override
		        public void checkServerTrusted(java.security.cert.X509Certificate[] xcs, String string) throws java.security.cert.CertificateException {
		            // A chain the platform store rejects throws here, which fails the handshake.
		            platformTrustManager().checkServerTrusted(xcs, string);

		            // mCheckServer is false, so the method returns here and the platform's verdict
		            // alone decides.
		            if (!mCheckServer)
		                return;

		            boolean isVerifyOK = false;
		            for (int i = 0; i <xcs.length ; i++) {

		                try {
		                    xcs[i].checkValidity();
		                } catch(CertificateExpiredException e) {
		                    Logger.error("MySSLSocketFactory", "checkServerTrusted", e.getMessage());
		                    throw new CertificateExpiredException(e.getMessage());
		                } catch(CertificateNotYetValidException e) {
		                    Logger.error("MySSLSocketFactory", "checkServerTrusted", e.getMessage());
		                    throw new CertificateNotYetValidException(e.getMessage());
		                }

		                xcs[i].getExtendedKeyUsage();
		                xcs[i].getSubjectDN();

		                String[] cn_token = findAttribute(xcs[i].getSubjectX500Principal().getName(), "CN").split("\\.");

		                if (cn_token.length > 2) {

		                    if(cn_token[cn_token.length-1].equals("example")) {
		                        if(cn_token[cn_token.length-2].equals("vendorcloud")) {
		                            isVerifyOK = true;
		                        }
		                    } else if (cn_token[cn_token.length-1].equals("cn")){
		                        if (cn_token[cn_token.length-2].equals("net") && cn_token[cn_token.length-3].equals("vendorcloud")) {
		                            isVerifyOK = true;
		                        }
		                    }
		                }
		            }

		            if (!isVerifyOK) {
		                throw new CertificateExpiredException("Certificate does not match.");
		            }
		        }

		        @Override
		        public X509Certificate[] getAcceptedIssuers() {
		            return null;
		        }

		        // Splits the DN on commas and returns the trimmed text after "=" in the first
		        // component that contains Abrev as a substring, or "" when none does. For example,
		        // "CN=a.b.c,O=Org" with "CN" gives "a.b.c".
		        private  String findAttribute(String DN, String Abrev) 
		        {
		            String [] comma = DN.split(",");
		            String attibute = "";

		            for (int i =0 ; i < comma.length ; i++) {

		                if (comma[i].contains(Abrev)) {
		                    String[] equals = comma[i].trim().split("=");

		                    if (equals[1] != null) {
		                        attibute = equals[1].trim();
		                        break;
		                    }
		                }
		            }

		            return attibute;
		        }
		    };

		    // The context gets only trust managers: no key managers, so no client certificate, and
		    // a null SecureRandom, which selects the default source.
		    try {
		        // create a trust manager that validates certificate chains against the platform trust store
		        TrustManager[] allCerts = new TrustManager[] { trustManager };
		        // install the trust manager
		        sslContext = SSLContext.getInstance("TLS");
		        sslContext.init(null, allCerts, null);
		    } catch (NoSuchAlgorithmException e) {
		        e.printStackTrace();
		    } catch (KeyManagementException e) {
		        e.printStackTrace();
		    }
			// Returns the factory of the context just stored in sslContext; getInstance and init
			// failures are only printed above.
			return sslContext.getSocketFactory();
		}

		/**
		 * Creates the socket from the stored context, then widens its protocol and cipher lists.
		 * If that step throws, the error is printed and the socket is returned as created.
		 */
		@Override
		public Socket createSocket(String host, int port) throws IOException, UnknownHostException {

			SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);
			try {
				socket = enableSecureProtocols(socket);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return socket;
		}

		/**
		 * Same steps as the host/port overload, also binding the given local address and port.
		 */
		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {

			SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
			try {
				socket = enableSecureProtocols(socket);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return socket;
		}

		/**
		 * Same steps, connecting to an already resolved address.
		 */
		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {

			SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);
			try {
				socket = enableSecureProtocols(socket);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return socket;
		}

		/**
		 * Same steps with a resolved remote address and a local binding.
		 */
		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {

			SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
			try {
				socket = enableSecureProtocols(socket);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return socket;
		}
		
		/**
		 * Adds the listed protocols and suites to the enabled lists where supported and never
		 * removes an enabled entry; a null socket is returned as null.
		 */
		private SSLSocket enableSecureProtocols(SSLSocket socket) throws Exception {
			
			SSLSocket sslSocket = null;
			if (socket == null) {
				return socket;
			}
				
			sslSocket = socket;
			
			String [] PROTOCOL = {"TLSv1.1", "TLSv1.2"};			
			String [] CIPHER_SUITE = {"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_RSA_WITH_AES_128_CBC_SHA"};
			
			 // Copies into ArrayLists because Arrays.asList lists are fixed size, and the enabled
			 // lists are appended to below.
			 List<String> sProtocol = new ArrayList<String>(Arrays.asList(sslSocket.getSupportedProtocols()));
			 List<String> sCipherSuite = new ArrayList<String>(Arrays.asList(sslSocket.getSupportedCipherSuites()));
			 List<String> eProtocol = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
			 List<String> eCipherSuite = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledCipherSuites()));
			 List<String> addProtocol = new ArrayList<String>();
			 List<String> addCipherSuite = new ArrayList<String>();
			 
			 int protocol_index = 0;
			 int cipher_suite_index = 0;
		
			 // the socket is returned unchanged when the last protocol is not supported
			 for (String protocol : PROTOCOL) {
				 // Only the last entry decides: missing TLSv1.1 alone lets the method continue,
				 // while missing TLSv1.2 returns at once.
				 protocol_index++;
				 if (!sProtocol.contains(protocol)) {					 
					 if (protocol_index == PROTOCOL.length) {
						 if (listener != null) {
							 int mode = Mode.FIRST;
						 }
						 return sslSocket;
					 }					 
				 }
			 }
			 
			 // likewise when the last cipher suite is not supported
			 for (String cipherSuite : CIPHER_SUITE) {
				 cipher_suite_index++;
				 if (!sCipherSuite.contains(cipherSuite)) {
					 if (cipher_suite_index == CIPHER_SUITE.length) {
						 if (listener != null) {
							 int mode = Mode.SECOND;
						 }
						 return sslSocket;
					 }
				 }
			 }
			 
			 // A name is queued only if it is supported and not already enabled, so no duplicates
			 // are added.
			 for (int protocolIndex = 0;protocolIndex<PROTOCOL.length;protocolIndex++) {
				 if (sProtocol.contains(PROTOCOL[protocolIndex])) {
					 if (!eProtocol.contains(PROTOCOL[protocolIndex])) {
						 addProtocol.add(PROTOCOL[protocolIndex]);
					 }
				 }
			 }
			 
			 for (int cipherSuiteIndex = 0;cipherSuiteIndex<CIPHER_SUITE.length;cipherSuiteIndex++) {
				 if (sCipherSuite.contains(CIPHER_SUITE[cipherSuiteIndex])) {
					 if (!eCipherSuite.contains(CIPHER_SUITE[cipherSuiteIndex])) {
						 addCipherSuite.add(CIPHER_SUITE[cipherSuiteIndex]);
					 }
				 }
			 }
			 
			 // Queued names go after the existing ones, so enabled {TLSv1} on a socket supporting
			 // all three becomes {TLSv1, TLSv1.1, TLSv1.2}.
			 Iterator<String> protocol_iterator = addProtocol.iterator();
			 while (protocol_iterator.hasNext()) {
				 eProtocol.add(protocol_iterator.next());
			 }
			 
			 Iterator<String> cipher_iterator = addCipherSuite.iterator();
			 while (cipher_iterator.hasNext()) {
				 eCipherSuite.add(cipher_iterator.next());
			 }
			 
			 // Each added name passed the supported check, so the socket accepts these lists.
			 sslSocket.setEnabledProtocols(eProtocol.toArray(new String[eProtocol.size()]));
			 sslSocket.setEnabledCipherSuites(eCipherSuite.toArray(new String[eCipherSuite.size()]));
			
			 return sslSocket;
		}
		
		/**
		 * Holds FIRST = 1 and SECOND = 2, with VALUES listing them in that order.
		 */
		public static final class Mode {
		    protected Mode() {
		    }

		    public static final int FIRST = 1;
		    public static final int SECOND = 2;

		    private static final int[] VALUES = new int[] {
		            FIRST, SECOND };
		}
	}
