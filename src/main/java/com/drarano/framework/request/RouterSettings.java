/*
 * Holds one shared in-memory copy of a router's settings and tracks which sections have been
 * edited since the last snapshot. The parse methods read XML replies into several forms: flat
 * String arrays addressed by 1-based field constants, key/value maps, or MacFilter, WlanAcl,
 * EventHistory and DnsQueryEntry objects. The fill*Map methods turn that state back into flat
 * key/value maps. backupSettings must run before restoreSettings, which copies from the saved
 * snapshots that stay null until then. Each setter stores a value and recomputes its section's
 * dirty flag against the snapshot, and hasChanges ORs all the flags. Setters read
 * SharedPreferences through the public context field, so that field must be assigned first.
 */
package com.drarano.framework.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarano.framework.log.Logger;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class RouterSettings
{
    /**
     * Created on the first getInstance call, then shared by every caller.
     */
    private static RouterSettings instance;
    // slots the router's MAC filter and WLAN ACL forms hold (fillWlanAclMap fills all 25)
    public static final int MAX_MACFILTER_COUNT = 25;
    public static final int MAX_WLANACL_COUNT = 25;
    /**
     * Must be assigned before any set* method runs, because readRemindPreference opens
     * SharedPreferences through it.
     */
    public Context context;
    /**
     * Nine slots (ConfigField.VALUE_10 - 1), so field f is stored at index f - 1.
     */
    public String[] configValues;
    public HashMap<String, String> advancedSettings;
    /**
     * Flat table of 253 entries with six fields each (1518 slots); field f of entry i sits at i *
     * 6 + f - 1.
     */
    public String[] wirelessValues;
    /**
     * One entry per distinct host, rebuilt on every parseDnsQuery call.
     */
    public Vector<DnsQueryEntry> dnsQueries;
    public boolean dirtyWireless;
    public MacFilter macFilter;
    public WlanAcl wlanAcl;
    public boolean dirtyMacFilter;
    public String[] aclValues;
    /**
     * Copy taken by backupSettings; restoreSettings copies it back into wlanAcl.
     */
    public WlanAcl savedWlanAcl;
    public MacFilter savedMacFilter;

    /**
     * Log tag passed to every Logger call; empty unless a caller sets it.
     */
    public String tag = "";
    public HashMap<String,String> basicSettings;
    /**
     * Snapshot compared with basicSettings in setBasicSetting; a HashMap never equals null, so
     * before any backup every edit counts as a change.
     */
    private HashMap<String,String> savedBasicSettings;
    private HashMap<String,String> savedAdvancedSettings;

    /**
     * Six fields per rule times 24 rules gives 144 slots, laid out like wirelessValues.
     */
    private String[] portForwardValues;
    private String[] savedConfigValues;
    /**
     * Six slots (BasicField.VALUE_7 - 1), read through getBasicValue with a 1-based field.
     */
    public String[] basicValues;
    public String[] toggleValues;
    private String[] savedToggleValues;
    private String[] savedPortForwardValues;
    private String[] savedAclValues;
    /**
     * Four slots (WlanOption.VALUE_5 - 1), compared with savedWlanValues in setWlanValue.
     */
    public String[] wlanValues;
    private String[] savedWlanValues;
    /**
     * hasChanges ORs these ten flags and clearChanges resets all of them.
     */
    public boolean dirtyGeneral;
    public boolean dirtyDns;
    public boolean dirtyBasic;
    public boolean dirtyAdvanced;
    public boolean dirtyToggle;
    public boolean dirtyPortForward;
    public boolean dirtyAcl;
    public boolean dirtyWlan;

    /**
     * Filled by parseEventHistory; only its unwelcome list is reachable through getters.
     */
    private EventHistory eventHistory;

    /**
     * 1-based field numbers for configValues; the array is sized VALUE_10 - 1 = 9, so VALUE_1 to
     * VALUE_9 are usable indexes and VALUE_10 only fixes the size.
     */
    public static final class ConfigField
    {
        private static final int ALL_VALUES[];
        public static final int VALUE_1;
        public static final int VALUE_2;
        public static final int VALUE_3;
        public static final int VALUE_4;
        public static final int VALUE_5;
        public static final int VALUE_6;
        public static final int VALUE_7;
        public static final int VALUE_8;
        public static final int VALUE_9;
        public static final int VALUE_10;

        protected ConfigField()
        {
        }

        static
        {
            VALUE_1 = 1;
            VALUE_2 = 2;
            VALUE_3 = 3;
            VALUE_4 = 4;
            VALUE_5 = 5;
            VALUE_6 = 6;
            VALUE_7 = 7;
            VALUE_8 = 8;
            VALUE_9 = 9;
            VALUE_10 = 10;
            ALL_VALUES = (new int[] {});
        }
    }

    /**
     * Field numbers for basicValues; the last constant minus one (7 - 1 = 6) is the slot count.
     */
    public static final class BasicField
    {
        private static final int ALL_VALUES[];
        public static final int VALUE_1;
        public static final int VALUE_2;
        public static final int VALUE_3;
        public static final int VALUE_4;
        public static final int VALUE_5;
        public static final int VALUE_6;
        public static final int VALUE_7;

        protected BasicField()
        {
        }

        static
        {
            VALUE_1 = 1;
            VALUE_2 = 2;
            VALUE_3 = 3;
            VALUE_4 = 4;
            VALUE_5 = 5;
            VALUE_6 = 6;
            VALUE_7 = 7;
            ALL_VALUES = (new int[] {
                VALUE_1, VALUE_2, VALUE_3, VALUE_4, VALUE_5, VALUE_6, VALUE_7
            });
        }
    }

    /**
     * Each constant carries the string used as its key in basicSettings, so getBasicSetting and
     * setBasicSetting always go through key rather than the constant name.
     */
    public static enum BasicKey
    {
        WIRELESS_STA("Wireless_sta"),
        DNS("dns"),
        F_AUTO_CHANNEL("f_auto_channel"),
        SSID("ssid"),
        CHANNEL("channel"),
        MAC("mac"),
        F_AUTHENTICATION("f_authentication"),
        F_WEP_AUTH_TYPE("f_wep_auth_type"),
        CIPHER_TYPE("cipher_type"),
        F_WEP_LEN(""),
        F_WEP_FORMAT("f_wep_format"),
        F_WEP_DEF_KEY(""),
        F_WEP(""),
        F_WPS_PSK(""),
        F_WPA_PSK_TYPE(""),
        F_RADIUS_IP1("f_radius_ip1"),
        F_RADIUS_PORT1("f_radius_port1"),
        F_RADIUS_SECRET1("f_radius_secret1");

        private BasicKey(String key)
        {
            this.key = key;
        }

        public final String key;
    }
    /**
     * Same key strings as BasicKey, but used against advancedSettings by getAdvancedSetting and
     * setAdvancedSetting.
     */
    public static enum AdvancedKey
    {
        WIRELESS_STA("Wireless_sta"),
        DNS("dns"),
        F_AUTO_CHANNEL("f_auto_channel"),
        SSID("ssid"),
        CHANNEL("channel"),
        MAC("mac"),
        F_AUTHENTICATION("f_authentication"),
        F_WEP_AUTH_TYPE("f_wep_auth_type"),
        CIPHER_TYPE("cipher_type"),
        F_WEP_LEN(""),
        F_WEP_FORMAT("f_wep_format"),
        F_WEP_DEF_KEY(""),
        F_WEP(""),
        F_WPS_PSK(""),
        F_WPA_PSK_TYPE(""),
        F_RADIUS_IP1("f_radius_ip1"),
        F_RADIUS_PORT1("f_radius_port1"),
        F_RADIUS_SECRET1("f_radius_secret1");

        private AdvancedKey(String key)
        {
            this.key = key;
        }

        public final String key;
    }
    
    /**
     * Per-entry field numbers for wirelessValues; VALUE_7 - 1 = 6 is both the field count and the
     * stride between entries.
     */
    public static final class WirelessField
    {
        private static final int ALL_VALUES[];
        public static final int VALUE_1;
        public static final int VALUE_2;
        public static final int VALUE_3;
        public static final int VALUE_4;
        public static final int VALUE_5;
        public static final int VALUE_6;
        public static final int VALUE_7;

        protected WirelessField()
        {
        }

        static
        {
            VALUE_1 = 1;
            VALUE_2 = 2;
            VALUE_3 = 3;
            VALUE_4 = 4;
            VALUE_5 = 5;
            VALUE_6 = 6;
            VALUE_7 = 7;
            ALL_VALUES = (new int[] {
                VALUE_1, VALUE_2, VALUE_3, VALUE_4, VALUE_5, VALUE_6, VALUE_7
            });
        }
    }

    /**
     * Per-rule field numbers for portForwardValues with the same stride of 6; fillPortForwardMap
     * reads VALUE_1 as the name, VALUE_3 and VALUE_4 as "from-to" port ranges and VALUE_5 as the
     * protocol.
     */
    public static final class PortForwardField
    {
        private static final int ALL_VALUES[];
        public static final int VALUE_1;
        public static final int VALUE_2;
        public static final int VALUE_3;
        public static final int VALUE_4;
        public static final int VALUE_5;
        public static final int VALUE_6;
        public static final int VALUE_7;

        protected PortForwardField()
        {
        }

        static
        {
            VALUE_1 = 1;
            VALUE_2 = 2;
            VALUE_3 = 3;
            VALUE_4 = 4;
            VALUE_5 = 5;
            VALUE_6 = 6;
            VALUE_7 = 7;
            ALL_VALUES = (new int[] {
                VALUE_1, VALUE_2, VALUE_3, VALUE_4, VALUE_5, VALUE_6, VALUE_7
            });
        }
    }

    /**
     * Field numbers for toggleValues, which holds VALUE_3 - 1 = 2 options.
     */
    public static final class ToggleOption
    {
        private static final int ALL_VALUES[];
        public static final int VALUE_1;
        public static final int VALUE_2;
        public static final int VALUE_3;

        protected ToggleOption()
        {
        }

        static
        {
            VALUE_1 = 1;
            VALUE_2 = 2;
            VALUE_3 = 3;
            ALL_VALUES = (new int[] {});
        }
    }

    /**
     * Field numbers for aclValues, which has VALUE_15 - 1 = 14 slots.
     */
    public static final class AclOption
    {
        private static final int ALL_VALUES[];
        public static final int VALUE_1;
        public static final int VALUE_2;
        public static final int VALUE_3;
        public static final int VALUE_4;
        public static final int VALUE_5;
        public static final int VALUE_6;
        public static final int VALUE_7;
        public static final int VALUE_8;
        public static final int VALUE_9;
        public static final int VALUE_10;
        public static final int VALUE_11;
        public static final int VALUE_12;
        public static final int VALUE_13;
        public static final int VALUE_14;
        public static final int VALUE_15;

        protected AclOption()
        {
        }

        static
        {
            VALUE_1 = 1;
            VALUE_2 = 2;
            VALUE_3 = 3;
            VALUE_4 = 4;
            VALUE_5 = 5;
            VALUE_6 = 6;
            VALUE_7 = 7;
            VALUE_8 = 8;
            VALUE_9 = 9;
            VALUE_10 = 10;
            VALUE_11 = 11;
            VALUE_12 = 12;
            VALUE_13 = 13;
            VALUE_14 = 14;
            VALUE_15 = 15;
            ALL_VALUES = (new int[] {
                    VALUE_1, VALUE_2, VALUE_3, VALUE_4, VALUE_5,
                    VALUE_6, VALUE_7, VALUE_8, VALUE_9, VALUE_10,
                    VALUE_11, VALUE_12, VALUE_13, VALUE_14, VALUE_15
             });
        }
    }
    /**
     * Field numbers for wlanValues, which has VALUE_5 - 1 = 4 slots.
     */
    public static final class WlanOption
    {
        private static final int ALL_VALUES[];
        public static final int VALUE_1;
        public static final int VALUE_2;
        public static final int VALUE_3;
        public static final int VALUE_4;
        public static final int VALUE_5;

        protected WlanOption()
        {
        }

        static
        {
            VALUE_1 = 1;
            VALUE_2 = 2;
            VALUE_3 = 3;
            VALUE_4 = 4;
            VALUE_5 = 5;
            ALL_VALUES = (new int[] {});
        }
    }
    /**
     * One DNS host and the answers gathered for it; answers are "first;fourth" pairs of the
     * semicolon fields parseDnsQuery reads. As an inner class it needs an enclosing RouterSettings
     * to be created.
     */
    public final class DnsQueryEntry
    {

        DnsQueryEntry()
        {
            host = "";
            answers = new Vector<String>();
        }

        public String host;
        public Vector<String> answers;
    }

    /**
     * The saved* snapshots are left null here, so backupSettings has to run before
     * restoreSettings. Array elements also start as null until a load or set call fills them.
     */
    private RouterSettings()
    {
        clearChanges();
        configValues = new String[ConfigField.VALUE_10 - 1];
        basicValues = new String[BasicField.VALUE_7 - 1];
        basicSettings = new HashMap<String,String>();
        advancedSettings = new HashMap<String, String>();
        macFilter=new MacFilter();
        wlanAcl=new WlanAcl();
        wirelessValues = new String[(WirelessField.VALUE_7 - 1) * 253];
        portForwardValues = new String[(PortForwardField.VALUE_7 - 1) * 24];
        toggleValues = new String[ToggleOption.VALUE_3 - 1];
        aclValues = new String[AclOption.VALUE_15 - 1];
        wlanValues = new String[WlanOption.VALUE_5 - 1];
        dnsQueries = new Vector<DnsQueryEntry>();
        eventHistory = new EventHistory();
    }

    public static RouterSettings getInstance()
    {
        if(instance == null)
            instance = new RouterSettings();
        return instance;
    }

    public final boolean hasChanges()
    {
        // The non-short-circuit | evaluates every flag, which gives the same result as || here.
        return dirtyGeneral | dirtyDns | dirtyBasic |dirtyAdvanced |dirtyWireless | dirtyMacFilter|dirtyToggle|dirtyPortForward | dirtyAcl | dirtyWlan;
    }

    public final void clearChanges()
    {
        dirtyGeneral = false;
        dirtyDns = false;
        dirtyBasic=false;
        dirtyAdvanced=false;
        dirtyWireless = false;
        dirtyMacFilter=false;
        dirtyToggle=false;
        dirtyPortForward =false;
        dirtyAcl = false;
        dirtyWlan=false;
    }

    /**
     * Arrays and maps are shallow-cloned, which is enough because they hold only immutable
     * Strings. MacFilter and WlanAcl are copied through copy(), which gives the snapshot its own
     * vectors. wirelessValues, basicValues and dnsQueries are not snapshotted, so restoreSettings
     * leaves them as they are.
     */
    public final void backupSettings()
    {
        savedConfigValues = (String[])configValues.clone();
        savedBasicSettings = (HashMap<String,String>)basicSettings.clone();
        savedAdvancedSettings=(HashMap<String,String>)advancedSettings.clone();
        savedMacFilter=(MacFilter) macFilter.copy();
        savedWlanAcl=(WlanAcl) wlanAcl.copy();
        savedToggleValues=(String[])toggleValues.clone();
        savedPortForwardValues=(String[]) portForwardValues.clone();
        savedAclValues=(String[])aclValues.clone();
        savedWlanValues=(String[])wlanValues.clone();
    }

    /**
     * Flags are cleared first because the restored state equals the snapshot. Each snapshot is
     * cloned again rather than assigned, so later edits cannot alter it and restore can be
     * repeated; calling this before backupSettings throws NullPointerException on the first clone.
     */
    public final void restoreSettings()
    {
        clearChanges();
        configValues = (String[])savedConfigValues.clone();
        basicSettings=(HashMap<String,String>)savedBasicSettings.clone();
        advancedSettings=(HashMap<String,String>)savedAdvancedSettings.clone();
        macFilter=(MacFilter) savedMacFilter.copy();
        wlanAcl=(WlanAcl) savedWlanAcl.copy();
        toggleValues=(String[])savedToggleValues.clone();
        portForwardValues=(String[]) savedPortForwardValues.clone();
        aclValues=(String[]) savedAclValues.clone();
        wlanValues=(String[]) savedWlanValues.clone();
    }

    /**
     * field is 1-based, valid from 1 to 6; field 1 reads index 0.
     */
    public final String getBasicValue(int field)
    {
    	return basicValues[field - 1];
    }
    
    // escapes quotes and drops markup characters inside the <ssid> element
    public static String escapeSsid(String xml)
    {
        String ssid_s = "<ssid>";
        String ssid_e = "</ssid>";
        // Start is the first character after the opening tag and end is the last closing tag; for
        // "<a><ssid>x</ssid></a>" begin is 3 + 6 = 9 and end is 10, giving "x".
        int ssid_begin = xml.indexOf(ssid_s) + ssid_s.length();
        int ssid_end = xml.lastIndexOf(ssid_e);
        String ssid = xml.substring(ssid_begin, ssid_end);
		// Ampersands are stripped before quotes are turned into entities; in the other order the &
		// of the new &apos; and &quot; would be removed too. For a'b"c the result is
		// a&apos;b&quot;c.
		ssid = ssid.replaceAll("&", "").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
		ssid = ssid.replaceAll("<", "");
		ssid = ssid.replaceAll(">", "");
		if (xml != null) {
			xml = xml.replace(xml.substring(ssid_begin, ssid_end), ssid);
		} else
			xml = "";
        return xml;
    }
    
    public final String getBasicSetting(BasicKey key)
    {
    	return basicSettings.get(key.key);
    }
    /**
     * Returns null when the key has not been stored yet.
     */
    public final String getAdvancedSetting(AdvancedKey key)
    {
        return advancedSettings.get(key.key);
    }


    /**
     * readRemindPreference runs first, so context must be set. Comparing the whole map with the
     * snapshot means that putting back the original value clears dirtyBasic again.
     */
    public final void setBasicSetting(BasicKey key, String value) {
        readRemindPreference();
        basicSettings.put(key.key, value);
        dirtyBasic = !basicSettings.equals(savedBasicSettings);
    }
    /**
     * Same scheme as setBasicSetting, applied to advancedSettings and dirtyAdvanced.
     */
    public final void setAdvancedSetting(AdvancedKey key, String value)
    {
        readRemindPreference();
        advancedSettings.put(key.key, value);
        dirtyAdvanced= !advancedSettings.equals(savedAdvancedSettings);
    }


    /**
     * Every slot is reset to the literal "" first, so no entry from an earlier load is left behind
     * and getWirelessCount stops after the last parsed entry.
     */
    public final boolean loadWirelessXml(String xml)
    {
        for(int i = 0; i < (WirelessField.VALUE_7 - 1) * 253; i++)
            wirelessValues[i] = "";

        return parseXML(xml, (WirelessField.VALUE_7 - 1) * 253, wirelessValues);
    }

    public final int getWirelessCount()
    {
        int count;
        // Steps six slots at a time and checks only the first field of each entry. The != test
        // compares references, so it stops on the "" literals written by loadWirelessXml and
        // parseXML.
        for(count = 0; count < (WirelessField.VALUE_7 - 1) * 253 && wirelessValues[count] != ""; count += WirelessField.VALUE_7 - 1)
            ;
        // If entries 0 and 1 are filled and slot 12 holds "", count ends at 12 and the result is
        // 12 / 6 = 2.
        return count / (WirelessField.VALUE_7 - 1);
    }

    public final String getWirelessValue(int field, int index)
    {
        // Example: field 3 of entry 2 reads index 2 * 6 + 2 = 14.
        return wirelessValues[index * (WirelessField.VALUE_7 - 1) + (field - 1)];
    }

    /**
     * Rebuilds map from macFilter with a fixed header of settingsChanged=1 and macFltMode=2. It
     * writes one group of keys per address and no padding. enables and hostnames need at least as
     * many elements as addresses, or elementAt throws.
     */
    public final void fillMacFilterMap(HashMap<String, String> map)
    {
        map.clear();
        map.put("settingsChanged", "1");
        map.put("macFltMode","2");
        for(int i = 0; i < getMacFilterCount(); i++)
        {
            String f_indexValue = "" + Integer.toString(i);
            String mac_key = "mac_" + Integer.toString(i);
            String max_hostname_key = "mac_hostname_" + Integer.toString(i);
            String sched_name_key = "sched_name_" + Integer.toString(i);
            // Colons are removed, so 00:11:22:33:44:55 is sent as 001122334455.
            String mac_v = getMacFilterAddress(i).replace(":", "");
            // The bare index string ("0", "1", …) is the key for the entry's enable value.
            map.put(f_indexValue, macFilter.enables.elementAt(i));
            map.put(mac_key, mac_v);
            map.put(max_hostname_key, macFilter.hostnames.elementAt(i));
            map.put(sched_name_key,"Always");
        }

    }
    public final int getMacFilterCount()
    {
        return macFilter.addresses.size();
    }

    public final String getMacFilterAddress(int index)
    {
        return macFilter.addresses.elementAt(index);
    }

    /**
     * Same layout as fillMacFilterMap but with macFltMode=1. The bare index key carries the
     * address with its colons, and mac_i carries it without them.
     */
    public final void fillWlanAclMap(HashMap<String, String> map)
    {
        map.clear();
        map.put("settingsChanged", "1");
        map.put("macFltMode", "1");

        for(int i = 0; i < getWlanAclCount(); i++)
        {
            String f_indexValue = "" + Integer.toString(i);
            String mac_key = "mac_" + Integer.toString(i);
            String enable_key = "entry_enable_" + Integer.toString(i);
            map.put(enable_key, wlanAcl.enables.elementAt(i));
            map.put(f_indexValue, wlanAcl.addresses.elementAt(i));
            map.put(mac_key, wlanAcl.addresses.elementAt(i).replace(":", ""));
        }
        // Pads the unused slots up to 25 with disabled, empty entries; with 3 addresses slots 3 to
        // 24 are padded, and with 25 or more nothing is padded.
        for(int i = getWlanAclCount(); i< MAX_WLANACL_COUNT; i++)
        {
            String f_indexValue = "" + Integer.toString(i);
            String mac_key = "mac_" + Integer.toString(i);
            String enable_key = "entry_enable_" + Integer.toString(i);
            map.put(enable_key, "0");
            map.put(f_indexValue, "");
            map.put(mac_key, "");
        }
    }
    public final int getWlanAclCount()
    {
        return wlanAcl.addresses.size();
    }

    public final String getWlanAclAddress(int index)
    {
        return wlanAcl.addresses.elementAt(index);
    }

    /**
     * field is 1-based, 1 or 2.
     */
    public final String getToggleValue(int field)
    {
        return toggleValues[field - 1];
    }

    /**
     * Every slot of toggleValues must hold a string before this runs, because the loop calls
     * equals on each element. With no snapshot taken, same stays false and the section counts as
     * changed.
     */
    public final void setToggleValue(int field, String value)
    {
        readRemindPreference();
        toggleValues[field - 1] = value;
        boolean same = false;
        if(toggleValues != null && savedToggleValues != null
                && toggleValues.length == savedToggleValues.length)
        {
            same = true;
            for(int i = 0; i < toggleValues.length; i++)
            {
                if(!toggleValues[i].equals(savedToggleValues[i]))
                {
                    same = false;
                    break;
                }
                // once the first option is "false" the remaining ones are not compared
                if(i == 0 && toggleValues[i].equals("false"))
                    break;
            }
        }
        dirtyToggle = !same;
    }

    /**
     * Writes one group of keys per complete port forward rule, stopping at the first null or empty
     * slot of portForwardValues.
     */
    public final void fillPortForwardMap(HashMap<String, String> map)
    {
        map.clear();
        map.put("settingsChanged", "1");
        // number of filled slots up to the first empty one
        int filled;
        for(filled = 0; filled < (PortForwardField.VALUE_7 - 1) * 24 &&
                portForwardValues[filled] != null && portForwardValues[filled].length() > 0; filled++)
            ;
        // Only whole rules count: 14 filled slots give 14 / 6 = 2 rules, and the two slots of the
        // partial third rule are not sent.
        for(int i=0;i<filled / (PortForwardField.VALUE_7 - 1);i++)
        {
            String f_indexValue = "" + Integer.toString(i);
            String used_key = "used_" + Integer.toString(i);
            String name_key = "name_" + Integer.toString(i);
            String pub_port_key = "public_port_" + Integer.toString(i);
            String pub_port_to_key = "public_port_to_" + Integer.toString(i);
            String sched_name_key = "sched_name_" + Integer.toString(i);
            String f_indexValue_hid=""+ Integer.toString(i);
            String pri_port_key = "private_port_" + Integer.toString(i);
            String pri_port_to_key = "hidden_private_port_to_" + Integer.toString(i);
            String protocol_key = "protocal_" + Integer.toString(i);

            String pub_port_v = getPortForwardValue(PortForwardField.VALUE_4, i);
            String pri_port_v = getPortForwardValue(PortForwardField.VALUE_3,i);
            // Each range must contain a "-" or index 1 below throws; "80-88" is split into 80 and
            // 88.
            String[] pub_port_sp= pub_port_v.split("-");
            String[] pri_port_sp=pri_port_v.split("-");
            // Overwritten on every pass, so it ends up holding the number of rules written.
            map.put("index",Integer.toString(i+1));
            map.put(f_indexValue,getPortForwardValue(PortForwardField.VALUE_6,i));
            map.put(used_key,"1");
            map.put(name_key,getPortForwardValue(PortForwardField.VALUE_1,i));
            map.put(pub_port_key,pub_port_sp[0]);
            map.put(pub_port_to_key,pub_port_sp[1]);
            map.put(sched_name_key,"Always");
            map.put(f_indexValue_hid,getPortForwardValue(PortForwardField.VALUE_2,i));
            map.put(pri_port_key,pri_port_sp[0]);
            map.put(pri_port_to_key,pri_port_sp[1]);
            map.put(protocol_key,getPortForwardValue(PortForwardField.VALUE_5,i));

        }

    }

    /**
     * Field f of rule i is at i * 6 + f - 1; field 4 of rule 1 is index 9.
     */
    private String getPortForwardValue(int field, int index )
    {
        return portForwardValues[index * (PortForwardField.VALUE_7 - 1) + (field - 1)];
    }

    public final String getAclValue(int field)
    {
        return aclValues[field - 1];
    }

    /**
     * Same comparison as setToggleValue but over all 14 slots with no early stop; every slot must
     * hold a string.
     */
    public final void setAclValue(int field, String value)
    {
        readRemindPreference();
        aclValues[field - 1] = value;
        boolean same = false;
        if(aclValues != null && savedAclValues != null
                && aclValues.length == savedAclValues.length)
        {
            same = true;
            for(int i = 0; i < aclValues.length; i++)
            {
                if(!aclValues[i].equals(savedAclValues[i]))
                {
                    same = false;
                    break;
                }
            }
        }
        dirtyAcl = !same;
    }

    public final String getWlanValue(int field)
    {
        return wlanValues[field - 1];
    }

    /**
     * The comparison normalises empty entries on both sides before testing them, so "" and "0" are
     * equal.
     */
    public final void setWlanValue(int field, String value)
    {
        readRemindPreference();
        wlanValues[field - 1] = value;
        boolean same = false;
        if(wlanValues != null && savedWlanValues != null
                && wlanValues.length == savedWlanValues.length)
        {
            same = true;
            for(int i = 0; i < wlanValues.length; i++)
            {
                String current = wlanValues[i];
                String saved = savedWlanValues[i];
                // an empty entry counts as "0"
                if(wlanValues[i] == "")
                    current = "0";
                if(savedWlanValues[i] == "")
                    saved = "0";
                if(!current.equals(saved))
                {
                    same = false;
                    break;
                }
            }
        }
        dirtyWlan = !same;
    }

    public final int getUnwelcomeCount()
    {
        return eventHistory.unwelcomeEvents.size();
    }

    public final String getUnwelcomeEvent(int index)
    {
        return eventHistory.unwelcomeEvents.elementAt(index);
    }

    /**
     * Flattens leaf element texts into values in document order. Text containing a newline, such
     * as indentation between tags, is skipped, and an element with no text stores "". For
     * "<r><a>x</a><b></b></r>", values[0] = "x" and values[1] = "". Errors are only logged, values
     * keeps whatever was stored, and the method always returns true.
     */
    public final boolean parseXML(String xmlTest, int size, String values[])
    {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlTest));
            String tagName = "";
            int valueIndex = 0;
            int eventType = xpp.getEventType();
            while(valueIndex <= size && eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.TEXT)
                {
                    String tmpText = xpp.getText();
                    if(tagName.length() > 0 && !tmpText.contains("\n"))
                    {
                        values[valueIndex] = tmpText;
                        valueIndex++;
                        // Clearing tagName here stops the matching END_TAG from storing a second,
                        // empty value for the same element.
                        tagName = "";
                    }
                } else
                if(eventType == XmlPullParser.START_TAG)
                {
                    tagName = xpp.getName();
                } else
                if(eventType == XmlPullParser.END_TAG)
                {
                    if(tagName.equals(xpp.getName()))
                    {
                        values[valueIndex] = "";
                        valueIndex++;
                        tagName = "";
                    }
                }
                eventType = xpp.next();
            }
        }
        catch(XmlPullParserException xmlppe)
        {
            Logger.error(tag, "parseXML", xmlppe.getMessage());
        }
        catch(Exception e)
        {
            Logger.error(tag, "parseXML", e.getMessage());
        }
        return true;
    }


    /**
     * Stores each leaf element's text in tableName under its trimmed tag name. For
     * "<r><ssid>home</ssid><ch>6</ch></r>" it adds ssid=home and ch=6. Container end tags are
     * skipped because a child's start tag has already replaced tagName. Existing keys are
     * overwritten, and the method always returns true.
     */
    public final boolean parseRouterSettings(String xmlTest, HashMap<String, String> tableName){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlTest));
            String tagName = "";
            String tmpText="";
            int eventType = xpp.getEventType();
            while( eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.TEXT)
                {
                     tmpText = xpp.getText();
                    if(tmpText==null || "".equals(tmpText)){
                        tagName="";
                    }

                } else
                if(eventType == XmlPullParser.START_TAG)
                {
                    tagName = xpp.getName().trim();
                } else
                if(eventType == XmlPullParser.END_TAG)
                {
                    if(tagName.equals(xpp.getName()))
                    {
                       // tmpText holds the last text seen, and it is reset below, so an element
                       // with no text is stored as "".
                       tableName.put(tagName,tmpText);
                        tagName = "";
                        tmpText="";
                    }
                }
                // If advancing fails, the current tag is recorded as empty and parsing tries to
                // move on once; a second failure ends the loop through the outer catch.
                try{
                    eventType = xpp.next();
                }catch (Exception e) {
                    tableName.put(tagName,"");
                    eventType=xpp.next();
                    Logger.error(tag, "parseXMLForMap", "---routerSettings---:"+ "error-"+ xpp.getName());
                }


            }
        }
        catch(XmlPullParserException xmlppe)
        {
            Logger.error(tag, "parseXMLForMap", xmlppe.getMessage());
        }
        catch(Exception e)
        {
            Logger.error(tag, "parseXMLForMap", e.getMessage());
        }
        Logger.info(tag, "parseXMLForMap", "---routerSettings---:" +tableName.toString());

        return true;
    }


    /**
     * Returns false only for null input; any other input returns true, even when parsing stops
     * early with a logged error.
     */
    public final boolean parseDnsQuery(String xmlText)
    {
        boolean result;
        if(xmlText == null)
            result = false;
        else
        {
            // Line breaks are removed, so whitespace between tags no longer contains "\n"; such
            // text is then dropped by the four-field test because it has no semicolons.
            xmlText = xmlText.replace("\r\n", "");
            xmlText = xmlText.replace("\n", "");
            try
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(xmlText));
                String tagName = "";
                int eventType = xpp.getEventType();

                // Earlier results are dropped before parsing, even if the new text fails part way.
                dnsQueries.clear();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.TEXT) {
                        String tmpText = xpp.getText();
                        // A record needs at least four ';'-separated fields: field 2 is the host,
                        // and fields 0 and 3 form the answer.
                        String[] queries = tmpText.split(";");

                        if (!tmpText.contains("\n") && !tmpText.equals(" ") && queries != null && queries.length >= 4) {
                            DnsQueryEntry dnsQueryEntry = new DnsQueryEntry();
                            dnsQueryEntry.host = queries[2];
                            int hostIndex;
                            // Linear search for an existing entry whose host matches ignoring
                            // case.
                            for (hostIndex = 0; hostIndex < dnsQueries.size() &&
                                    !(((DnsQueryEntry)
                                            dnsQueries.elementAt(hostIndex)).host.equalsIgnoreCase
                                            (dnsQueryEntry.
                                                    host)); hostIndex++)
                                ;

                            // "a;b;Example.com;c" followed by "d;e;example.com;f" gives one entry,
                            // host "Example.com", with answers "a;c" and "d;f".
                            if (hostIndex == dnsQueries.size()) {
                                dnsQueryEntry.answers.add
                                        (queries[0]
                                                + ";" + queries[3]);
                                dnsQueries.add(dnsQueryEntry);
                            } else {
                                dnsQueries.elementAt(hostIndex).answers.add
                                        (queries[0]
                                                + ";" + queries[3]);
                            }
                            tagName = "";
                        }
                    } else if (eventType == XmlPullParser.START_TAG) {
                        tagName = xpp.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (tagName.equals(xpp.getName())) {
                            tagName = "";
                        }
                    }
                    eventType = xpp.next();
                }
            }
            catch (XmlPullParserException xmlppe) {
                Logger.error(tag, "parseDnsQueryXML", xmlppe.getMessage());
            } catch (Exception e) {
                Logger.error(tag, "parseDnsQueryXML", e.getMessage());
            }
            result = true;
        }
        return result;
    }

    /**
     * Sorts each record into one of three lists using the prefix of its fourth ';' field: "new",
     * "have" or "unwelcome"; any other prefix is dropped. The third field is the stored value, so
     * "x;y;z;unwelcome1" adds "z" to unwelcomeEvents. A record with fewer than four fields throws;
     * the method then returns false, and the lists keep what was added before that record.
     */
    public final boolean parseEventHistory(String xmlTest)
    {
        boolean result;

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlTest));
            String tagName = "";
            int eventType = xpp.getEventType();

            // All three lists are emptied before parsing so that results never mix with an earlier
            // reply.
            eventHistory.unwelcomeEvents.clear();
            eventHistory.newEvents.clear();
            eventHistory.haveEvents.clear();

            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.TEXT)
                {
                    String tmpText = xpp.getText();
                    if(!tmpText.contains("\n") && !tmpText.equals(" "))
                    {
                        String value = tmpText.split(";")[2];
                        if(tmpText.split(";")[3].startsWith("new"))
                        {
                            eventHistory.newEvents.add(value);
                        }
                        else if(tmpText.split(";")[3].startsWith("have"))
                        {
                            eventHistory.haveEvents.add(value);
                        } else if(tmpText.split(";")[3].startsWith("unwelcome"))
                        {
                            eventHistory.unwelcomeEvents.add(value);
                        }
                        tagName = "";
                    }
                } else if(eventType == XmlPullParser.START_TAG)
                {
                    tagName = xpp.getName();
                } else
                if(eventType == XmlPullParser.END_TAG)
                {
                    if(tagName.equals(xpp.getName()))
                        tagName = "";
                }
                eventType = xpp.next();
            }
            result = true;
        }
        catch(XmlPullParserException xmlppe)
        {
            result = false;
            Logger.error(tag, "parseTriggedEventHistoryXML", xmlppe.getMessage());
        }
        catch(Exception e)
        {
            result = false;
            Logger.error(tag, "parseTriggedEventHistoryXML", e.getMessage());
        }
        return result;
    }

    /**
     * Rebuilds the lists of macFilter from the XML. Each end tag takes the last text seen as its
     * value. The first enable element sets the filter-wide enabled flag, and later ones go to
     * enables, one per entry. enabled is not reset, so input with no enable element keeps the
     * previous value. Returns false when parsing throws.
     */
    public final boolean parseMacFilter(String xmlText)
    {
        boolean result;
        try
        {
            result = true;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlText));
            String tagName = "";
            String tagValue="";
            Boolean fistime=true;
            int eventType = xpp.getEventType();
            macFilter.addresses.clear();
            macFilter.hostnames.clear();
            macFilter.enables.clear();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.TEXT) {
                   tagValue = xpp.getText();


                }
                else if(eventType == XmlPullParser.END_TAG){
                    tagName = xpp.getName();
                    if("enable".equals(tagName)){//获取enable
                        if(fistime){
                            macFilter.enabled=tagValue;
                            fistime=false;
                        }else {
                            macFilter.enables.add(tagValue);
                        }
                    }else if("addr".equals(tagName)){//mac
                        macFilter.addresses.add(tagValue);
                    }else if("hostname".equals(tagName)){//name
                        macFilter.hostnames.add(tagValue);
                    }
                    // Reset after every end tag so that one element's text is not reused for the
                    // next element to close.
                    tagValue="";
                }
                eventType = xpp.next();
            }
        }
        catch(XmlPullParserException xmlppe)
        {
            result = false;
            Logger.error(tag, "parseMacFilterXML", xmlppe.getMessage());
        }
        catch(Exception e)
        {
            result = false;
            Logger.error(tag, "parseMacFilterXML", e.getMessage());
        }
        return result;
    }
    /**
     * Same end-tag scheme as parseMacFilter. mode takes the last mode value, and addr, hostname
     * and enable values are appended in document order. The three lists line up by position only
     * when every entry carries all three elements, which fillWlanAclMap relies on for addresses
     * and enables.
     */
    public final boolean parseWlanAcl(String xmlText)
    {
        boolean result;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlText));
            String tagName = "";
            String tagValue="";
            int eventType = xpp.getEventType();
            wlanAcl.addresses.clear();
            wlanAcl.enables.clear();
            wlanAcl.hostnames.clear();

            while(eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.TEXT) {
                    tagValue = xpp.getText();

                }
                else if(eventType == XmlPullParser.END_TAG){
                    tagName = xpp.getName();
                    if("mode".equals(tagName)){//mode
                            wlanAcl.mode=tagValue;

                    }else if("addr".equals(tagName)){//mac
                        wlanAcl.addresses.add(tagValue);
                    }else if("hostname".equals(tagName)){//name
                        wlanAcl.hostnames.add(tagValue);
                    } else if ("enable".equals(tagName)) {
                        wlanAcl.enables.add(tagValue);
                    }
                    tagValue = "";
                }
                eventType = xpp.next();
            }

            result = true;
        }
        catch(XmlPullParserException xmlppe)
        {
            result = false;
            Logger.error(tag, "parseWlanAclXML", xmlppe.getMessage());
        }
        catch(Exception e)
        {
            result = false;
            Logger.error(tag, "parseWlanAclXML", e.getMessage());
        }
        return result;
    }
    /**
     * Access-list state for one reply: mode, plus parallel lists indexed by entry.
     */
    public final class WlanAcl {
        WlanAcl()
        {
            addresses = new Vector<String>();
            enables = new Vector<String>();
            hostnames = new Vector<String>();
            mode = "";
        }
        String mode;
        public Vector<String> addresses;
        public Vector<String> enables;
        Vector<String> hostnames ;
        @Override
        protected final Object clone()throws CloneNotSupportedException
        {
            return copy();
        }

        /**
         * Builds a new object with cloned vectors, so adding to or removing from the copy's lists
         * leaves this object unchanged; the String elements are shared.
         */
        protected final WlanAcl copy() {
            WlanAcl macFilter = new WlanAcl();
            macFilter.addresses = (Vector) addresses.clone();
            macFilter.hostnames = (Vector) hostnames.clone();
            macFilter.enables = (Vector) enables.clone();
            macFilter.mode = mode;

            return macFilter;
        }
        @Override
        public final boolean equals(Object obj) {
            boolean result = true;
            if(this == obj)
                result = false;
            else if(obj == null)
            {
                result = false;
            }
            else
            if(!(obj instanceof WlanAcl))
            {
                result = false;
            }
            else
            {
                // Compares mode, then addresses and enables in order; hostnames are not compared.
                WlanAcl p = (WlanAcl)obj;
                if(!mode.equals(p.mode))
                    return false;
                if(addresses.size() != p.addresses.size())
                    return false;
                for(int i = 0; i < addresses.size(); i++)
                    if(!addresses.get(i).equals(p.addresses.get(i)))
                        return false;

                if (enables.size() != p.enables.size())
                    return false;
                for (int i = 0; i < enables.size(); i++)
                    if (!enables.get(i).equals(p.enables.get(i)))
                        return false;

                result= true;
            }
            return result;
        }
    }

    /**
     * MAC filter state: a filter-wide enabled value plus parallel per-entry lists of addresses,
     * hostnames and enable values.
     */
    public final class MacFilter {
        MacFilter(){
            addresses =new Vector<String>();
            hostnames = new Vector<String>();
            enables=new Vector<String>();
            enabled="";
        }
        public String enabled;
        public Vector<String> addresses;
        public Vector<String> hostnames;
        public Vector<String> enables;

        @Override
        protected final Object clone()throws CloneNotSupportedException
        {
            return copy();
        }

        /**
         * Same scheme as WlanAcl.copy: new vectors, with the String elements shared.
         */
        protected final MacFilter copy() {
            MacFilter macFilter = new MacFilter();
            macFilter.addresses = (Vector) addresses.clone();
            macFilter.hostnames = (Vector) hostnames.clone();
            macFilter.enables = (Vector) enables.clone();
            macFilter.enabled = enabled;

            return macFilter;
        }
        @Override
        public final boolean equals(Object obj) {
            boolean result = true;
            if(this == obj)
                result = false;
            else if(obj == null)
            {
                result = false;
            }
            else
            if(!(obj instanceof MacFilter))
            {
                result = false;
            }
            else
            {
                // Compares enabled, then addresses and enables in order; hostnames are not
                // compared.
                MacFilter p = (MacFilter)obj;
                if(!enabled.equals(p.enabled))
                    return false;
                if(addresses.size() != p.addresses.size())
                    return false;
                for(int i = 0; i < addresses.size(); i++)
                    if(!addresses.get(i).equals(p.addresses.get(i)))
                        return false;

                if (enables.size() != p.enables.size())
                    return false;
                for (int i = 0; i < enables.size(); i++)
                    if (!enables.get(i).equals(p.enables.get(i)))
                        return false;

                result= true;
            }
            return result;
        }
    }

    /**
     * Three lists rebuilt by parseEventHistory, one per event-type prefix.
     */
    public final class EventHistory
    {


        EventHistory()
        {
            newEvents = new Vector<String>();
            haveEvents = new Vector<String>();
            unwelcomeEvents = new Vector<String>();
        }

        Vector<String> newEvents;
        Vector<String> haveEvents;
        Vector<String> unwelcomeEvents;
    }

    /**
     * Every set* method calls this before storing, so it fails with NullPointerException while
     * context is unset. It opens the private "RouterSetting" preferences file.
     */
    private void readRemindPreference(){
        SharedPreferences preferences = context.getSharedPreferences("RouterSetting", context.MODE_PRIVATE);
        if (!hasChanges()) {
            //本地持久化
            boolean remind = preferences.getBoolean("REMIND", true);
        }
    }

}
