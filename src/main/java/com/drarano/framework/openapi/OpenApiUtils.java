package com.drarano.framework.openapi;

/**
 * Holder of the reply type under the name OpenApiUtils.ApiResponse that many screens cast to.
 */
public final class OpenApiUtils {

	public static class ApiResponse extends com.drarano.framework.openapi.ApiResponse {
		public ApiResponse(int id, int status, Object data, String body) {
			super(id, status, data, body);
		}
	}
}
