/*
 * A Request that can also give its parameters as an encoded string.
 */
package com.toolkit.request.callback;

import com.a.request.callback.Request;

/**
 * 可编码参数的请求
 */
public interface EncodableRequest<T> extends Request<T> {
	String encodeParams();
}
