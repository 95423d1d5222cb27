package com.solsalix.unify.discovery;

import java.net.InetAddress;

/**
 * A camera announced on the LAN: its address (host.toString() is "/a.b.c.d"), its id and the
 * device token the cloud bind takes. Its name and identifier (the service name and id) are what
 * the pincode screen lists.
 */
public class LanDevice extends com.solsalix.unify.device.DeviceInfo {
    public InetAddress host;
    public String deviceId;
    public String deviceToken;
    /** Set when a recovery setup finds the camera still bound to the account. */
    public boolean recovered;
}
