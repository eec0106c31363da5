/*
 * Builds the query-string requests the study server expects and runs each one on its own
 * background thread. Every URL is the server address plus p_nm, then in1..inN for URL-encoded
 * inputs and out1..outN for the declared output types (cursor, int or string). The result is
 * posted to the caller's Handler as MSG_HTTP_REQUEST_SUCCESS with the JSONObject in obj, or
 * MSG_HTTP_REQUEST_FAIL, with the request id in arg1. Study-status updates go through a static
 * FIFO queue and a static in-flight flag, so only one is outstanding at a time. Each reply moves
 * the queue on to its next entry.
 */
package com.zalravan.hssb.login;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJSONRequest {
	
	public static final String TAG = "[HttpJSONRequest]";

	private static final String PKG_NAME = "p_nm";

	private static final String IN_PARAM = "in";
	private static final String OUT_PARAM = "out";

	private static final String OUT_TYPE_CURSOR = "cursor";
	private static final String OUT_TYPE_INT = "int";
	private static final String OUT_TYPE_STRING = "string";

	/**
	 * With 2 retries a request runs at most 3 times before failure is reported.
	 */
	private static final int MAX_RETRY_COUNT = 2;

	/**
	 * Static, so the one-at-a-time rule for status updates holds across every instance; guarded by
	 * mStatusQueue's monitor in requestStatus.
	 */
	public static boolean mIsStatusRequest = false;
	public static ArrayList<String> mStatusQueue = new ArrayList<String>();
	
	private Context mContext = null;

	/**
	 * Kept on the instance and reset after a final failure or a success, so requests made through
	 * one instance share the count.
	 */
	private int mRetryCount = 0;
	
	public HttpJSONRequest(Context context) {
		mContext = context;
	}

	private String addPackageName(String name) {
		// Loads the server URL lazily the first time it is still empty. With name "" the result
		// ends in "?p_nm=", and the in/out builders then append "&..." pairs.
		if(ServiceCommon.STUDY_SERVER_URL.length() == 0) {
			ServiceCommon.setServerUrl(mContext);
		}
		return ServiceCommon.STUDY_SERVER_URL + "?" + PKG_NAME + "=" + name;
	}

	/**
	 * 로그용 URL (파라미터 제외)
	 */
	private static String urlForLog(String url) {
		if (url == null) {
			return null;
		}
		// Cuts the query string so logs show only the endpoint, for example "base?p_nm=&in1=a"
		// becomes "base".
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * 패키지 파라미터
	 * 
	 * @param params
	 * @return
	 */
	public String[] createParam(String... params) {
		// Copies the varargs into a new array of the same length, so later changes to the caller's
		// array do not alter a URL being built.
		String[] param = new String[params.length];
		for (int i = 0; i < param.length; i++) {
			param[i] = params[i];
		}
		return param;
	}

	private String addInParam(String url, String[] param) {
		// An empty array leaves the URL unchanged, so no in-parameters are sent.
		if (param.length == 0) {
			Log.e(TAG, "param size error");
			return url;
		}
		for (int i = 0; i < param.length; i++) {
			// Parameters are numbered from 1 in order. For example {"A","B c"} appends
			// "&in1=A&in2=B+c", because URLEncoder writes a space as '+'.
			url += "&" + IN_PARAM + (i + 1) + "=" + encodeParam(param[i]);
		}
		return url;
	}

	private static String encodeParam(String value) {
		// String.valueOf turns a null element into the text "null", which is what the server then
		// receives.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private String addOutParam(String url, String[] param) {
		if (param.length == 0) {
			Log.e(TAG, "param size error");
			return url;
		}
		for (int i = 0; i < param.length; i++) {
			// Output types are appended without encoding, since they come from the OUT_TYPE
			// constants.
			url += "&" + OUT_PARAM + (i + 1) + "=" + param[i];
		}
		return url;
	}

	public final void request(final String url, final JSONObject json) {
		request(null, url, json);
	}

	public final void request(final Handler handler, final String url, final JSONObject json) {
		request(handler, url, json, 0);
	}

	public final void request(final Handler handler, final String url, final JSONObject json, final int id) {
		// In contents-test mode the request is dropped without notifying the handler.
		if (ServiceCommon.IS_CONTENTS_TEST) {
			Log.i(TAG, "IS_CONTENTS_TEST HttpRequest skip...");
			return;
		}
		
		// In experience mode the handler gets an immediate failure, so waiting screens can
		// continue without the network.
		if(ServiceCommon.IS_EXPERIENCES) {
			Log.i(TAG, "IS_EXPERIENCES HttpRequest skip...");
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(ServiceCommon.MSG_HTTP_REQUEST_FAIL, id, 0, null));
			}
			return;
		}
		
		Thread jsonRequestThread = new Thread("jsonrequest") {
			@Override
			public void run() {
				Log.i(TAG, "HTTP REQUEST : " + urlForLog(url));
				HttpClientManager client = new HttpClientManager();
				JSONObject response = client.httpPostRequestJSON(url, json);
				if (response == null) {
					Log.i(TAG, "HTTP_REQUEST_FAIL : " + urlForLog(url));
					if (handler != null) {
						// Retries happen only when a handler is present. Each retry re-enters
						// request and so runs on a new thread, after the mode checks again.
						if (mRetryCount < MAX_RETRY_COUNT) {
							mRetryCount++;
							Log.i(TAG, "RETRY " + mRetryCount + " : " + urlForLog(url));
							request(handler, url, json, id);
						} else {
							// 서버가 응답하지않음.
							mRetryCount = 0;
							handler.sendMessage(handler.obtainMessage(ServiceCommon.MSG_HTTP_REQUEST_FAIL, id, 0, null));
							// The stored success flag is written only when a handler exists, so
							// requests sent without one leave it unchanged.
							Preferences.setServerRequestSuccess(mContext, false);
						}
					}

				} else {
					Log.i(TAG, "HTTP_REQUEST_SUCCESS : " + urlForLog(url));
					mRetryCount = 0;
					Log.i(TAG, "response : " + response.toString());
					if(response.toString().length() < 100) {
						Log.i(TAG, "response : " + response.toString());
					}
					if (handler != null) {
						// The parsed JSONObject goes in msg.obj and the caller's request id in
						// arg1.
						handler.sendMessage(handler.obtainMessage(ServiceCommon.MSG_HTTP_REQUEST_SUCCESS, id, 0, response));
						Preferences.setServerRequestSuccess(mContext, true);
					}
				}	

			}
		};
		jsonRequestThread.start();
	}

	public void requestAppVersion(Handler handler, int reqID) {
		String url = addPackageName("");
		String device = "";
		String code = "SB2_S";
		try {
			// The device model is URL-encoded and upper-cased before the check. If encoding fails,
			// device stays "", no suffix is added and the code remains "SB2_S".
			device = URLEncoder.encode(Build.MODEL, "UTF-8").toUpperCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (device.contains("Q7")) {
			// For example, a model containing "Q7" sends "SB2_S_Q7" as in1.
			code += "_Q7";
		}
		url = addInParam(url, createParam(code, "ANDROID"));
		url = addOutParam(url, createParam(OUT_TYPE_CURSOR, OUT_TYPE_INT));
		request(handler, url, null, reqID);
	}
	
	/**
	 * 로그인
	 * 
	 * @param handler
	 * @param id
	 * @param password
	 * @param reqID 
	 */
	public void requestLogin(Handler handler, String id, String password, String compareDate, int reqID) {
		String url = addPackageName("");
		// 아이디와 비밀번호는 URL(서버·프록시 로그에 남음)이 아니라 본문(JSON)으로 보낸다
		String[] inParam = createParam("M",
				id, password, compareDate);
		JSONObject json = new JSONObject();
		try {
			// Body keys follow the URL naming, so the server reads in1="M", in2=id, in3=password
			// and in4=compareDate.
			for (int i = 0; i < inParam.length; i++) {
				json.put(IN_PARAM + (i + 1), inParam[i]);
			}
		} catch (JSONException e) {
			// On a JSON error the keys already added are still sent.
			Log.e(TAG, "param error : " + e);
		}
		// Only p_nm and the output types appear in the URL for login.
		url = addOutParam(url, createParam(OUT_TYPE_CURSOR, OUT_TYPE_INT));
		request(handler, url, json, reqID);
	}

	
	public void requestRegi(Handler handler, String[] regiInfo, int requestId) {
		String url = addPackageName("");

		String[] inParam = regiInfo;
		// regiInfo is used as it is, so its order must match the server's in1..inN positions.
		url = addInParam(url, inParam);
		url = addOutParam(url, createParam(OUT_TYPE_STRING, OUT_TYPE_INT));
		Log.i("", urlForLog(url));
		request(handler, url, null, requestId);
	}
	
	public void requestDeRegi(Handler handler, int customerNo, int requestId) {
		String url = addPackageName("");

		// Sends in1=customer number and in2="SBS", and expects a single int back.
		String[] inParam = createParam(String.valueOf(customerNo), "SBS");
		url = addInParam(url, inParam);
		url = addOutParam(url, createParam(OUT_TYPE_INT));
		Log.i(TAG, urlForLog(url));
		request(handler, url, null, requestId);
	}
	
	public void requestDownloadSyncAll(Handler handler, String[] reqTag) {
		String url = addPackageName("");
		url = addInParam(url, reqTag);
		// Declares eleven cursor outputs followed by one int; this overload reports with request
		// id 0.
		url = addOutParam(url, createParam(OUT_TYPE_CURSOR, OUT_TYPE_CURSOR, 
				OUT_TYPE_CURSOR, OUT_TYPE_CURSOR, OUT_TYPE_CURSOR, OUT_TYPE_CURSOR, 
				OUT_TYPE_CURSOR, OUT_TYPE_CURSOR, OUT_TYPE_CURSOR, OUT_TYPE_CURSOR, 
				OUT_TYPE_CURSOR, OUT_TYPE_INT));		
		request(handler, url, null);
	}

	/****************************************
	 * 학습상태 변경
	 ****************************************/

	public void requestStudyStatus(String... reqTag) {
		String url = addPackageName("");
		String[] inParam = createParam(reqTag);
		url = addInParam(url, inParam);
		url = addOutParam(url, createParam(OUT_TYPE_INT, OUT_TYPE_INT));
	
		synchronized (mStatusQueue) {
			// Appending at index size() puts the update at the tail, so updates go out in the
			// order they were requested.
			mStatusQueue.add(mStatusQueue.size(), url);
		}
		
		// Tries to start sending now; if another update is in flight, this one waits in the queue.
		requestStatus();
	}
	
	public void requestStatus() {
		synchronized (mStatusQueue) {
			// Under the lock, at most one update is taken from the head and only when none is
			// outstanding. The flag is set before sending so that concurrent callers do nothing.
			if(!mIsStatusRequest) {
				if(mStatusQueue.size() != 0) {
					mIsStatusRequest = true;
					String url = mStatusQueue.get(0);
					mStatusQueue.remove(0);
					// Uses the internal mHandler rather than a caller's, so a reply always moves
					// the queue forward and failed sends get retries.
					request(mHandler, url, null);
				}
			}
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it is tied to the Looper of the thread
	 * that constructs this instance, which must have one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e(TAG, "handleMessage what : " + msg.what);
			switch (msg.what) {
			case ServiceCommon.MSG_HTTP_REQUEST_SUCCESS:
				// Success and failure are handled the same way: clear the flag and send the next
				// queued update, so one failed update does not stall the rest.
				mIsStatusRequest = false;
				requestStatus();
				break;
			case ServiceCommon.MSG_HTTP_REQUEST_FAIL:
				mIsStatusRequest = false;
				requestStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void requestAppSystemLog(String... reqTag) {
		String url = addPackageName("");
		url = addInParam(url, createParam(reqTag));
		url = addOutParam(url, createParam(OUT_TYPE_INT, OUT_TYPE_INT));
		// Sent without a handler, so failures are neither retried nor reported.
		request(url, null);
	}
	
	public void requestNetworkUsed(Handler handler, String[] reqTag) {
		String url = addPackageName("");
		url = addInParam(url, createParam(reqTag));
		// Expects a single int output.
		url = addOutParam(url, createParam(OUT_TYPE_INT));
		
		request(handler, url, null);	
	}
	
	public void requestStudyResultFinish(Handler handler, String[] reqTag) {
		String url = addPackageName("");
		url = addInParam(url, createParam(reqTag));
		// Expects int, string and int outputs; the detail requests below declare the same three.
		url = addOutParam(url, createParam(OUT_TYPE_INT, OUT_TYPE_STRING, OUT_TYPE_INT));
		
		request(handler, url, null);			
	}
	
	public void requestStudyResultBookChk(String... reqTag) {
		String url = addPackageName("");
		url = addInParam(url, createParam(reqTag));
		url = addOutParam(url, createParam(OUT_TYPE_INT));
		// Sent without a handler, so the caller learns nothing of the outcome.
		request(url, null);					
	}
	
	public void requestStudyBookWarning(Handler handler, String... reqTag) {
		String url = addPackageName("");
		url = addInParam(url, createParam(reqTag));
		url = addOutParam(url, createParam(OUT_TYPE_INT, OUT_TYPE_STRING, OUT_TYPE_INT));
		request(handler, url, null);						
	}
	
	public void requestStudyRecordDetail(Handler handler, String... reqTag) {
		String url = addPackageName("");
		url = addInParam(url, createParam(reqTag));
		url = addOutParam(url, createParam(OUT_TYPE_INT, OUT_TYPE_STRING, OUT_TYPE_INT));
		request(handler, url, null);		
	}
	
	public void requestStudyWordDetail(Handler handler, String[] reqTag) {
		String url = addPackageName("");
		url = addInParam(url, createParam(reqTag));
		url = addOutParam(url, createParam(OUT_TYPE_INT, OUT_TYPE_STRING, OUT_TYPE_INT));
		request(handler, url, null);				
	}
	
	public void requestStudySentenceDetail(Handler handler, String[] reqTag) {
		String url = addPackageName("");
		url = addInParam(url, createParam(reqTag));
		url = addOutParam(url, createParam(OUT_TYPE_INT, OUT_TYPE_STRING, OUT_TYPE_INT));
		request(handler, url, null);				
	}
}
