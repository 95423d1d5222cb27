package com.drarano.solsalix.tunnel;

/**
 * Marker type with no methods, so implementing it adds no obligations.
 */
public interface TunnelListener {
}
