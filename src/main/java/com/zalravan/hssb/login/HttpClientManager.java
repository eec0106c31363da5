/*
 * Sends POST requests with Apache HttpClient and turns the replies into JSON. Each call to
 * httpPostRequest builds a fresh client through getClient, so no connection state is kept between
 * requests. httpPostRequestJSON serializes the request object, relies on httpPostRequest for the
 * send and the single 400/404 retry, and then reads and parses the body only for a 200 reply. Any
 * failure ends as a null return, and send or parse errors are also recorded through ErrorData with
 * code 104.
 */
package com.zalravan.hssb.login;

import java.io.ByteArrayOutputStream;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class HttpClientManager {

	private final String TAG = "[HttpClientManager]";
	/**
	 * Both timeouts are in milliseconds, so a request waits at most 10 seconds to connect and 10
	 * seconds between received packets.
	 */
	private final int HTTPS_CONNECTION_TIMEOUT = 10000;
	private final int HTTPS_SOCKET_TIMEOUT = 10000;
	
	private final int HTTP_PORT = 80;
	private final int HTTPS_PORT = 443;
	
	public HttpClientManager() {
		
	}
	
	/**
	 * Returns null if building the client throws, and callers such as httpPostRequest then fail on
	 * first use.
	 */
	public DefaultHttpClient getClient() {
		DefaultHttpClient client = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			
			HttpConnectionParams.setConnectionTimeout(httpParams, HTTPS_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, HTTPS_SOCKET_TIMEOUT);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "utf-8");
			// Turns off the Expect: 100-continue handshake, so the body is sent together with the
			// headers in one round trip.
			httpParams.setParameter("http.protocol.expect-continue", false);
			// A single host may have at most 5 open connections in this client's pool.
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(5));
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), HTTPS_PORT));
			// Using the thread-safe manager lets one client be used from several threads.
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
		} catch(Exception e) {
			Log.e(TAG, "HTTP getClient ERROR : " + e);
		}
		return client;
	}
	
	/** 
	 * JSON 요청
	 *
	 * @param reqUri
	 * @param json
	 */
	public HttpResponse httpPostRequest(String reqUri, String json) {
		HttpResponse response = null;
		
		DefaultHttpClient httpClient = getClient();
		HttpPost post = new HttpPost(reqUri);
		// A null json sends a POST with no body, which requestAppVersion and other callers use
		// when all data is in the query string.
		if(json != null) {
			try {
				post.setEntity(new StringEntity(json, "UTF-8"));
			}catch(Exception e) {
				Log.e(TAG, "HTTP SEND ENTITY ERROR : " + e);
				// The client is discarded on this path, so its connections are released before
				// returning.
				httpClient.getConnectionManager().shutdown();
				return null;
			}
		}
		
		try {
			response = httpClient.execute(post);
		} catch(Exception e) {
			Log.e(TAG, "HTTP SEND REQUEST ERROR : " + e);
			httpClient.getConnectionManager().shutdown();
			ErrorData.setErrorMsg(104, e);
		}	
		
		if(response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			Log.e(TAG, "[HTTP-STATUS-CODE]: " + statusCode);
			// Only 400 and 404 are retried, once, after a 200 ms pause; other statuses, including
			// 5xx, are returned as they are.
			if(statusCode == HttpStatus.SC_BAD_REQUEST || statusCode == HttpStatus.SC_NOT_FOUND) {
				Log.e(TAG, "[HTTP-ERROR]: 400-404 Error Retry!!!");
				try {
					Thread.sleep(200);
					response = httpClient.execute(post);
				} catch (Exception e) {
					Log.e(TAG, "HTTP SEND REQUEST ERROR : " + e);
					ErrorData.setErrorMsg(104, e);
					// A failed retry makes the whole call return null, even though a first
					// response did arrive.
					response = null;
				}
			}
		}
		
		return response;
	}
	
	public JSONObject httpPostRequestJSON(String reqUri, JSONObject jsonObject) {
		HttpResponse response = null;
		if(jsonObject == null) {
			response = httpPostRequest(reqUri, null);
		} else {
			response = httpPostRequest(reqUri, jsonObject.toString());
		}
			
		if(response != null) {
			HttpEntity entity = response.getEntity();
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Reads the whole body into memory before checking the status. A null entity
				// throws here and takes the catch path, which returns null.
				entity.writeTo(stream);
				// A reply that is not 200, for example a 400 still present after the retry, falls
				// through and yields null.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return new JSONObject(stream.toString());
				}
			} catch(Exception e) {
				Log.e(TAG, "HTTP JSON REQUEST ERROR : " + e);
				e.printStackTrace();
				ErrorData.setErrorMsg(104, e);
				return null;
			}
		}
		return null;
	}
}
