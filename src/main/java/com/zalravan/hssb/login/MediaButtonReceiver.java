/*
 * Turns headset media-button broadcasts into one-step changes of the music stream volume, shown
 * with the system volume panel.
 */
package com.zalravan.hssb.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Headset media buttons: NEXT raises and PREVIOUS lowers the music volume.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the key release acts, so one press moves the volume once instead of twice. An
		// intent without a key event is ignored.
		if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
			return;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Key codes other than NEXT and PREVIOUS fall through the switch and change nothing.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
		}
	}
}
