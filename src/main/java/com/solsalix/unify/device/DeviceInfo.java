package com.solsalix.unify.device;

/**
 * One device found through a gateway, as the pincode screen lists it: "name (identifier)".
 */
public class DeviceInfo {
    public String name;
    public String identifier;
}
