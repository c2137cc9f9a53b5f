/*
 * Performs the HTTP exchange for one request on a worker thread and reports the outcome to the
 * request's callback. TaskRunner calls onStart off the main thread. onStart POSTs the request's
 * encoded parameters and, if a loader is present, also sends a GET to the loader's URL. Each
 * transfer leaves either a responseBody or a coded Result with failed set. onFinish then passes
 * the callback either the Result or the non-empty body. setRequest must be called before onStart,
 * because it supplies both the request and the callback.
 */
package com.a.request.task;

import android.text.TextUtils;

import com.toolkit.request.Callback;
import com.toolkit.request.callback.EncodableRequest;
import com.a.request.callback.Listener;
import com.toolkit.request.callback.Loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpTask implements Listener {

	private String responseBody;
	private Loader loader;
	private EncodableRequest request;
	private Callback callback = null;
	/**
	 * Either transfer sets this on any error and nothing clears it, so onFinish reports the Result
	 * even if a later transfer succeeds.
	 */
	private boolean failed = false;
	Result result;

	@Override
	public void onStart() {
		// A new Result is made for each run. Both transfers write into it, so the code and message
		// of the last failure are the ones reported.
		result = new Result();
		if (request != null)
			post();
		if (loader != null)
			fetch();
	}

	private void fetch() {
		InputStream in = null; // 输入流
		InputStreamReader isr = null;// 字符流
		BufferedReader bufferReader = null;// 字符缓冲区读取流


		HttpURLConnection connection = null; // HttpUrLConnection对象
		String url = loader.getUrl();
		String line = ""; // 接收返回的每一行信息
		try {
			URL serverUrl = new URL(url);
			connection = (HttpURLConnection) serverUrl.openConnection();
			connection.setRequestMethod("GET"); // 设置请求方法
			// 要注意的是connection.getOutputStream会隐含的进行connection.connect();
			connection.setConnectTimeout(15000); // 设置连接主机超时为15秒
			connection.setReadTimeout(5000); // 设置从主机读取数据超时为5秒

			int responseCode = connection.getResponseCode(); // 获取返回码
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				in = connection.getInputStream(); // 获取输入流

				isr = new InputStreamReader(in);// 将字节流转变为字符流

				bufferReader = new BufferedReader(isr);
				// Lines are joined without their line breaks, so a body made of the lines "a" and
				// "b" arrives as "ab".
				responseBody = "";
				while ((line = bufferReader.readLine()) != null)
					responseBody += line;
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				result.setCode(4);
				result.setMessage("资源没有找到");
				failed = true;
				break;
			// Any other status fails as a network error.
			default:
				result.setCode(6);
				result.setMessage("网络错误");
				failed = true;
				break;
			}

		} catch (MalformedURLException e) {
			result.setCode(5);
			result.setMessage("url无效");
			failed = true;
		} catch (IOException e) {
			result.setCode(6);
			result.setMessage("网络错误");
			failed = true;
		} finally {
			// Closing the reader also closes the streams it wraps; disconnect then releases the
			// connection.
			try {
				if (bufferReader != null)
					bufferReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null)
				connection.disconnect();
		}
	}

	private void post() {
		PrintWriter pw = null;
		InputStream in = null; // 输入流
		InputStreamReader isr = null;// 字符流
		BufferedReader bufferReader = null;// 字符缓冲区读取流

		HttpURLConnection connection = null; // HttpUrLConnection对象
		String url = request.getUrl();
		String line = ""; // 接收返回的每一行信息
		// The body is encoded before connecting, so it is ready to write once the output stream
		// opens.
		String param = request.encodeParams();
		try {
			URL serverUrl = new URL(url);
			connection = (HttpURLConnection) serverUrl.openConnection();
			connection.setRequestMethod("POST"); // 设置请求方法
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000); // 设置连接主机超时为15秒
			connection.setReadTimeout(5000); // 设置从主机读取数据超时为5秒

			// Method, doOutput and timeouts are set above because they cannot be changed once this
			// call opens the connection.
			pw = new PrintWriter(connection.getOutputStream()); // 获得输出流
			pw.write(param);
			// The flush must come before getResponseCode. That call completes the request, and
			// anything still in the PrintWriter's buffer would not be sent.
			pw.flush();

			int responseCode = connection.getResponseCode(); // 获取返回码
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				in = connection.getInputStream(); // 获取输入流

				isr = new InputStreamReader(in);// 将字节流转变为字符流

				bufferReader = new BufferedReader(isr);

				responseBody = "";
				while ((line = bufferReader.readLine()) != null)
					responseBody += line;
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				result.setCode(4);
				result.setMessage("资源没有找到");
				failed = true;
				break;
			default:
				result.setCode(6);
				result.setMessage("网络错误");
				failed = true;
				break;
			}

		} catch (MalformedURLException e) {
			result.setCode(5);
			result.setMessage("url无效");
			failed = true;
		} catch (IOException e) {
			result.setCode(6);
			result.setMessage("网络错误");
			failed = true;
		} finally {
			try {
				if (bufferReader != null)
					bufferReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null)
				connection.disconnect();
			if (pw != null)
				pw.close();
		}
	}

	@Override
	public void onFinish() {
		// A failure reaches the callback as the Result object and a success as the raw body
		// string, so the callback receives either type.
		if (failed) {
			if (callback != null)
				callback.onResult(result);
		} else {

			// A 200 response with an empty body calls nothing back.
			if (callback != null && !TextUtils.isEmpty(responseBody)) {
				callback.onResult(responseBody);
			}
		}
	}

	public void setRequest(EncodableRequest request) {
		this.request = request;
		// The callback is read only here, so a callback set on the request afterwards never
		// reaches this task.
		if (request != null)
			callback = request.getCallback();
	}

}
