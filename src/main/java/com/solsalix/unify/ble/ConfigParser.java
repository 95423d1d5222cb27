/*
 * Turns a configuration blob into a map: decodes it with the platform default charset, drops
 * newlines and splits it into semicolon-separated key=value items.
 */
package com.solsalix.unify.ble;

import java.util.HashMap;

public final class ConfigParser {
    public static HashMap<String, Object> parse(byte[] data) {
        String config = new String(data);
        HashMap<String, Object> properties = new HashMap<String, Object>();
        config = config.replace("\n", "");
        String items[] = config.split(";");
        try {
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (item.contains("=")) {
                // Limit 2 keeps later '=' in the value, so b=x=y maps b to x=y; repeated keys keep
                // the last value.
                String pair[] = item.split("=", 2);
                if (pair.length == 2) {
                    properties.put(pair[0], pair[1]);
                }
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
}
