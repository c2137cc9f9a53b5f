package com.a.request.task;

/**
 * HttpTask codes: 4 for HTTP 404, 5 bad URL, 6 I/O error or another HTTP status.
 */
public class Result {
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	public String getMessage() {
		return message;
	}

	private String message;

}
