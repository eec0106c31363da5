/*
 * A dialog showing an optional title and a message. The confirm button is always wired, and the
 * cancel button appears only after setCancelText. Either button dismisses the dialog and then
 * reports to the dismiss listener held by BaseDialog which button was pressed, together with the
 * dialog's id.
 */
package com.zalravan.hssb.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Message dialog (layout msg_box) with a confirm button and an optional cancel button.
 */
public class MessageBox extends BaseDialog implements View.OnClickListener {
	private TextView mTitle;
	private TextView mContent;
	private Button mConfirmButton;
	private Button mCancelButton;

	public MessageBox(Context context, int titleId, int messageId) {
		this(context, titleId, context.getString(messageId));
	}

	public MessageBox(Context context, int titleId, String message) {
		super(context, R.style.Dialog);
		mContext = context;
		setContentView(R.layout.msg_box);
		mTitle = (TextView) findViewById(R.id.msgbox_title);
		mContent = (TextView) findViewById(R.id.msgbox_content);
		mConfirmButton = (Button) findViewById(R.id.btn_confirm);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);

		// A titleId of 0 or less leaves the title view as the layout set it.
		if (titleId > 0) {
			mTitle.setText(titleId);
			mTitle.setVisibility(View.VISIBLE);
		}
		mContent.setText(message);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		// Taps outside the dialog do not close it, so the listener hears only from the buttons or
		// the back key.
		setCanceledOnTouchOutside(false);
	}

	public void setConfirmText(int resId) {
		mConfirmButton.setText(resId);
	}

	public void setCancelText(int resId) {
		mCancelButton.setText(resId);
		mCancelButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, so the listener may open another
		// dialog.
		dismiss();
		if (mDismissListener != null) {
			// Any view other than the confirm button is reported as a cancel.
			mDismissListener.onDialogDismiss((v == mConfirmButton) ? DIALOG_CONFIRM : DIALOG_CANCEL, getId());
		}
	}
}
