/*
 * Callback carrying an integer code and an untyped result object.
 */
package com.solsalix.unify.ble;

public interface ResultCallback {
    void onResult(int code, Object data);
}
