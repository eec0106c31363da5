/*
 * Shows a full-screen, non-cancelable loading dialog with a title and a message taken from string
 * resources or plain text. Each constructor first inflates the loading layout and finds its two
 * text views, and only then sets the texts, because the setters write into those views. The static
 * show methods create the dialog, block cancellation and display it in one call. mIsStop becomes
 * true once the dialog has stopped, so callers can tell it is no longer on screen.
 */
package com.zalravan.hssb.login;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

public class LoadingDialog extends BaseDialog {
	/** member **/
	private TextView mTitle;
	private TextView mMessage;
	
	/**
	 * Public and set in onStop; it is never cleared once set.
	 */
	public boolean mIsStop = false;

	public LoadingDialog(Context context, int titleId, int messageId) {
		super(context, R.style.NoAnimationTranslucentDialog);
		init(context);
		setTitle(titleId);
		setMessage(messageId);
	}
	
	public LoadingDialog(Context context, int titleId, String message) {
		super(context, R.style.NoAnimationTranslucentDialog);
		init(context);
		setTitle(titleId);
		setMessage(message);
	}
	
	public LoadingDialog(Context context, String title, String message) {
		super(context, R.style.NoAnimationTranslucentDialog);
		init(context);
		setTitle(title);
		setMessage(message);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// MATCH_PARENT in both directions makes the dialog window cover the whole screen.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
		
		
		// Taps outside the content do not close the dialog.
		this.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onStop() {
		mIsStop = true;
		super.onStop();
	}

	private void init(Context ctx) {
		// Stores the context in the inherited mContext, which the resource-id setters use to
		// resolve strings.
		this.mContext = ctx;
		this.setContentView(R.layout.loading);
		mTitle = (TextView) this.findViewById(R.id.loading_title);
		mMessage = (TextView) this.findViewById(R.id.loading_message);
	}
	
	public void setTitle(String title) {
		// A null or empty title leaves the layout's existing title text unchanged.
		if (title != null && title.length() > 0) {
			mTitle.setText(title);
		}
	}
	
	@Override
	public void setTitle(int resId) {
		// Ids of 0 or below are treated as "no title" and ignored, so the layout's own text stays.
		if (resId > 0) {
			setTitle(mContext.getString(resId));
		}
	}
	
	public void setMessage(String message) {
		mMessage.setText(message);
	}
	
	public void setMessage(int resId) {
		// Ids of 0 or below leave the current message unchanged.
		if (resId > 0) {
			setMessage(mContext.getString(resId));
		}
	}
	
	public static LoadingDialog show(Context context, String title, String message) {
		LoadingDialog loading = new LoadingDialog(context, title, message);
		// A non-cancelable dialog also ignores the Back key, so it must be dismissed from code.
		loading.setCancelable(false);
		loading.show();
		return loading;
	}
	
	public static LoadingDialog show(Context context, int titleId, int messageId) {
		LoadingDialog loading = new LoadingDialog(context, titleId, messageId);
		loading.setCancelable(false);
		loading.show();
		return loading;
	}
}
