/*
 * Sends a JSONObject body as its text through Volley's JsonRequest and turns each response body
 * into a JSONObject. Text that does not decode or parse reaches the caller's error listener as a
 * ParseError.
 */
package com.dorlalor.business.common;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * JSON 请求：请求体为 JSON，响应一律按 UTF-8 解析为 JSONObject。
 * Callers subclass it anonymously to add their headers.
 */
public class CharsetJsonRequest extends JsonRequest<JSONObject> {

	/**
	 * A null body sends no body at all.
	 */
	public CharsetJsonRequest(int method, String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(),
				listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			// Passing the parsed cache headers lets Volley's cache keep the response as the server
			// allows.
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failures become a ParseError, so the caller's error listener runs; a body such
			// as "[]" or an HTML page ends up in the JSONException branch.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
