package com.a.request.callback;

/**
 * 执行任务监听器
 * 
 *
 */
public interface Listener {
	/**
	 * 任务开始执行
	 */
	void onStart();

	/**
	 * 任务执行完成后
	 */
	void onFinish();
}
