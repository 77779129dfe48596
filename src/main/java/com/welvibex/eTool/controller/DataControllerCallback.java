/*
 * Callback for a data controller's background request, receiving either the result or an error
 * string.
 */
package com.welvibex.eTool.controller;

/**
 * Answer of a data controller's background request. idCallback is the id string the caller gave
 * with the request, so one callback can tell its requests apart.
 */
public interface DataControllerCallback {

	void onDataReceived(String idCallback, Object result, Object... params);

	void onErrorReceived(String idCallback, String error);
}
