package com.drarano.framework.cloud.openapi.model;

/**
 * Gateway record kept under "id_gateway_info" during setup.
 */
public final class GatewayInfo {
	public String id = "";
}
