/*
 * Contract for a request: the target URL and the callback that receives its outcome.
 */
package com.a.request.callback;

import com.toolkit.request.Callback;

public interface Request<T> {
	String getUrl();
	
	Callback getCallback();
}
