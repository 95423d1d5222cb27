/*
 * Mutable outcome record that HttpClient fills in: status code, last error message, resolved URL
 * and decoded body. The constructor starts with DEFAULT_CODE and empty values.
 */
package com.drarano.framework.http;

public class HttpResult {
	public static int ERROR_EXCEPTION = -10;
	public static int ERROR_NO_RESPONSE = -1;
	public static int DEFAULT_CODE = 0;
	public static int HTTP_OK = 200;

	public int mode;
	public int resultCode;
	public String errorMessage;
	public String url;
	public Object data;
	public String note;

	public HttpResult(int mode) {
		this.mode = mode;
		this.resultCode = DEFAULT_CODE;
		this.errorMessage = "";
		this.url = "";
		this.data = null;
		this.note = "";
	}
}
