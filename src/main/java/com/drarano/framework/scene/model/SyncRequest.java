/*
 * Flat request holder combining user profile strings, an amount, sensor and device lists,
 * key-value pairs, groups, a config bundle and device connection details such as ids, tokens,
 * keys, addresses and ports. Most string fields start as empty strings. The amount, token,
 * pairList, config and every list field except codes start null. The enabled and visible flags are
 * boxed Booleans defaulting to false, and dirty and loaded are package-private.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class SyncRequest {
    public String userId = "";
    public String userName = "";
    public String nickname = "";
    public String avatarUrl = "";
    public String phone = "";
    public String address = "";
    public String city = "";
    public String country = "";
    public String language = "";
    public String timezone = "";
    public String region = "";
    public String zipCode = "";
    public String note = "";
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String label = "";
    public String comment = "";
    public Double amount;
    public List<SceneSettings> sensors;
    public List<KeyValue> pairs;
    public List<DeviceItem2> devices;
    public String token;
    public KeyValueList pairList;
    public String extra = "";
    public Bundle2 config;
    public List<Group> groups;
    public Boolean enabled = false;
    public Boolean visible = false;
    boolean dirty = false;
    boolean loaded = false;
    public List<Integer> codes = new ArrayList<>();
    public String name = "";
    public String model = "";
    public String password = "";
    public String deviceId = "";
    public String solsalixId = "";
    public String did = "";
    public String dtoken = "";
    public String authKey = "";
    public String currentFwVersion = "";
    public String dUrl = "";
    /**
     * Ports are held as strings rather than numbers.
     */
    public boolean sdSupported = false;
    public String state = "";
    public String localIp = "";
    public String ip = "";
    public String httpPort = "";
    public String servicePort = "";
    public String hardwareVersion = "";
    public String privateKey = "";
    public String productName = "";
}
