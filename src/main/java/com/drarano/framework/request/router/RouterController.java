/*
 * Drives a router's web API: it logs in, downloads groups of settings into the shared
 * RouterSettings singleton, and posts edited groups back before asking the router to apply them.
 * The types list given to the constructor picks which groups are fetched and saved, and the dirty
 * flags on RouterSettings decide which of those groups are actually posted. Fetching runs on its
 * own thread in getAllSettingsOfRouter, which must log in first and then calls getRouterSetting
 * once per page, one after another; applySettings runs and blocks on the caller's thread. Outcomes
 * reach callers only as RouterEvent values sent through the optional handler, and a "timeout"
 * reply on login or save sets Config.sslPort.
 */
package com.drarano.framework.request.router;

import android.content.Context;
import android.os.Handler;

import com.drarano.framework.http.HttpClient;
import com.drarano.framework.log.Logger;
import com.drarano.framework.request.RequestHelper;
import com.drarano.framework.request.RouterSettings;
import com.drarano.solsalix.net.Config;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * resolveUrl, requestBytes, GET_METHOD and POST_METHOD are used unqualified below and come through
 * the HttpClient superclass.
 */
public final class RouterController extends HttpClient {
    /**
     * Passed as the first argument to every Logger call in this class.
     */
    public String tag = "RouterController";

    /**
     * Zero-length array used only as the monitor for the counter comparison in getRouterSetting.
     */
    private byte[] lock = new byte[0];
    private byte[] buffer = new byte[0];
    /**
     * Reset at the start of each fetch round; requestCounter counts pages requested so far and
     * responseCounter counts pages parsed successfully, so the two are equal only while no page in
     * the round has failed.
     */
    private int requestCounter = 0;
    private int responseCounter = 0;
    private String pendingText = "";
    private Context context;

    private String username;
    private String password;
    private String routerModel;

    /**
     * Null until a caller assigns it; every send checks for null, so with no handler all events
     * are dropped without error.
     */
    public Handler handler;

    /**
     * Holds TYPE_* ids; List.contains compares with equals, so any Integer with the same value
     * matches these constants.
     */
    public List<Integer> types;
    /**
     * Basic selects the network, email, DHCP client, MAC filter, WLAN ACL, log option and event
     * history pages; wireless and wireless 5G select one page each; advanced selects the internet,
     * admin and DNS log pages.
     */
    public static final Integer TYPE_BASIC = 1;
    public static final Integer TYPE_WIRELESS = 2;
    public static final Integer TYPE_WIRELESS_5G = 3;
    public static final Integer TYPE_ADVANCED = 4;

    /**
     * Each value is sent as the obj of a handler Message; every sender here uses what 0 except
     * refresh.
     */
    public static enum RouterEvent {
        ROUTER_ERROR,
        ROUTER_SPEED_REFRESHED,
        ROUTER_COMMAND_TIMEOUT,
        CONNECT_SUCCESS,
        ROUTER_API_CHANGE,
        ROUTER_HISTORY_REFRESH;
    }

    /**
     * The credentials are kept for login and also handed to RequestHelper.setAgent, since
     * applySettings posts through RequestHelper.request rather than this class's own request
     * helpers.
     */
    public RouterController(Context context, List<Integer> types, String username, String password, String routerModel) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.routerModel = routerModel;
        this.types = types;

        this.handler = null;

        RequestHelper.setAgent(username, password);
    }

    /**
     * Posts login_n and login_pass as form fields and treats any reply containing "ok" as success.
     * postWithParams yields "" when the request throws, so a failed request returns false instead
     * of throwing.
     */
    public final boolean login() {
        boolean isSuccess = false;
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("login_n", username);
        headers.put("login_pass", password);
        String isLoggedinByUtf8 = postWithParams("/goform/form_login", headers);
        if (isLoggedinByUtf8.contains("ok")) {
            isSuccess = true;
        } else if (isLoggedinByUtf8.equals("timeout")) {
            Config.sslPort = 4;
            Logger.debug(tag, "isLogin", "loginByIp->timeout");
        }
        return isSuccess;
    }

    /**
     * Starts a new thread and returns at once, so callers learn the outcome only through handler
     * events.
     */
    public final void getAllSettingsOfRouter() {
        new Thread() {
            @Override
            public final void run() {
                String commandStr = resolveUrl("/solsalix/");
                Logger.info(tag, "getAllSettingsOfRouter", "commandStr:" + commandStr);
                // Login must succeed before any page is fetched; on failure no page is requested
                // and a single ROUTER_ERROR is sent.
                boolean isSuccess = login();
                if (isSuccess) {
                    getRouterSettingsByAddress(commandStr);
                } else {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }
        }.start();
    }


    /**
     * 可同时获取路由器多种信息
     *
     * @param commandStrBase
     */
    private void getRouterSettingsByAddress(String commandStrBase) {
        // Counters are reset so this round compares only its own requests. The pages below are
        // fetched one after another on the current thread, in the order listed.
        requestCounter = 0;
        responseCounter = 0;

        // Example: types {1, 2} gives seven basic pages followed by the 2.4 GHz page, eight
        // getRouterSetting calls in all.
        if (types.contains(TYPE_BASIC)) {//基础配置
            getRouterSetting(commandStrBase, "get_Network.asp");
            getRouterSetting(commandStrBase, "get_Email.asp?displaypass=1");
            getRouterSetting(commandStrBase, "get_Dhcpclient.asp");
            getRouterSetting(commandStrBase, "get_Macfilter.asp");
            getRouterSetting(commandStrBase, "get_WlanAcl.asp");
            getRouterSetting(commandStrBase, "get_Logopt.asp");
            getRouterSetting(commandStrBase, "get_TriggedEventHistory.asp");
        }

        if (types.contains(TYPE_WIRELESS)) {//2.4g无线配置
            getRouterSetting(commandStrBase, "get_Wireless.asp?displaypass=1"); //2.4g
        }

        if (types.contains(TYPE_WIRELESS_5G)) {//5g配置
            getRouterSetting(commandStrBase, "get_Wireless_5g.asp?displaypass=1");//5g
        }

        if (types.contains(TYPE_ADVANCED)) {// 高级配置
            getRouterSetting(commandStrBase, "get_Internet.asp");
            getRouterSetting(commandStrBase, "get_Admin.asp");
            getRouterSetting(commandStrBase, "get_LogDnsQuery.asp");
        }

        // Sent once every call has returned, even if some pages sent ROUTER_ERROR or
        // ROUTER_API_CHANGE, so a listener can see failure events followed by CONNECT_SUCCESS in
        // the same round.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, RouterEvent.CONNECT_SUCCESS));
        }
        Logger.debug(tag, "getRouterSettingsByAddress", "----------send CONNECT_SUCCESS msg");
    }

    /**
     * Fetches one page, parses it into the RouterSettings store chosen by cmdKey, and, while every
     * page so far in the round has succeeded, clears pending changes and backs up the settings.
     */
    private void getRouterSetting(String commandStrBase, String cmdKey) {
        String strRsp = null;
        Object result;

        try {
            // Incremented before the request, so a failed request still counts and keeps the two
            // counters apart for the rest of the round.
            requestCounter++;
            result = requestBytes(commandStrBase + cmdKey, null, null, GET_METHOD);
            // A String reply is used as is and a byte[] reply is decoded with the platform default
            // charset; null or any other type leaves strRsp null, which is reported as
            // ROUTER_ERROR below.
            if (result != null && result instanceof String) {
                String resultStr = (String) result;
                strRsp = resultStr;
            } else if (result != null && result instanceof byte[]) {
                byte[] resultBytes = (byte[]) result;
                String resultStr = new String(resultBytes);
                strRsp = resultStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "getRouterSetting", e.getMessage());
            strRsp = null;
        }

        // Without a usable body nothing is parsed and responseCounter is not advanced, so no
        // backup happens for the remaining pages of this round.
        if (strRsp == null) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
            }
        } else {
            // The parsers receive single-line text with every tab, CR and LF removed.
            strRsp = stripLineBreaks(strRsp);

            Logger.info(tag, "getRouterSetting", "configType = " + cmdKey);
            Logger.info(tag, "getRouterSetting", "strRsp length = " + strRsp.length());
            boolean isSuccess = false;
            try {
                // Each branch clears the dirty flag of the group it reloads; applySettings posts a
                // group only when that flag is set, so freshly fetched values are not sent back
                // unless edited again. Here dirtyGeneral gates the form_network post.
                if ("get_Network.asp".equals(cmdKey)) {
                    RouterSettings routerSettings = RouterSettings.getInstance();
                    routerSettings.dirtyGeneral = false;
                    // The field constants are one-based positions; subtracting one gives the
                    // zero-based array slot, the same convention applySettings uses when reading
                    // configValues.
                    isSuccess = routerSettings.parseXML(strRsp, RouterSettings.ConfigField.VALUE_10 - 1, routerSettings.configValues);
                    Logger.info(tag, "getRouterSetting", "GET_NETWORK isSuccess1 = true");
                } else if ("get_Internet.asp".equals(cmdKey)) {
                    RouterSettings routerSettings = RouterSettings.getInstance();
                    routerSettings.dirtyDns = false;
                    isSuccess = routerSettings.parseXML(strRsp, RouterSettings.BasicField.VALUE_7 - 1, routerSettings.basicValues);
                    Logger.info(tag, "getRouterSetting", "GET_INTERNET isSuccess2 = true");
                } else if ("get_Wireless.asp?displaypass=1".equals(cmdKey)) {
                    try {
                        // Re-encoding each char as one ISO-8859-1 byte and decoding those bytes as
                        // UTF-8 rebuilds multibyte text, such as a non-ASCII SSID, that had been
                        // read one byte per char. If the charset lookup throws, strRsp keeps its
                        // previous value.
                        strRsp = new String(strRsp.getBytes("iso-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        Logger.error(tag, "getRouterSetting", ex.getMessage());
                    }
                    RouterSettings routerSettings = RouterSettings.getInstance();
                    // dirtyBasic gates the form_wireless post in applySettings.
                    routerSettings.dirtyBasic = false;
                    Logger.info(routerSettings.tag, "updateWireless", "updateWireless 24g config length = " + strRsp.length());
                    // "&" is escaped first so the entities added after it are not escaped again.
                    // Done later, an escaped quote would turn into "&amp;quot;".
                    isSuccess = routerSettings.parseRouterSettings(RouterSettings.escapeSsid(strRsp.replaceAll("\r\n", "")
                            .replaceAll("\n", "")
                            .replaceAll("\t", "")
                            .replaceAll("&", "&amp;")
                            .replaceAll("'", "&apos;")
                            .replaceAll("\"", "&quot;")), routerSettings.basicSettings);
                    Logger.info(tag, "getRouterSetting", "GET_WIRELESS_PWD isSuccess3 = true");
                } else if ("get_Wireless_5g.asp?displaypass=1".equals(cmdKey)) {
                    try {
                        strRsp = new String(strRsp.getBytes("iso-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        Logger.error(tag, "getRouterSetting", ex.getMessage());
                    }
                    RouterSettings routerSettings = RouterSettings.getInstance();
                    routerSettings.dirtyAdvanced = false;
                    Logger.info(routerSettings.tag, "updateWireless5g", "updateWireless 5g config length = " + strRsp.length());
                    // Same decoding and escaping as the 2.4 GHz page, filling advancedSettings;
                    // dirtyAdvanced, cleared above, gates the form_wireless_5g post.
                    isSuccess = routerSettings.parseRouterSettings(RouterSettings.escapeSsid(strRsp.replaceAll("\r\n", "")
                            .replaceAll("\n", "")
                            .replaceAll("\t", "")
                            .replaceAll("&", "&amp;")
                            .replaceAll("'", "&apos;")
                            .replaceAll("\"", "&quot;")), routerSettings.advancedSettings);
                    Logger.info(tag, "getRouterSetting", "GET_WIRELESS_5G_PWD isSuccess4 = true");
                } else if ("get_Dhcpclient.asp".equals(cmdKey)) {
                    // The DHCP client list goes through loadWirelessXml and no dirty flag is reset
                    // for it.
                    isSuccess = RouterSettings.getInstance().loadWirelessXml(strRsp);
                    Logger.info(tag, "getRouterSetting", "GET_DHCPCLIENT isSuccess5 = " + isSuccess);
                } else if ("get_Admin.asp".equals(cmdKey)) {
                    RouterSettings routerSettings = RouterSettings.getInstance();
                    routerSettings.dirtyToggle = false;
                    // The admin page fills toggleValues, whose first two slots are what form_admin
                    // posts.
                    isSuccess = routerSettings.parseXML(strRsp, RouterSettings.ToggleOption.VALUE_3 - 1, routerSettings.toggleValues);
                    Logger.info(tag, "getRouterSetting", "GET_ADMIN isSuccess6 = true");
                } else if ("get_Macfilter.asp".equals(cmdKey)) {
                    isSuccess = RouterSettings.getInstance().parseMacFilter(strRsp);
                    Logger.info(tag, "getRouterSetting", "GET_MACFILTER isSuccess7 = " + isSuccess);
                } else if ("get_WlanAcl.asp".equals(cmdKey)) {
                    isSuccess = RouterSettings.getInstance().parseWlanAcl(strRsp);
                    Logger.info(tag, "getRouterSetting", "GET_WLANACL isSuccess8 = " + isSuccess);
                } else if ("get_Email.asp?displaypass=0".equals(cmdKey) ||
                        "get_Email.asp?displaypass=1".equals(cmdKey)) {
                    // Both displaypass variants are accepted although only displaypass=1 is
                    // requested above; dirtyAcl gates the email settings post.
                    RouterSettings routerSettings = RouterSettings.getInstance();
                    routerSettings.dirtyAcl = false;
                    isSuccess = routerSettings.parseXML(strRsp, RouterSettings.AclOption.VALUE_15 - 1, routerSettings.aclValues);
                    Logger.info(tag, "getRouterSetting", "GET_EMAIL/GET_EMAIL_PWD isSuccess9 = true");
                } else if ("get_Logopt.asp".equals(cmdKey)) {
                    RouterSettings routerSettings = RouterSettings.getInstance();
                    routerSettings.dirtyWlan = false;
                    // Log options fill wlanValues, whose slots two to four are posted by the log
                    // options form; dirtyWlan gates that post.
                    isSuccess = routerSettings.parseXML(strRsp, RouterSettings.WlanOption.VALUE_5 - 1, routerSettings.wlanValues);
                    Logger.info(tag, "getRouterSetting", "GET_LOGOPT isSuccess10 = true");
                } else if ("get_LogDnsQuery.asp".equals(cmdKey)) {
                    // DNS query log is parsed without touching any dirty flag; refresh reloads the
                    // same page on its own later.
                    isSuccess = RouterSettings.getInstance().parseDnsQuery(strRsp);
                    Logger.info(tag, "getRouterSetting", "GET_DNSQUERY isSuccess11 = " + isSuccess);
                } else if ("get_TriggedEventHistory.asp".equals(cmdKey)) {
                    RouterSettings routerSettings = RouterSettings.getInstance();
                    // A null routerModel makes the equals call below throw; the catch then sends
                    // ROUTER_ERROR and the failure path also sends ROUTER_API_CHANGE. The escaping
                    // uses literal replace with the same ampersand-first order as the wireless
                    // pages.
                    String modelName = routerModel;
                    Logger.info(routerSettings.tag, "updateTriggedEventHistory", "config = " + strRsp);
                    // DIR-865L 的事件历史不做转义
                    isSuccess = routerSettings.parseEventHistory(!modelName.equals("DIR-865L")
                            ? strRsp.replaceAll("\r\n", "")
                            .replaceAll("\n", "")
                            .replaceAll("\t", "")
                            .replace("&", "&amp;")
                            .replace("'", "&apos;")
                            .replace("\"", "&quot;") : strRsp);
                    Logger.info(tag, "getRouterSetting", "GET_TRIGGEREVENTHISTORY isSuccess12 = " + isSuccess);
                } else {
                    // An unrecognised cmdKey counts as a parse failure and is reported as
                    // ROUTER_API_CHANGE below.
                    isSuccess = false;
                }
            } catch (Exception e) {
                // A parser exception leaves isSuccess false, so for the same page the listener
                // receives ROUTER_ERROR here and ROUTER_API_CHANGE below.
                e.printStackTrace();
                Logger.error(tag, "getRouterSetting", e.getMessage());
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                }
            }

            // Example: with three pages that all parse, the counters match after each one (1=1,
            // 2=2, 3=3), so clearChanges and backupSettings run after every page, the last time
            // with all data loaded. If page one fails, page two gives 1 against 2, and every later
            // page returns early with no backup.
            if (isSuccess) {
                responseCounter++;
                Logger.info(tag, "getRouterSetting", "responseCounter = " + responseCounter);
                // The comparison is done under lock; the increment above is outside it.
                synchronized (lock) {
                    if (responseCounter != requestCounter) {
                        return;
                    }
                }
                RouterSettings.getInstance().clearChanges();
                RouterSettings.getInstance().backupSettings();
            } else {
                Logger.debug(tag, "getRouterSetting", "onSuccess->routerError");
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_API_CHANGE));
                }
            }
        }
    }

    /**
     * Removes every tab, CR and LF anywhere in the text, not only at the end: "a\r\n\tb" becomes
     * "ab". Null is passed through as null.
     */
    private static String stripLineBreaks(String strRsp) {
        if (strRsp == null) return null;
        strRsp = strRsp.replace("\t", "").replace("\r", "").replace("\n", "");
        return strRsp;
    }

    /**
     * When needReboot is true, posts each dirty settings group that types allows; then, if types
     * contains TYPE_BASIC and every post succeeded, sends form_apply. Returns true only when
     * TYPE_BASIC is present and no post failed. Every request blocks the calling thread.
     */
    public final boolean applySettings(boolean needReboot) {
        String commandStrBase = resolveUrl("");
        Logger.info(tag, "requestForReboot", "commandStr:" + commandStrBase);
        String postResult;
        // Starts true and is AND-ed with each post's outcome; & and &= do not short-circuit and no
        // block checks it first, so later dirty groups are still posted after a failure. Example:
        // network replies "ok", wireless replies "timeout", giving true & false = false; the
        // remaining groups still post, backup is skipped and form_apply is not sent.
        boolean isSuccess = true;

        HashMap<String, String> formMap = new HashMap<String, String>();
        if (needReboot) {
            // One map is reused across groups; blocks that build their fields by hand clear it
            // first and add settingsChanged=1.
            HashMap<String, String> networkMap = new HashMap<String, String>();

            if (RouterSettings.getInstance().dirtyGeneral
                    && types.contains(TYPE_ADVANCED)) {
                RouterSettings routerSettings = RouterSettings.getInstance();
                networkMap.clear();
                networkMap.put("settingsChanged", "1");
                networkMap.put("config.lan_network_address", routerSettings.configValues[RouterSettings.ConfigField.VALUE_3 - 1]);
                networkMap.put("config.dhcp_server_enabled", routerSettings.configValues[RouterSettings.ConfigField.VALUE_4 - 1]);
                postResult = RequestHelper.request(commandStrBase + "/goform/form_network", networkMap);
                // A post counts as successful when the reply contains "ok" anywhere; a "timeout"
                // reply lacks "ok" and so also fails here.
                isSuccess = isSuccess & postResult.contains("ok");
                Logger.info(tag, "saveSettings", "  config network :postResult = " + postResult + " ,isSuccess = " + isSuccess);

                // On timeout the sslPort is changed and ROUTER_ERROR is sent, and the method goes
                // on to the next group rather than stopping.
                if (postResult.equals("timeout")) {
                    Config.sslPort = 4;
                    Logger.debug(tag, "saveSettings", "saveSettings->networkChanged");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }

            if (RouterSettings.getInstance().dirtyBasic
                    && types.contains(TYPE_WIRELESS)) {
                RouterSettings routerSettings = RouterSettings.getInstance();
                networkMap.clear();
                networkMap.put("settingsChanged", "1");
                // Values are copied from basicSettings by key; HashMap.get returns null for an
                // absent key, so that form field is then put with a null value.
                networkMap.put("f_enable", routerSettings.basicSettings.get(RouterSettings.BasicKey.WIRELESS_STA.key));
                networkMap.put("f_channel", routerSettings.basicSettings.get(RouterSettings.BasicKey.CHANNEL.key));
                networkMap.put("f_auto_channel", routerSettings.basicSettings.get(RouterSettings.BasicKey.F_AUTO_CHANNEL.key));
                // The hidden-SSID flag, WEP auth type and WEP format are fixed strings and do not
                // come from the stored settings.
                networkMap.put("f_ap_hidden", "0");
                networkMap.put("f_ssid", routerSettings.basicSettings.get(RouterSettings.BasicKey.SSID.key));
                networkMap.put("f_authentication", routerSettings.basicSettings.get(RouterSettings.BasicKey.F_AUTHENTICATION.key));
                networkMap.put("f_wep_auth_type", "1");
                String cipherType = routerSettings.basicSettings.get(RouterSettings.BasicKey.CIPHER_TYPE.key);
                // Cipher is limited to "1", "2" or "3"; null or any other value falls back to "3".
                // Example: "2" stays "2", "5" becomes "3", null becomes "3".
                networkMap.put("f_cipher", cipherType == null || !cipherType.equals("1") && !cipherType.equals("2") && !cipherType.equals("3") ? "3" : cipherType);
                networkMap.put("f_wep_len", routerSettings.basicSettings.get(RouterSettings.BasicKey.F_WEP_LEN.key));
                networkMap.put("f_wep_format", "1");
                networkMap.put("f_wep_def_key", routerSettings.basicSettings.get(RouterSettings.BasicKey.F_WEP_DEF_KEY.key));
                networkMap.put("f_wep", routerSettings.basicSettings.get(RouterSettings.BasicKey.F_WEP.key));
                networkMap.put("f_wpa_psk", routerSettings.basicSettings.get(RouterSettings.BasicKey.F_WPS_PSK.key));
                String pskType = routerSettings.basicSettings.get(RouterSettings.BasicKey.F_WPA_PSK_TYPE.key);
                // PSK type "1" is kept; anything else, including null, is sent as "2".
                networkMap.put("f_wpa_psk_type", pskType == null || !pskType.equals("1") ? "2" : pskType);
                networkMap.put("f_radius_ip1", routerSettings.basicSettings.get(RouterSettings.BasicKey.F_RADIUS_IP1.key));
                networkMap.put("f_radius_port1", routerSettings.basicSettings.get(RouterSettings.BasicKey.F_RADIUS_PORT1.key));
                networkMap.put("f_radius_secret1", routerSettings.basicSettings.get(RouterSettings.BasicKey.F_RADIUS_SECRET1.key));
                postResult = RequestHelper.request(commandStrBase + "/goform/form_wireless", networkMap);
                isSuccess &= postResult.contains("ok");
                Logger.info(tag, "saveSettings", "  config wireless :postResult = " + postResult + " ,isSuccess = " + isSuccess);

                if (postResult.equals("timeout")) {
                    Config.sslPort = 4;
                    Logger.debug(tag, "saveSettings", "saveSettings->wirelessChanged");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }

            if (RouterSettings.getInstance().dirtyAdvanced
                    && types.contains(TYPE_WIRELESS_5G)) {
                // Mirrors the 2.4 GHz block, reading advancedSettings with AdvancedKey and posting
                // form_wireless_5g.
                RouterSettings routerSettings = RouterSettings.getInstance();
                networkMap.clear();
                networkMap.put("settingsChanged", "1");
                networkMap.put("f_enable", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.WIRELESS_STA.key));
                networkMap.put("f_channel", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.CHANNEL.key));
                networkMap.put("f_auto_channel", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_AUTO_CHANNEL.key));
                networkMap.put("f_ap_hidden", "0");
                networkMap.put("f_ssid", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.SSID.key));
                networkMap.put("f_authentication", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_AUTHENTICATION.key));
                networkMap.put("f_wep_auth_type", "1");
                String cipherType = routerSettings.advancedSettings.get(RouterSettings.BasicKey.CIPHER_TYPE.key);
                networkMap.put("f_cipher", cipherType == null || !cipherType.equals("1") && !cipherType.equals("2") && !cipherType.equals("3") ? "3" : cipherType);
                networkMap.put("f_wep_len", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_WEP_LEN.key));
                networkMap.put("f_wep_format", "1");
                networkMap.put("f_wep_def_key", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_WEP_DEF_KEY.key));
                networkMap.put("f_wep", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_WEP.key));
                networkMap.put("f_wpa_psk", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_WPS_PSK.key));
                String pskType = routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_WPA_PSK_TYPE.key);
                networkMap.put("f_wpa_psk_type", pskType == null || !pskType.equals("1") ? "2" : pskType);
                networkMap.put("f_radius_ip1", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_RADIUS_IP1.key));
                networkMap.put("f_radius_port1", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_RADIUS_PORT1.key));
                networkMap.put("f_radius_secret1", routerSettings.advancedSettings.get(RouterSettings.AdvancedKey.F_RADIUS_SECRET1.key));
                postResult = RequestHelper.request(commandStrBase + "/goform/form_wireless_5g", networkMap);
                isSuccess &= postResult.contains("ok");
                Logger.info(tag, "saveSettings", "  config wireless 5g :postResult = " + postResult + " ,isSuccess = " + isSuccess);

                if (postResult.equals("timeout")) {
                    Config.sslPort = 4;
                    Logger.debug(tag, "saveSettings", "saveSettings->wireless5gChanged");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }

            // dirtyWireless gates the MAC filter post, whose fields are filled into the shared map
            // by fillMacFilterMap.
            if (RouterSettings.getInstance().dirtyWireless
                    && types.contains(TYPE_BASIC)) {
                RouterSettings.getInstance().fillMacFilterMap(networkMap);
                postResult = RequestHelper.request(commandStrBase + "/goform/form_macfilter", networkMap);
                isSuccess &= postResult.contains("ok");
                Logger.info(tag, "saveSettings", "  config macfilter :postResult = " + postResult + " ,isSuccess = " + isSuccess);

                if (postResult.equals("timeout")) {
                    Config.sslPort = 4;
                    Logger.debug(tag, "saveSettings", "saveSettings->macFilterChanged");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }

            // dirtyMacFilter gates the WLAN ACL post, whose fields are filled by fillWlanAclMap.
            if (RouterSettings.getInstance().dirtyMacFilter
                    && types.contains(TYPE_BASIC)) {
                RouterSettings.getInstance().fillWlanAclMap(networkMap);
                postResult = RequestHelper.request(commandStrBase + "/goform/form_wlan_acl", networkMap);
                isSuccess &= postResult.contains("ok");
                Logger.info(tag, "saveSettings", "  config wlanacl :postResult = " + postResult + " ,isSuccess = " + isSuccess);

                if (postResult.equals("timeout")) {
                    Config.sslPort = 4;
                    Logger.debug(tag, "saveSettings", "saveSettings->wlanAlcChanged");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }

            if (RouterSettings.getInstance().dirtyToggle
                    && types.contains(TYPE_ADVANCED)) {
                RouterSettings routerSettings = RouterSettings.getInstance();
                networkMap.clear();
                networkMap.put("settingsChanged", "1");
                networkMap.put("config.web_server_allow_wan_http", routerSettings.toggleValues[RouterSettings.ToggleOption.VALUE_1 - 1]);
                networkMap.put("config.web_server_wan_port_http", routerSettings.toggleValues[RouterSettings.ToggleOption.VALUE_2 - 1]);
                postResult = RequestHelper.request(commandStrBase + "/goform/form_admin", networkMap);
                isSuccess &= postResult.contains("ok");
                Logger.info(tag, "saveSettings", "  config admin :postResult = " + postResult + " ,isSuccess = " + isSuccess);

                if (postResult.equals("timeout")) {
                    Config.sslPort = 4;
                    Logger.debug(tag, "saveSettings", "saveSettings->adminChanged");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }

            // Port forwarding is the only group posted without checking types.
            if (RouterSettings.getInstance().dirtyPortForward) {
                RouterSettings.getInstance().fillPortForwardMap(networkMap);
                postResult = RequestHelper.request(commandStrBase + "/goform/form_portforwarding", networkMap);
                isSuccess &= postResult.contains("ok");
                Logger.info(tag, "saveSettings", "  config portforwarding :postResult = " + postResult + " ,isSuccess = " + isSuccess);

                if (postResult.equals("timeout")) {
                    Config.sslPort = 4;
                    Logger.debug(tag, "saveSettings", "saveSettings->portForwardingChanged");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }

            if (RouterSettings.getInstance().dirtyAcl
                    && types.contains(TYPE_BASIC)) {
                RouterSettings routerSettings = RouterSettings.getInstance();
                networkMap.clear();
                networkMap.put("settingsChanged", "1");
                // aclValues slots are mapped to the syslog and SMTP fields; slots 3, 4, 5 and 15
                // are not sent, while the three log option flags and the email action are fixed
                // strings.
                networkMap.put("config.log_to_syslog", routerSettings.aclValues[RouterSettings.AclOption.VALUE_1 - 1]);
                networkMap.put("config.log_syslog_addr", routerSettings.aclValues[RouterSettings.AclOption.VALUE_2 - 1]);
                networkMap.put("log_opt_system", "true");
                networkMap.put("log_opt_dropPackets", "true");
                networkMap.put("log_opt_SysActivity", "true");
                networkMap.put("config.smtp_email_addr", routerSettings.aclValues[RouterSettings.AclOption.VALUE_6 - 1]);
                networkMap.put("config.smtp_email_subject", routerSettings.aclValues[RouterSettings.AclOption.VALUE_7 - 1]);
                networkMap.put("config.smtp_email_from_email_addr", routerSettings.aclValues[RouterSettings.AclOption.VALUE_8 - 1]);
                networkMap.put("config.smtp_email_server_addr", routerSettings.aclValues[RouterSettings.AclOption.VALUE_9 - 1]);
                networkMap.put("config.smtp_email_acc_name", routerSettings.aclValues[RouterSettings.AclOption.VALUE_11 - 1]);
                networkMap.put("config.smtp_email_pass", routerSettings.aclValues[RouterSettings.AclOption.VALUE_12 - 1]);
                networkMap.put("config.smtp_email_action", "false");
                networkMap.put("config.smtp_email_port", routerSettings.aclValues[RouterSettings.AclOption.VALUE_13 - 1]);
                networkMap.put("config.smtp_email_secret", routerSettings.aclValues[RouterSettings.AclOption.VALUE_14 - 1]);
                networkMap.put("config.smtp_email_enable_smtp_auth", routerSettings.aclValues[RouterSettings.AclOption.VALUE_10 - 1]);

                postResult = RequestHelper.request(commandStrBase + "/goform/form_emailsetting", networkMap);
                isSuccess &= postResult.contains("ok");
                Logger.info(tag, "saveSettings", "  config email :postResult = " + postResult + " ,isSuccess = " + isSuccess);

                if (postResult.equals("timeout")) {
                    Config.sslPort = 4;
                    Logger.debug(tag, "saveSettings", "saveSettings->emailChanged");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }

            if (RouterSettings.getInstance().dirtyWlan
                    && types.contains(TYPE_BASIC)) {
                RouterSettings routerSettings = RouterSettings.getInstance();
                networkMap.clear();
                networkMap.put("settingsChanged", "1");
                // log_enable is derived: "0" when none of slots two to four equals "1", otherwise
                // "1". Example: "0","1","0" gives "1"; "0","0","0" gives "0".
                if (!routerSettings.wlanValues[RouterSettings.WlanOption.VALUE_2 - 1].equals("1")
                        && !routerSettings.wlanValues[RouterSettings.WlanOption.VALUE_3 - 1].equals("1")
                        && !routerSettings.wlanValues[RouterSettings.WlanOption.VALUE_4 - 1].equals("1")) {
                    networkMap.put("config.log_enable", "0");
                } else {
                    networkMap.put("config.log_enable", "1");
                }
                networkMap.put("config.log_userloginfo", routerSettings.wlanValues[RouterSettings.WlanOption.VALUE_2 - 1]);
                networkMap.put("config.log_fwupgrade", routerSettings.wlanValues[RouterSettings.WlanOption.VALUE_3 - 1]);
                networkMap.put("config.log_wirelesswarn", routerSettings.wlanValues[RouterSettings.WlanOption.VALUE_4 - 1]);

                postResult = RequestHelper.request(commandStrBase + "/goform/form_solsalix_log_opt", networkMap);
                isSuccess &= postResult.contains("ok");
                Logger.debug(tag, "saveSettings", "  config logopt :postResult = " + postResult + " ,isSuccess = " + isSuccess);

                if (postResult.equals("timeout")) {
                    Config.sslPort = 4;
                    Logger.debug(tag, "saveSettings", "saveSettings->logOptChanged");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                    }
                }
            }

            isSuccess &= true;

            //之前所有的保存均是用的post操作，如果成功才进行提交
            if (isSuccess) {
                // Runs only if every attempted post succeeded; with no dirty group allowed by
                // types, isSuccess stays true and the backup still runs.
                RouterSettings.getInstance().clearChanges();
                RouterSettings.getInstance().backupSettings();
            }
        }

        // Without TYPE_BASIC no apply is sent and false is returned even if every post succeeded.
        // When needReboot is false this apply step is the only request made.
        if (types.contains(TYPE_BASIC)) {
            if (isSuccess) {
                RouterSettings.getInstance();
                formMap.clear();
                formMap.put("settingsChanged", "1");
                formMap.put("Sta_type", "0");
                formMap.put("Sta_reboot", "1");
                // The apply reply is only logged; clearChanges runs whatever it contains, and
                // isSuccess keeps its value from the posts.
                postResult = RequestHelper.request(commandStrBase + "/goform/form_apply", formMap);
                Logger.info(tag, "requestForReboot", "postResult = " + postResult);
                RouterSettings.getInstance().clearChanges();
            } else {
                Logger.info(tag, "requestForReboot", "requestForReboot->routerError");
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
                }
            }
        } else {
            isSuccess &= false;
        }

        return isSuccess;
    }

    /**
     * Refreshes the DNS query log on a worker thread. The result is sent with what 200, unlike the
     * what 0 used by the other RouterController events, even when the fetch failed.
     */
    public final void refresh() {
        new Thread() {
            @Override
            public final void run() {
                // A null from performRequest is passed straight to parseDnsQuery, and the boolean
                // that parseDnsQuery returns is not used.
                String postResult = performRequest("/solsalix/get_LogDnsQuery.asp");
                RouterSettings.getInstance().parseDnsQuery(postResult);
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(200, RouterEvent.ROUTER_HISTORY_REFRESH));
                }
            }
        }.start();
    }

    /**
     * GET helper: returns null when the reply is not a String or the request throws, sending
     * ROUTER_ERROR in the throw case. Unlike getRouterSetting, a byte[] reply is not decoded here
     * and yields null. Line breaks are stripped from any text returned.
     */
    final String performRequest(String leafUrl) {
        String requestUrl = resolveUrl(leafUrl);
        Logger.info(tag, "performRequestForRouter", "commandStr:" + requestUrl);

        String result = null;
        try {
            Object responseObj = requestBytes(requestUrl, null, null, GET_METHOD);
            if (responseObj != null && responseObj instanceof String) {
                String responseStr = (String) responseObj;
                result = responseStr;
            }
            Logger.info(tag, "performRequestForRouter", "----------performRequestForRouter commandStr = " + requestUrl + "     -----result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "getRouterSetting", e.getMessage());
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(0, RouterEvent.ROUTER_ERROR));
            }
        }
        result = stripLineBreaks(result);
        return result;
    }


    /**
     * POST helper used by login; it starts from "" so a failed or non-String reply returns ""
     * rather than null, letting callers call contains and equals directly. Unlike performRequest
     * it sends no handler event when the request throws.
     */
    private String postWithParams(String leafUrl, HashMap<String, String> entityParams) {
        String requestUrl = resolveUrl(leafUrl);
        Logger.info(tag, "performRequestForRouter", "commandStr:" + requestUrl);

        String result = "";
        try {
            Object responseObj = requestBytes(requestUrl, entityParams, null, POST_METHOD);
            if (responseObj != null && responseObj instanceof String) {
                String responseStr = (String) responseObj;
                result = responseStr;
            }
            Logger.debug(tag, "performPostWithParams", "----------isLogin result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "performPostWithParams", e.getMessage());
        }
        result = stripLineBreaks(result);
        return result;
    }
}
