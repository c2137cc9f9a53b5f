/*
 * Supplies the URL a GET request is sent to.
 */
package com.toolkit.request.callback;

/**
 * GET 请求的地址来源
 */
public interface Loader {
	String getUrl();
}
