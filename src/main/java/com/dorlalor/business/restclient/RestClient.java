/*
 * Sends GET, POST and PUT requests through one static AsyncHttpClient built over an HTTP/HTTPS
 * scheme registry. Before sending, the Context-taking methods read a session value from the
 * "data_file" preferences and set it on the shared client, together with a request-source header
 * taken from string resources. The plain variants read "clientSession" and the ForBusiness
 * variants read "clientSessionForBP". The two credential-taking methods instead pass a per-request
 * Basic Authorization header from basicAuthHeaders and change no client-wide state.
 */
package com.dorlalor.business.restclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorlalor.business.R;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Static wrapper around one shared AsyncHttpClient. Headers and timeout set by any
 * method below stay on that instance for every later request.
 */
public class RestClient {
	/**
	 * Built at class load from getSchemeRegistry(), so if that setup fails the constructor
	 * receives null.
	 */
	private static AsyncHttpClient asyClient = new AsyncHttpClient(getSchemeRegistry());
	
	
	/**
	 * Maps "http" to plain sockets on port 80 and "https" to the default SSL socket factory on
	 * port 443; any exception during setup is swallowed and null is returned instead of a partial
	 * registry.
	 */
	public static SchemeRegistry getSchemeRegistry(){
		SchemeRegistry schemeRegistry = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));
		} catch (Exception e) {
			schemeRegistry = null;
		}
		return schemeRegistry;
	}
	
	public static void asyGet(Context context, String url, RequestParams params,AsyncHttpResponseHandler responseHandler){
		// A missing session entry yields an empty string, so the session header value becomes "".
		SharedPreferences settings = context.getSharedPreferences("data_file", Context.MODE_APPEND);
		asyClient.addHeader(context.getString(R.string.request_source_key), context.getString(R.string.request_source_value));
		asyClient.addHeader(context.getString(R.string.client_session_key), settings.getString("clientSession", ""));
		asyClient.get(url, params, responseHandler);
	}
	
	public static void asyPost(Context context, String url, RequestParams params,AsyncHttpResponseHandler responseHandler){
		SharedPreferences settings = context.getSharedPreferences("data_file", Context.MODE_APPEND);
		asyClient.addHeader(context.getString(R.string.request_source_key), context.getString(R.string.request_source_value));
		asyClient.addHeader(context.getString(R.string.client_session_key), settings.getString("clientSession", ""));
		asyClient.post(url, params, responseHandler);
	}

	public static void asyPut(Context context, String url, RequestParams params,AsyncHttpResponseHandler responseHandler){
		SharedPreferences settings = context.getSharedPreferences("data_file", Context.MODE_APPEND);
		asyClient.addHeader(context.getString(R.string.request_source_key), context.getString(R.string.request_source_value));
		asyClient.addHeader(context.getString(R.string.client_session_key), settings.getString("clientSession", ""));
		asyClient.put(url, params, responseHandler);
	}

	/**
	 * Credentials are sent only with this request, as an Authorization header.
	 */
	public static void asyGet(String url, RequestParams params, String userName, String passWord,AsyncHttpResponseHandler responseHandler){
		// Passes no Context, and sends the per-request Authorization header from basicAuthHeaders
		// alongside the client-wide headers.
		asyClient.get(null, url, basicAuthHeaders(userName, passWord), params, responseHandler);
	}

	public static void asyPost(String url, RequestParams params, String userName, String passWord,AsyncHttpResponseHandler responseHandler){
		// The null before the handler is the content type, left unset.
		asyClient.post(null, url, basicAuthHeaders(userName, passWord), params, null, responseHandler);
	}

	private static Header[] basicAuthHeaders(String userName, String passWord){
		// Joins name and password with a colon and Base64-encodes the result; NO_WRAP keeps the
		// token on one line, because a line break would split the header. Example: "a" and "b"
		// give "a:b", encoded as "YTpi", so the header reads "Basic YTpi".
		String token = Base64.encodeToString((userName + ":" + passWord).getBytes(), Base64.NO_WRAP);
		return new Header[]{ new BasicHeader("Authorization", "Basic " + token) };
	}
	
	public static void asyGetForBusiness(Context context, String url, RequestParams params,AsyncHttpResponseHandler responseHandler){
		SharedPreferences settings = context.getSharedPreferences("data_file", Context.MODE_APPEND);
		asyClient.addHeader(context.getString(R.string.request_source_key), context.getString(R.string.request_source_value));
		// Reads the separate "clientSessionForBP" entry, so business calls carry a different
		// session value from the plain methods.
		asyClient.addHeader(context.getString(R.string.client_session_key), settings.getString("clientSessionForBP", ""));
		// Only this business GET changes the timeout, and the value is not restored afterwards, so
		// later plain, POST and PUT calls also wait up to 60 s.
		asyClient.setTimeout(60000);
		asyClient.get(url, params, responseHandler);
	}
	
	/**
	 * Same as asyGetForBusiness except that it leaves the client timeout unchanged.
	 */
	public static void asyPostForBusiness(Context context, String url, RequestParams params,AsyncHttpResponseHandler responseHandler){
		SharedPreferences settings = context.getSharedPreferences("data_file", Context.MODE_APPEND);
		asyClient.addHeader(context.getString(R.string.request_source_key), context.getString(R.string.request_source_value));
		asyClient.addHeader(context.getString(R.string.client_session_key), settings.getString("clientSessionForBP", ""));
		asyClient.post(url, params, responseHandler);
	}

	public static void asyPutForBusiness(Context context, String url, RequestParams params,AsyncHttpResponseHandler responseHandler){
		SharedPreferences settings = context.getSharedPreferences("data_file", Context.MODE_APPEND);
		asyClient.addHeader(context.getString(R.string.request_source_key), context.getString(R.string.request_source_value));
		asyClient.addHeader(context.getString(R.string.client_session_key), settings.getString("clientSessionForBP", ""));
		asyClient.put(url, params, responseHandler);
	}
}
