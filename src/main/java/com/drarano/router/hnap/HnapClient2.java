package com.drarano.router.hnap;

import android.util.Base64;

import com.http.digest.DigestAuth;
import com.drarano.app.AppSession;
import com.drarano.app.DebugLog;
import com.drarano.net.HmacSigner;
import com.drarano.net.SoapClient;
import com.drarano.router.hnap.data.DeviceSettings;
import com.drarano.router.hnap.data.FOTARegistration;
import com.drarano.router.hnap.data.FirmwareAutoUpdate;
import com.drarano.router.hnap.data.FirmwareStatus;
import com.drarano.router.hnap.data.FirmwareValidationResult;
import com.drarano.router.hnap.data.HNAPObject;
import com.drarano.router.hnap.data.PollinFirmwareDownloadResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xmlpull.v1.XmlPullParser;

public final class HnapClient2 {

    public static String envelopeTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";
    public static String headerTemplate = "SOAPACTION@\"http://purenetworks.com/HNAP1/%s\"#HNAP_AUTH@%s#Cookie@uid=%s#Content-Type@text/xml; charset=utf-8";
    static boolean enabled = false;
    private static boolean useHttps = false;


    public static String wrapBody(String actionName, HNAPObject obj) {
        return String.format("<%1$s xmlns=\"http://purenetworks.com/HNAP1/\">%2$s</%1$s>", actionName, obj.CreateXMLBody());
    }

    public static DeviceSettings getDeviceSettings() throws Throwable {
        return new DeviceSettings(invokeAction("GetDeviceSettings", null));
    }

    public static FOTARegistration getFOTARegistration() throws Throwable {
        return new FOTARegistration(invokeAction("GetFOTARegistration", null));
    }

    public static String setFirmwareAutoUpdate(FirmwareAutoUpdate update) throws Throwable {
        return invokeAction("SetFirmwareAutoUpdate", update).readResult();
    }

    public static FirmwareAutoUpdate getFirmwareAutoUpdate() throws Throwable {
        return new FirmwareAutoUpdate(invokeAction("GetFirmwareAutoUpdate", null));
    }

    public static FirmwareStatus getFirmwareStatus() throws Throwable {
        return new FirmwareStatus(invokeAction("GetFirmwareStatus", null));
    }

    public static FirmwareValidationResult getFirmwareValidation() throws Throwable {
        return new FirmwareValidationResult(invokeAction("GetFirmwareValidation", null));
    }

    public static String startFirmwareDownload() throws Throwable {
        return invokeAction("StartFirmwareDownload", null).readResult();
    }

    public static int getDownloadPercentage() throws Throwable {
        return new PollinFirmwareDownloadResult(invokeAction("PollingFirmwareDownload", null)).DownloadPercentage;
    }

    private static HnapResponseReader invokeAction(String action, HNAPObject body) throws Throwable {
        String xml = doSoapPost(AppSession.getPayload().payloadContent, action, body, true);
        HnapResponseReader hnapResponseReader = new HnapResponseReader();
        hnapResponseReader.xml = xml;
        hnapResponseReader.peeked = false;
        hnapResponseReader.action = action;
        hnapResponseReader.parser.setInput(new StringReader(xml));
        hnapResponseReader.parser.nextTag();
        hnapResponseReader.parser.require(XmlPullParser.START_TAG, HnapResponseReader.noNamespace, "soap:Envelope");
        hnapResponseReader.parser.nextTag();
        hnapResponseReader.parser.require(XmlPullParser.START_TAG, HnapResponseReader.noNamespace, "soap:Body");
        // advance to the <Action>Response element, skipping any other elements
        while (hnapResponseReader.parser.next() != XmlPullParser.END_TAG) {
            if (hnapResponseReader.parser.getEventType() == XmlPullParser.START_TAG) {
                if (hnapResponseReader.parser.getName().equals(action + "Response")) {
                    break;
                }
                hnapResponseReader.skipElement();
            }
        }
        return hnapResponseReader;
    }

    public static String password;

    private static String doSoapPost(String ip, String soapActionName, HNAPObject obj, boolean isFirstTry) throws Throwable {
        String auth;
        String content;
        URL url;
        URLConnection conn = null;
        while (true) {
            if (!AppSession.isEnabled()) {
                auth = Base64.encodeToString(("admin" + ":" + AppSession.getToken()).getBytes("utf-8"), Base64.NO_WRAP);
            } else {
                String soapActionQuoted = String.format("\"http://purenetworks.com/HNAP1/%s\"", soapActionName);
                String secondaryKey = AppSession.getSecondaryKey();
                String ts = String.valueOf(System.currentTimeMillis());
                auth = HmacSigner.sign(ts + soapActionQuoted, secondaryKey, "HmacMD5") + " " + ts;
            }
            String header = String.format(headerTemplate, soapActionName, auth, AppSession.getCookie());
            if (obj == null) {
                content = String.format(envelopeTemplate, "<" + soapActionName + " xmlns=\"http://purenetworks.com/HNAP1/\"/>");
            } else {
                content = String.format(envelopeTemplate, String.format("<%1$s xmlns=\"http://purenetworks.com/HNAP1/\">%2$s</%1$s>", soapActionName, obj.CreateXMLBody()));
            }
            DebugLog.logDebug(ip + " action : " + soapActionName);
            DebugLog.logDebug("content : " + content);
            if (!AppSession.isEnabled()) {
                header = header.replace("HNAP_AUTH@", "Authorization@Basic ");
            }

            if (!useHttps)
                url = new URL("http://" + ip + "/HNAP1/");
            else
                url = new URL("https://" + ip + "/HNAP1/");

            conn = url.openConnection();

            if (!useHttps) {
                for (int i = 0; i < header.split("#").length; i++) {
                    ((HttpURLConnection) conn).setRequestProperty(header.split("#")[i].split("@")[0], header.split("#")[i].split("@")[1]);
                }
                ((HttpURLConnection) conn).setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                ((HttpURLConnection) conn).setDoOutput(true);
                ((HttpURLConnection) conn).setDoInput(true);
                ((HttpURLConnection) conn).setRequestMethod("POST");
                ((HttpURLConnection) conn).setReadTimeout(80000);
            } else {
                ((HttpsURLConnection) conn).setSSLSocketFactory(TrustAllSslFactory.createSocketFactory());

                HostnameVerifier hv = new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                };
                ((HttpsURLConnection) conn).setHostnameVerifier(hv);
                for (int i = 0; i < header.split("#").length; i++) {
                    ((HttpsURLConnection) conn).setRequestProperty(header.split("#")[i].split("@")[0], header.split("#")[i].split("@")[1]);
                }

                HttpsURLConnection conn2 = ((HttpsURLConnection) conn);
                // router asks for digest authentication: reconnect with an Authorization header
                if (conn2.getResponseCode() == 401) {
                    DigestAuth digestAuth = DigestAuth.fromResponse(conn2);

                    digestAuth.username("admin").password(password);

                    conn = url.openConnection();
                    conn2 = ((HttpsURLConnection) conn);

                    conn2.setRequestProperty("Authorization", digestAuth.authorizationFor("POST", conn2.getURL().getPath()));
                    conn2.setSSLSocketFactory(TrustAllSslFactory.createSocketFactory());

                    HostnameVerifier hv2 = new HostnameVerifier() {
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    };

                    conn2.setHostnameVerifier(hv2);
                    for (int i = 0; i < header.split("#").length; i++) {
                        conn2.setRequestProperty(header.split("#")[i].split("@")[0], header.split("#")[i].split("@")[1]);
                    }
                } else {
                    // the probe's response was read, so the request goes on a new connection
                    conn = url.openConnection();
                    conn2 = ((HttpsURLConnection) conn);
                    conn2.setSSLSocketFactory(TrustAllSslFactory.createSocketFactory());
                    conn2.setHostnameVerifier(hv);
                    for (int i = 0; i < header.split("#").length; i++) {
                        conn2.setRequestProperty(header.split("#")[i].split("@")[0], header.split("#")[i].split("@")[1]);
                    }
                }


                conn2.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                conn2.setDoOutput(true);
                conn2.setDoInput(true);
                conn2.setRequestMethod("POST");
                conn2.setReadTimeout(80000);
            }


            OutputStream os = conn.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
            writer.write(content);
            writer.flush();

            try {
                DebugLog.logError("Code:" + ((HttpURLConnection) conn).getResponseCode());
            } catch (SocketTimeoutException e) {
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                if (login(ip, AppSession.isEnabled(), AppSession.getLoginPassword(), useHttps)) {
                    isFirstTry = false;
                    continue;
                } else {
                    throw e;
                }
            }

            // on the first 401 log in again and retry once
            if (((HttpURLConnection) conn).getResponseCode() == 401 && isFirstTry) {
                if (login(ip, AppSession.isEnabled(), AppSession.getLoginPassword(), useHttps)) {
                    isFirstTry = false;
                } else {
                    break;
                }
            } else {
                break;
            }
        }


        if (((HttpURLConnection) conn).getResponseCode() != 500) {
            if (((HttpURLConnection) conn).getResponseCode() == 404) {
                DebugLog.logError("header: " + content);
            }
            InputStream stream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            String result = "";
            DebugLog.logDebug("Result:");
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                result = result + line;
            }
            DebugLog.logDebug(soapActionName + " : " + result);
            return result;
        } else
            return "special return success";
    }

    public static boolean login(String ip, boolean sign, String userName, boolean isHttps) {
        password = userName;
        useHttps = isHttps;
        boolean ret = false;
        try {
            if (sign) {

                String response = SoapClient.sendXml(ip + "/HNAP1/", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope>\n<soap:Body>\n<Login xmlns=\"http://purenetworks.com/HNAP1/\">\n<Action>request</Action>\n<Username>" + "admin" + "</Username>\n<LoginPassword></LoginPassword>\n<Captcha></Captcha>\n</Login>\n</soap:Body>\n</soap:Envelope>\n", "SOAPAction@\"http://purenetworks.com/HNAP1/Login\"#", isHttps);
                String publicKey;
                String cookie;
                if (response.contains(">OK<")) {
                    publicKey = response.split("<Challenge>")[1].split("</Challenge>")[0];
                    cookie = response.split("<Cookie>")[1].split("</Cookie>")[0];
                    response = response.split("<PublicKey>")[1].split("</PublicKey>")[0];
                    AppSession.setCookie(cookie);
                    AppSession.setChallenge(publicKey);
                    AppSession.setPublicKey(response);
                }
                String secondaryKey = HmacSigner.sign(AppSession.getChallenge(), AppSession.getPublicKey() + userName, "HmacMD5");
                AppSession.setSecondaryKey(secondaryKey);
                publicKey = HmacSigner.sign(AppSession.getChallenge(), secondaryKey, "HmacMD5");
                response = SoapClient.sendXml(ip + "/HNAP1/", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope><soap:Body><Login xmlns=\"http://purenetworks.com/HNAP1/\"><Action>login</Action><Username>admin</Username><LoginPassword>" + publicKey + "</LoginPassword><Captcha></Captcha></Login></soap:Body></soap:Envelope>", "SOAPAction@\"http://purenetworks.com/HNAP1/Login\"#Cookie@uid=" + AppSession.getCookie() + "#", isHttps);
                DebugLog.logDebug("LoginFinalResult:" + response);
                cookie = !response.contains("<LoginResult>") ? "failed" : response.split("<LoginResult>")[1].split("</LoginResult>")[0];
                if (cookie.equals("success")) {
                    ret = true;
                    DebugLog.logDebug("login done");
                    AppSession.setLoginPassword(userName);

                } else {
                    DebugLog.logDebug("login fail? not default ?");
                    ret = false;

                }
            } else {
                try {
                    ret = true;
                    AppSession.setToken(userName);
                    AppSession.setLoginPassword(userName);
                    AppSession.setIp(userName);
                    DebugLog.logDebug("login done");
                } catch (Throwable t) {
                    DebugLog.logException(t);
                    if (t.toString().contains("500")) {
                        ret = false;
                    } else if (!t.toString().contains("FileNotFound")) {
                        ret = false;
                    } else {
                        ret = false;
                    }
                }
            }
        } catch (Exception ex) {
            ret = false;
            DebugLog.logException(ex);
        }
        return ret;
    }

}
