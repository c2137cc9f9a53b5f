/*
 * Lazily created singleton that wraps each encodable request in an HttpTask and runs it on one
 * shared TaskRunner.
 */
package com.a.request;

import com.toolkit.request.callback.EncodableRequest;
import com.a.request.task.HttpTask;

public class RequestManager {

	private static volatile RequestManager instance;
	/**
	 * 任务执行器
	 */
	private TaskRunner runner=new TaskRunner();
	private RequestManager(){
	}
	
	public static RequestManager getInstance(){
		// Double-checked locking; the volatile instance field makes the fully built object visible
		// to other threads.
		if(instance==null){
			synchronized (RequestManager.class) {
				if(instance==null){
					instance=new RequestManager();
				}
			}
		}
		return instance;
	}
	
	public void execute(EncodableRequest request){
		// A new task is made for every call, because HttpTask holds the response and failure state
		// of a single request.
		HttpTask task=new HttpTask();
		task.setRequest(request);
		runner.run(task);
	
	}
}
