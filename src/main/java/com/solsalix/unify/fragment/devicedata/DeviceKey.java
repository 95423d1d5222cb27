/*
 * Identifies a device event by four values: a string id, an event id, an index and a type.
 * Equality and hashing use all four, so keys work in hash maps and sets, and the copy constructor
 * duplicates all four.
 */
package com.solsalix.unify.fragment.devicedata;

public final class DeviceKey {

    public String solsalixId;
    public int eventId;
    public int index;
    public int type;

    public DeviceKey() {
        this.solsalixId = "";
    }

    public DeviceKey(DeviceKey key) {
        this.solsalixId = key.solsalixId;
        this.eventId = key.eventId;
        this.index = key.index;
        this.type = key.type;
    }

    /**
     * Two keys are equal only when all four fields match. This side's solsalixId must not be null.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof DeviceKey) {
            DeviceKey key = (DeviceKey) obj;
            if (this.solsalixId.equals(key.solsalixId)
                    && this.eventId == key.eventId
                    && this.index == key.index
                    && this.type == key.type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null id hashes as 0 here.
        int result = solsalixId == null ? 0 : solsalixId.hashCode();
        // Example: id hash h, eventId 2, index 1 and type 0 give ((h*31+2)*31+1)*31+0. Overflow
        // wraps silently, as Java int arithmetic does, which is harmless for a hash.
        result = 31 * result + eventId;
        result = 31 * result + index;
        result = 31 * result + type;
        return result;
    }


}
