package com.drarano.framework.openapi;

import android.os.AsyncTask;

/**
 * One cloud reply as OpenApiHelper hands it to EventListener2.onEvent: errorCode is the request id
 * the caller passed, code the HTTP status, data the parsed model and body the raw reply text.
 * requestId/command and statusCode/resultCode are the same two values under the names other
 * callers read.
 */
public class ApiResponse {
	public Integer errorCode;
	public Integer requestId;
	public Integer command;
	public Integer code;
	public Integer statusCode;
	public int resultCode;
	public Object data;
	public String body;
	public AsyncTask<?, ?, ?> task;

	public ApiResponse() {
	}

	public ApiResponse(int id, int status, Object data, String body) {
		errorCode = requestId = command = id;
		code = statusCode = resultCode = status;
		this.data = data;
		this.body = body;
	}

	public boolean isSuccess() {
		return code != null && code == 200;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
