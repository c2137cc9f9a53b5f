/*
 * Single-method result hook for requests; the result's type tells success from failure.
 */
package com.toolkit.request;

/**
 * 请求结果回调: 成功时为响应体 String, 失败时为 com.a.request.task.Result
 */
public interface Callback {
	void onResult(Object result);
}
