/*
 * Chained builder holding a URL, a callback and string parameters. Each setter returns this cast
 * to T, so a subclass passes itself as T, as FormRequest does.
 */
package com.a.request.form;

import com.toolkit.request.Callback;
import com.a.request.callback.Request;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest<T> implements Request<T> {
	protected String url;
	protected Callback callback;
	
	protected Map<String, String> params=new HashMap<String, String>();

	public T setCallback(Callback c) {
		this.callback=c;
		return (T) this;
	}

	public T setUrl(String url) {
		this.url=url;
		return (T) this;
	}

	/**
	 * Adding a key that is already present replaces its earlier value.
	 */
	public T addParam(String key, String value) {
		if(this.params==null){
			 params=new HashMap<String, String>();
		}
		this.params.put(key, value);
		return (T) this;
	}

	public T addParams(Map<String, String> params) {
		// A null map adds no parameters.
		if(params==null){
			params=new HashMap<String, String>();
		}
		this.params.putAll(params);
		return (T) this;
	}
	
	public String getUrl(){
		return url;
	}
	
	public Callback getCallback(){
		return callback;
	}

}
