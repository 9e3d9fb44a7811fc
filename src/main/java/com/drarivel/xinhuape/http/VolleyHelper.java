/*
 * Sends GET and POST requests through one lazily created Volley queue and reports each result to a
 * callback, passing back the caller's requestCode and tag unchanged. Both public methods drop
 * null-valued parameters, then hand the request to add. add decodes the body as UTF-8 and turns
 * off caching and retries. Success passes the raw body with flag -1, and any failure passes the
 * fixed JSON error string with flag 0.
 */
package com.drarivel.xinhuape.http;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley请求封装：回调在主线程，flag为-1表示成功，0表示网络错误
 */
public class VolleyHelper {

	public interface ObserverCallBack {
		void back(String response, int flag, int requestCode, Object tag);
	}

	private static final String ERROR_RESPONSE = "{\"state\":0,\"message\":\"网络错误\"}";
	private static RequestQueue queue;

	/**
	 * synchronized so two first calls racing each other still create only one queue; the
	 * application context keeps the queue from holding on to an activity.
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}

	public static void requestGet(Context context, String url, Map<String, String> params,
			ObserverCallBack callBack, int requestCode, Object tag) {
		// Parameters are appended to any query already in the url, e.g. "a/b?x=1" with {y=2,
		// z=null} becomes "a/b?x=1&y=2"; appendQueryParameter encodes the values.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					builder.appendQueryParameter(e.getKey(), e.getValue());
				}
			}
		}
		add(context, Request.Method.GET, builder.build().toString(), null, callBack, requestCode, tag);
	}

	public static void requestPost(Context context, String url, Map<String, String> params,
			ObserverCallBack callBack, int requestCode, Object tag) {
		// A fresh map is built so that only non-null values are sent as form fields.
		Map<String, String> body = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					body.put(e.getKey(), e.getValue());
				}
			}
		}
		add(context, Request.Method.POST, url, body, callBack, requestCode, tag);
	}

	private static void add(Context context, int method, String url, final Map<String, String> body,
			final ObserverCallBack callBack, final int requestCode, final Object tag) {
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (callBack != null) {
					callBack.back(response, -1, requestCode, tag);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (callBack != null) {
					callBack.back(ERROR_RESPONSE, 0, requestCode, tag);
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// For GET the body is null, so no form parameters are sent; for POST the filtered
				// map is form-encoded by Volley.
				return body;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// The body is always decoded as UTF-8, rather than with the charset named in
					// the response headers.
					return Response.success(new String(response.data, "UTF-8"),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}
		};
		request.setShouldCache(false);
		// 15-second timeout, zero retries and backoff multiplier 1, so each request is tried
		// exactly once.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		getQueue(context).add(request);
	}
}
