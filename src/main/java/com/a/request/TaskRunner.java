/*
 * Runs a Listener through an AsyncTask on a fixed pool of four threads. onStart runs on a pool
 * thread, then onFinish runs on the main thread after onStart returns.
 */
package com.a.request;

import android.os.AsyncTask;

import com.a.request.callback.Listener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

	/**
	 * 线程池
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(4);


	
	/**
	 * 运行任务
	 */
	public void run(final Listener listener) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... p) {
				listener.onStart();
				return null;
			}

			// AsyncTask calls this on the main thread, so code reached from onFinish may update
			// the UI.
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				listener.onFinish();

			}
		}.executeOnExecutor(executor);
	}

}
