/*
 * Base screen that subclasses extend for shared behaviour. It finds the title and bottom bars in
 * setContentView and registers several receivers in onCreate: media buttons, logout, push messages
 * and battery, Wi-Fi and Bluetooth changes. System broadcasts are saved as strings in the
 * "titleSetting" preferences on a background task, which then redraws the title bar. onDestroy
 * undoes those registrations and releases the dialog and guide sound. It also provides
 * double-press back handling, a 500 ms tap guard, guide sound playback and media keys remapped to
 * volume.
 */
package com.zalravan.hssb.login;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity implements View.OnClickListener {
	public static ArrayList<Activity> actList = new ArrayList<Activity>();
	
    public static final String ACTIVITY_LOG_OUT_EVENT = "ACTIVITY_LOG_OUT_EVENT";

	protected Context mContext = null;
	private TitleBar mTitleBar = null;
	private BottomBar mBottomBar = null;
	private boolean mIsCancelable = true;
	private boolean mIsBackKeyDoublePress = true;
	private long mPrevTime = 0;
	/**
	 * Milliseconds allowed between the two back presses.
	 */
	private long mDoublePressInterval = 2000;
	protected boolean mExitInBackground = true;

	private AudioManager mAudioManager;
	private ComponentName mRemoteControlResponder;

	protected MessageBox mMsgBox = null;

	protected MediaPlayer mGuidePlayer = null;
	protected int mGuideMsg = 0;	

	protected boolean mIsProcess = false;
	protected boolean mIsReStart = true;

	protected BroadcastReceiver mFinishEventReceiver = null;
	
	// onSharedPreferenceChangeListener
	protected OnSharedPreferenceChangeListener mSharedPrefChangeListener = null;

	private String TAG = this.getClass().getSimpleName();
	
	BroadcastReceiver titleBarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG , "BroadCast Received + " + action);
        		
			// 배터리 체크
			if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
	            // Percent is level divided by scale, times 100. For example, 45 of 100 is saved as
	            // "45.0".
	            int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	            float level = (float)rawlevel / (float)scale;
	            float percent = level*100.0f;
	            
				saveSharedPreferences(Intent.ACTION_BATTERY_CHANGED,  String.valueOf(percent), "titleSetting");
			}
			// 충전 시작
			else if(action.equals(Intent.ACTION_POWER_CONNECTED)){
				saveSharedPreferences(Intent.ACTION_POWER_CONNECTED,  "true", "titleSetting");
			}
			// 충전 중지
			else if(action.equals(Intent.ACTION_POWER_DISCONNECTED)){
				// Charging state uses one key for both events, holding "true" or "false".
				saveSharedPreferences(Intent.ACTION_POWER_CONNECTED,  "false", "titleSetting");
			} 
			// wifi 상태
			else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){		
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				String wifiStatus = (wifiState == WifiManager.WIFI_STATE_ENABLED ? "true" : "false");
				Log.i(TAG,"wifiStatus : " + wifiStatus);
				saveSharedPreferences(WifiManager.WIFI_STATE_CHANGED_ACTION, wifiStatus, "titleSetting");	
				// The RSSI key is set to "1" or "0" to match whether Wi-Fi is enabled, not to a
				// measured signal.
				if(wifiStatus.equals("true")) saveSharedPreferences(WifiManager.RSSI_CHANGED_ACTION, "1", "titleSetting");
				else saveSharedPreferences(WifiManager.RSSI_CHANGED_ACTION, "0", "titleSetting");
			}
			// BT 상태
			else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
				saveSharedPreferences(BluetoothAdapter.ACTION_STATE_CHANGED,  mTitleBar.util.returnBluetoothState(), "titleSetting");
			}		
			else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
				saveSharedPreferences("isBluetoothConnected",  "false", "titleSetting");
			}		
			else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
				saveSharedPreferences("isBluetoothConnected",  "true", "titleSetting");
			}		
		
			// Actions with no branch here, such as "android.net.wifi.STATE_CHANGE", only reach
			// this redraw.
			mTitleBar.updateTitlebar(context);
		}
	};

    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (action.equals(ServiceCommon.ACTION_PUSH_MESSAGE)) {
    			String message = intent.getStringExtra(ServiceCommon.EXTRA_PUSH_MESSAGE);
    			// Replaces any existing mMsgBox reference with a new dialog showing the pushed
    			// text.
    			mMsgBox = new MessageBox(context, 0, message);
    			mMsgBox.setConfirmText(R.string.string_common_confirm);
    			
    			mMsgBox.show();
    			// Stops an ordered broadcast from reaching lower-priority receivers, so only this
    			// screen shows the message.
    			abortBroadcast();
    		}
    	}
	};	
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// These lookups only succeed for layouts that contain these ids. Otherwise the title bar
		// stays null, and the null-checked title methods below do nothing.
		mTitleBar = (TitleBar)(findViewById(R.id.ganji_titlebar));
		mBottomBar = (BottomBar)(findViewById(R.id.ganji_bottombar));
		mContext = this;
	}
	
	@Override
	public void onBackPressed() {
		if (mIsCancelable) {
		    if(mIsBackKeyDoublePress) {
		        long t = System.currentTimeMillis();
		        // Example: a first press at t=10000 shows the toast and stores the time. A press
		        // at 11500 is 1500 ≤ 2000 apart, so it clears the studying flag and StudyData and
		        // goes back. A press at 12500 instead shows the toast again and restarts the
		        // window.
		        if(0 < mPrevTime && mDoublePressInterval >= t - mPrevTime) {
		            cancelStudyingFlag();
		            StudyData.clear();
		        } else {
		            Toast.makeText(this, getString(R.string.string_backkey_toast_message), Toast.LENGTH_SHORT).show();
		            mPrevTime = t;
		            return;
		        }
		    }
		    super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    keepScreen(true);
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mRemoteControlResponder = new ComponentName(getPackageName(),MediaButtonReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
		
		setMediaVolumeOnly();
		setLogOutReceiver();
		registerReceiver(mPushReceiver, new IntentFilter(ServiceCommon.ACTION_PUSH_MESSAGE));	
		
		IntentFilter intentf = new IntentFilter(Intent.ACTION_POWER_CONNECTED); // 충전 시작
		intentf.addAction(Intent.ACTION_POWER_DISCONNECTED); // 충전종료
		intentf.addAction(Intent.ACTION_BATTERY_CHANGED); // 배터리 변경
		intentf.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // wifi 변경
		intentf.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 블루투스 설정 변경
		intentf.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); // 블루투스 
		intentf.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 블루투스 
		intentf.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(titleBarReceiver, intentf);
	}
	
	private void saveSharedPreferences(String serviceName, String returnVal, String type){
		AsyncTask<String, Void, Void> backgroundTask = new AsyncTask<String,Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				try {
					// params are, in order, key, value and preference file name, as passed to
					// execute.
					SharedPreferences pref = mContext.getSharedPreferences(params[2], Activity.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putString(params[0], params[1]);
					edit.commit();

				} catch (NullPointerException e) {
					e.printStackTrace();
					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// 저장이 끝난 뒤에 다시 그린다 (onReceive의 갱신은 저장 전에 읽는다)
				mTitleBar.updateTitlebar(BaseActivity.this);
			}
		};
		backgroundTask.execute(serviceName, returnVal, type);				
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Plays a guide queued with setGuideMsg once, on the next resume, then clears it.
		if(mGuideMsg > 0) {
			guidePlay(mGuideMsg);
			mGuideMsg = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsReStart = true;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		mIsReStart = false;
	}
	
	protected void keepScreen(boolean isOn) {
	    findViewById(android.R.id.content).setKeepScreenOn(isOn);
	}
	
	protected void setPreferencesCallback() {
		if(mSharedPrefChangeListener == null) {
			mSharedPrefChangeListener = new OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
					if(key != null) {
						if("WifiLevel".equals(key) || "NetworkType".equals(key)) {
							mTitleBar.setSensitiveIcon(true, Preferences.getWifiSignalLevel(prefs));
						}
					}
				}
			};

			// Registers only once. The two manual calls apply the current Wi-Fi level and network
			// type right away, without waiting for a change.
			SharedPreferences prefs = Preferences.getPref(this);
			if(prefs != null) {
				prefs.registerOnSharedPreferenceChangeListener(mSharedPrefChangeListener);
				mSharedPrefChangeListener.onSharedPreferenceChanged(prefs, "WifiLevel");
				mSharedPrefChangeListener.onSharedPreferenceChanged(prefs, "NetworkType");
			}
		}
	}
	
	protected void unsetPreferencesCallback() {
		if(mSharedPrefChangeListener != null) {
			SharedPreferences prefs = Preferences.getPref(this);
			if(prefs != null) {
				prefs.unregisterOnSharedPreferenceChangeListener(mSharedPrefChangeListener);
				// The listener is cleared only when preferences were available, so a later call
				// can retry.
				mSharedPrefChangeListener = null;
			}
		}
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
		unsetPreferencesCallback();

		if(mContext != null){
			mContext = null;
		}

		// The receivers are unregistered inside one try, so a failure here still lets the dialog
		// and guide sound be released below.
		try{
			if(mFinishEventReceiver != null){
				unregisterReceiver(mFinishEventReceiver);
				mFinishEventReceiver = null;
			}
			unregisterReceiver(mPushReceiver);
			unregisterReceiver(titleBarReceiver);
		} catch (Exception e){
			e.printStackTrace();
		}

		if(isShowingMsgBox()) {
			mMsgBox.dismiss();
			mMsgBox.setOnDialogDismissListener(null);
			mMsgBox = null;
		}
		guideStop();
	}	
	
	protected void setLogOutReceiver() {
		mFinishEventReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any logout broadcast finishes this screen; the "finishall" extra added by
				// sendLogOutEvent2 is not read here.
				if(intent.getAction().equalsIgnoreCase(ACTIVITY_LOG_OUT_EVENT)) {
					finish();
				}
			}
		};

		registerReceiver(mFinishEventReceiver, new IntentFilter(ACTIVITY_LOG_OUT_EVENT));
	}
	
	protected void sendLogOutEvent() {
		sendBroadcast(new Intent(ACTIVITY_LOG_OUT_EVENT));
	}
	
    protected void sendLogOutEvent2() {
        Intent intent = new Intent(ACTIVITY_LOG_OUT_EVENT);
        intent.putExtra("finishall", true);
        sendBroadcast(intent);
    }
	
	public boolean isShowingMsgBox() {
		return ((mMsgBox != null) && mMsgBox.isShowing());
	}

	/**
	 * Returns false for the first call and then true for 500 ms, after a timer thread resets the
	 * flag. Example: calls at 0, 300 and 600 ms return false, true and false. It always returns
	 * true when mContext is null.
	 */
	protected boolean singleProcessChecker() {
		boolean isProcessDuplicated = true;

		if((!mIsProcess) && mContext != null) {
			isProcessDuplicated = false;
			mIsProcess = true;

			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					mIsProcess = false;
				}
			};

			Timer timer = new Timer();
			timer.schedule(timerTask, 500);
		}
		return isProcessDuplicated;
	}

	private void cancelStudyingFlag() {
		try {
			// The preference write runs on a new thread, so the back press is not delayed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Preferences.setStudying(BaseActivity.this, false);
				}
			}).start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void setMediaVolumeOnly() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	protected void guidePlay(int soundResId) {
		if(mGuidePlayer != null) {
			guideStop();
		}

		// MediaPlayer.create returns null when the sound cannot be prepared; in that case nothing
		// plays and mGuidePlayer stays null.
		mGuidePlayer = MediaPlayer.create(getBaseContext(), soundResId);
		if(mGuidePlayer != null) {
			mGuidePlayer.start();
		}
	}

	protected void guidePlay(int soundResId, OnCompletionListener completionListener) {
		if(mGuidePlayer != null) {
			guideStop();
		}

		mGuidePlayer = MediaPlayer.create(getBaseContext(), soundResId);
		if(mGuidePlayer != null) {
			mGuidePlayer.setOnCompletionListener(completionListener);
			mGuidePlayer.start();
		}
	}	

	protected void guideStop() {
		if(mGuidePlayer != null) {
			if(mGuidePlayer.isPlaying()) {
				mGuidePlayer.stop();
			}
			mGuidePlayer.release();
			mGuidePlayer = null;
		}
	}

	protected void setGuideMsg(int guideResId) {
		mGuideMsg = guideResId;
	}	

	@Override
	public void finish() {
		overridePendingTransition (0,R.anim.slide_in_right);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = true;
		switch (keyCode) 
		{
		// Media next and previous are consumed on key down, so only onKeyUp acts on them.
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean result = true;
		switch (keyCode) 
		{
		// Media next and previous act as volume up and down for the music stream and show the
		// volume UI.
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		{
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		{
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		break;
		default:
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}


	protected void setCancelable(boolean isCancelable) {
		mIsCancelable = isCancelable;
	}

	protected void setBackKeyDoublePress(boolean isBackKeyDoublePress) {
		mIsBackKeyDoublePress = isBackKeyDoublePress;
	}

	protected void setDoublePressInterval(long doublePressInterval) {
		mDoublePressInterval = doublePressInterval;
	}


	public void setTitlebarText(String str) {
		if(mTitleBar != null && str != null) {
			mTitleBar.setTitle(str);
		}
	}
	
	public void setTitlebarCategory(String categoryName) {
		if(mTitleBar != null && categoryName != null) {
			mTitleBar.showCategory(true, categoryName);
		}
	}	

	public void showTitlebarHomeMenu(View.OnClickListener listener) {
		if(mTitleBar != null) {
			mTitleBar.showHomeButton(true, listener);
		}
	}

	public void showTitlebarHomeMenu() {
		if(mTitleBar != null) {
			mTitleBar.showHomeButton(true, null);
		}
	}
	
	public void showUserName() {
		if(mTitleBar != null) {
			mTitleBar.setUserName(true);
		}
	}

	public void showTitlebarSettingMenu(View.OnClickListener listener) {
		if(mTitleBar != null) {
			mTitleBar.showSettingButton(true, listener);
		}
	}

	public void showTitlebarSettingMenu() {
		if(mTitleBar != null) {
			mTitleBar.showSettingButton(true, null);
		}
	}

	public void hideTitlebarSettingMenu() {
		if(mTitleBar != null) {
			mTitleBar.showSettingButton(false, null);
		}
	}	

	public void showTitlebarCloseMenu() {
		if(mTitleBar != null) {
			mTitleBar.showCloseButton(true, this);
		}
	}
	
    /**
     * 버튼의 넘버링 (Q7 기기의 알 수 없는 키코드 보정)
     */
    protected int getCorrectKeyCode(int keyCode) {
        // Keys other than the unknown code, and all keys on other devices, are returned unchanged.
        if(CommonUtil.isQ7Device() && keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            keyCode = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
        }       
        
        return keyCode;
    }	
}
