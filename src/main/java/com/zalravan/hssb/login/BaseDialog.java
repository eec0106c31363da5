/*
 * Full-screen dialog base. It carries an integer id and notifies an optional dismiss listener with
 * DIALOG_CANCEL and that id when back is released. Media next and previous change music volume on
 * key down. Their key-ups, and those of menu and search, are consumed.
 */
package com.zalravan.hssb.login;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
	public static final int DIALOG_CONFIRM = 1;
	public static final int DIALOG_CANCEL = 2;

	protected Context mContext = null;
	private int mDialogId = 0;
	protected OnDialogDismissListener mDismissListener = null;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	    // Set in the constructor so the flag is in place before any content is shown.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void setId(int id) {
		mDialogId = id;
	}

	public int getId() {
		return mDialogId;
	}

	public void setOnDialogDismissListener(OnDialogDismissListener li) {
		mDismissListener = li;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume changes on key down, so holding the key can repeat them.
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_NEXT: {
				AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}
			break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
				AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
			break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			// The listener is told first; the back key is then still passed on to default
			// handling.
			case KeyEvent.KEYCODE_BACK:
				if(mDismissListener != null){
					mDismissListener.onDialogDismiss(BaseDialog.DIALOG_CANCEL, getId());
				}
				// 뒤로 키는 기본 처리로 이어짐
			default:
				result = super.onKeyUp(keyCode, event);
				break;
			// These key-ups return true without calling the superclass, so default handling never
			// sees them. The case order does not affect which case matches.
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				break;
		}
		return result;
	}

	public static interface OnDialogDismissListener {
		public void onDialogDismiss(int buttonIndex, int dialogId);
	}
}
