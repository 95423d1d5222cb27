/*
 * Holds the state of a device setup flow: the hardware catalogue parsed from nested maps, the
 * chosen mode and hardware, and the camera type that choice implies. load flattens the Camera,
 * Gateway, Sensor and Plug sections into hardwareList, with one HardwareEntry per hardware name
 * under each mode. findSelectedHardware then matches selectedMode and selectedHardware against
 * that list and sets selectedEntry, deviceType and the ConnectionManager model. For that reason
 * the selections must be set and load called first. The static getters read JVM system properties
 * and fall back to fixed defaults.
 */
package com.solsalix.unify.fragment.setup2;

import com.drarano.framework.camera.control.ConnectionManager;
import com.drarano.framework.profile.CameraType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class SetupConfig {
    /** The camera's own access point (setup server), 10.255.255.1:80; settings omna.softap.host/port point runs elsewhere. */
    public static String softApHost() {
        return System.getProperty("omna.softap.host", "10.255.255.1");
    }

    public static int softApPort() {
        // Integer.getInteger returns the default when the property is unset or not a valid decimal
        // integer.
        return Integer.getInteger("omna.softap.port", 80);
    }

    /** The port of a gateway's or DA camera's WebSocket session (wss://ip:8080/SwitchCamera); setting omna.da.port points runs elsewhere. */
    public static int daPort() {
        return Integer.getInteger("omna.da.port", 8080);
    }

    /**
     * Distinct bits 1, 2 and 4, so they can be combined in flags.
     */
    public static int FLAG_BLE_BIND = 1;
    public static int FLAG_WIFI_LIST = 2;
    public static int FLAG_DA = 4;
    public static String apMode = "AP";
    public static String bleMode = "BLE";
    public static String daMode = "DA";
    public static String ethMode = "ETH";
    public static String gatewayMode = "GATEWAY";
    public static String manualMode = "manual";
    public static String modelCode29 = "29";
    public static String modelCode300 = "300";
    public static String modelCode34 = "34";
    public static String qrcodeMode = "qrcode";
    public static String wpsMode = "WPS";
    public static String zwaveMode = "ZWAVE";
    private String emptyText = "";
    /**
     * Set by findSelectedHardware and kept when a later search finds no match.
     */
    public HardwareEntry selectedEntry = null;
    public String selectedHardware = "";
    public String selectedMode = "";
    public int selectedIndex;
    public List<HardwareEntry> hardwareList = new ArrayList<>();
    /**
     * Changed only by findSelectedHardware, and only when the chosen entry has feature 302, 303 or
     * 304.
     */
    public CameraType deviceType = CameraType.NIPCA;
    public String label = "";
    public String defaultMode = qrcodeMode;
    public String setupName = "";
    public boolean pending = false;
    public String note = "";
    public String detail = "";
    public int flags;

    public static final class HardwareEntry {
        public String category = "";
        public HashMap<String, Object> features = new HashMap<>();
        public String hardwareName = "";
        public String mode = "";
        public HashMap<String, Object> setupGuide = new HashMap<>();
        /**
         * Null unless the catalogue gives an SSID_Prefix string.
         */
        public String ssidPrefix;

        // Uses the first feature key contained in "default", else the "default" list.
        public final boolean supportsFeature(int feature) {
            try {
                for (String key : this.features.keySet()) {
                    if ("default".contains(key)) {
                        // Feature lists must hold Integer values, since the check uses Integer
                        // equality.
                        return ((List) this.features.get(key)).contains(Integer.valueOf(feature));
                    }
                }
                return ((List) this.features.get("default")).contains(Integer.valueOf(feature));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public static String firstLetter(String name) {
            // Null, empty and "default" all map to "A"; otherwise the result is the upper-cased
            // first character, so "camera" gives "C".
            return (name == null || name.equals("") || name.equals("default")) ? "A" : name.toUpperCase().substring(0, 1);
        }
    }

    /**
     * Pairs a catalogue section name with its subtree, which may be null.
     */
    protected final class NamedValue {
        public String name = "";
        public Object value;

        public NamedValue(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    public final void load(HashMap<String, Object> catalogue) {
        if (catalogue != null) {
            // Sections are read in this fixed order, so entries follow it. Within a section the
            // order of modes and hardware follows HashMap iteration.
            ArrayList categories = new ArrayList();
            categories.add(new NamedValue("Camera", getNestedValue(catalogue, "Camera")));
            categories.add(new NamedValue("Gateway", getNestedValue(catalogue, "Gateway")));
            categories.add(new NamedValue("Sensor", getNestedValue(catalogue, "Sensor")));
            categories.add(new NamedValue("Plug", getNestedValue(catalogue, "Plug")));
            try {
                // Cleared inside the try. A mode with no Hardware map, or a value of the wrong
                // type, throws and ends parsing with only the entries added so far.
                this.hardwareList.clear();
                for (int i = 0; i < categories.size(); i++) {
                    NamedValue namedValue = (NamedValue) categories.get(i);
                    if (namedValue.value != null) {
                        HashMap modes = (HashMap) namedValue.value;
                        for (String mode : (Set<String>) modes.keySet()) {
                            HashMap hardware = (HashMap) getNestedValue(modes, mode + ".Hardware");
                            for (String hardwareName : (Set<String>) hardware.keySet()) {
                                HardwareEntry entry = new HardwareEntry();
                                entry.mode = mode;
                                entry.category = namedValue.name;
                                entry.hardwareName = hardwareName;
                                Object guideValue = getNestedValue(hardware, hardwareName + ".Setup_qig");
                                if (guideValue != null) {
                                    HashMap guideMap = (HashMap) guideValue;
                                    if (guideMap != null) {
                                        // The guide and feature maps are shallow copies, so their
                                        // nested values are shared with the catalogue.
                                        entry.setupGuide = new HashMap<>(guideMap);
                                    }
                                }
                                Object featureValue = getNestedValue(hardware, hardwareName + ".Feature");
                                if (featureValue != null) {
                                    HashMap featureMap = (HashMap) featureValue;
                                    if (featureMap != null) {
                                        entry.features = new HashMap<>(featureMap);
                                    }
                                }
                                Object prefixValue = getNestedValue(hardware, hardwareName + ".SSID_Prefix");
                                if (prefixValue != null) {
                                    entry.ssidPrefix = (String) prefixValue;
                                }
                                this.hardwareList.add(entry);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final HardwareEntry findSelectedHardware() {
        int i = 0;
        while (true) {
            if (i >= this.hardwareList.size()) {
                break;
            }
            HardwareEntry entry = this.hardwareList.get(i);
            // Modes match ignoring case, but names match only by first letter. For example,
            // selectedHardware "default" matches any entry whose name starts with "A".
            if (entry.mode.compareToIgnoreCase(this.selectedMode) == 0 && HardwareEntry.firstLetter(entry.hardwareName).equals(HardwareEntry.firstLetter(this.selectedHardware))) {
                this.selectedEntry = entry;
                // Features are tested in the order 302, 303, 304, and the first one present
                // decides the type. When none is present the type is left as it was.
                if (this.selectedEntry.supportsFeature(302)) {
                    ConnectionManager.getInstance().model = CameraType.NIPCA;
                    this.deviceType = CameraType.NIPCA;
                } else if (this.selectedEntry.supportsFeature(303)) {
                    ConnectionManager.getInstance().model = CameraType.ALPHA;
                    this.deviceType = CameraType.ALPHA;
                } else if (this.selectedEntry.supportsFeature(304)) {
                    ConnectionManager.getInstance().model = CameraType.APPRO;
                    this.deviceType = CameraType.APPRO;
                }
                // The first match wins. With no match, the previous selectedEntry, possibly null,
                // is returned.
                break;
            }
            i++;
        }
        return this.selectedEntry;
    }

    // Looks up a dot-separated path through nested maps.
    private static Object getNestedValue(HashMap<String, Object> map, String path) {
        // Each dot splits off one key, so keys must not contain dots. "AP.Hardware" reads
        // map.get("AP"), then get("Hardware") from that map. A missing step gives null, and a step
        // that is not a HashMap throws ClassCastException.
        while (map != null && path != null) {
            if (!path.contains(".")) {
                return map.get(path);
            }
            String key = path.substring(0, path.indexOf("."));
            path = path.substring(key.length() + 1);
            map = (HashMap<String, Object>) map.get(key);
        }
        return null;
    }
}
