package com.drarano.framework.cloud.openapi.error;

/**
 * A failed cloud call: HTTP status and the reply's message.
 */
public final class ApiError {
	public Integer code;
	public String message;

	public ApiError(Integer code, String message) {
		this.code = code;
		this.message = message;
	}
}
