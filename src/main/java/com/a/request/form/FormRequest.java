/*
 * Encodes the parameters as a form body. Each value is UTF-8 URL-encoded, keys are written
 * unchanged, and every pair ends with &, so {q: "a b"} gives "q=a+b&".
 */
package com.a.request.form;

import android.util.Log;

import com.toolkit.request.callback.EncodableRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FormRequest extends BaseRequest<FormRequest> implements EncodableRequest<FormRequest>{

	@Override
	public String encodeParams() {
		StringBuilder sb=new StringBuilder();
		if(params!=null){
			// Pair order follows HashMap iteration and is not fixed. An empty map yields an empty
			// string.
			for(String key:params.keySet()){
				try {
					sb.append(key).append("=").append(URLEncoder.encode(params.get(key), "utf-8")).append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.e("net", "urlecode err:"+e.getMessage());
				}
			}
		}
		return sb.toString();
	}

	

}
