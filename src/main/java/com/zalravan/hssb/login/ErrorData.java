/*
 * Keeps the last error code and the exception's text in static fields, set under the class lock.
 */
package com.zalravan.hssb.login;

/**
 * The last error met, as a code and a message.
 */
public class ErrorData {
	private static int mErrorCode = 0;
	private static String mErrorMsg = "";

	public static synchronized void setErrorMsg(int code, Exception e) {
		mErrorCode = code;
		mErrorMsg = String.valueOf(e);
	}
}
