/*
 * Callback receiving a finished HttpResult; HttpClient stores one through initResult.
 */
package com.drarano.framework.http;

public interface ResultListener {
	void onResult(HttpResult result);
}
