/*
 * Holds app-wide constants: on-device storage paths built by concatenation from one internal
 * storage root, Handler message codes grouped in separate numeric ranges, broadcast action and
 * extra keys, audio file suffixes, recording and seek timings, and media key codes. The four
 * server URL fields are mutable statics that hold the empty string until setServerUrl assigns
 * them, so code reading them must run after that call has received a Context. The two boolean test
 * flags are also plain mutable statics shared by the whole process.
 */
package com.zalravan.hssb.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

/**
 * Shared constants plus server URLs that stay "" until setServerUrl runs. The two test flags below
 * are mutable statics, not compile-time constants.
 */
public class ServiceCommon {
	
	// 체험용(커스터머 넘버) 소스
    public static boolean IS_CONTENTS_TEST = false;

    // 체험서비스 소스
    public static boolean IS_EXPERIENCES = false;

    //db
    public static final String DB_FILE = "login.db";
    public static final int MAX_ACCOUNT_SIZE = 2;
    
    //폴더구조
    public static final String STORAGE_PATH = CommonUtil.getInternalStoragePath();
    /**
     * STORAGE_PATH is computed once, during class initialization on first use of ServiceCommon, so
     * every path derived from it stays fixed for the life of the process; LOG_PATH and
     * CONTENTS_PATH add their own leading separator because they are appended straight to the
     * root.
     */
    public static final String LOG_PATH = STORAGE_PATH + "/yoonslog/";
    public static final String CONTENTS_PATH = STORAGE_PATH + "/logindata/";
    /**
     * DB_PATH joins CONTENTS_PATH and DB_FILE with no separator and relies on CONTENTS_PATH ending
     * in "/": a root of "/data/x" gives "/data/x/logindata/login.db".
     */
    public static final String DB_PATH = CONTENTS_PATH + DB_FILE;
    /**
     * Each subfolder path ends in "/" so a file name can be appended directly, for example
     * AUDIO_RECORD_PATH + AUDIO_RECORD_FILE_NAME + WAV_FILE_TAIL.
     */
    public static final String STUDY_CONTENT_PATH = CONTENTS_PATH+"study/";
    public static final String AUDIO_RECORD_PATH = CONTENTS_PATH+"audiorecord/";
    public static final String EXAM_RECORD_PATH = CONTENTS_PATH+"examrecord/";
    public static final String EXAM_RECORD_UPLOAD_PATH = CONTENTS_PATH+"examrecordupload/";
    public static final String THUMBNAIL_PATH = CONTENTS_PATH+"thumbnail/";
    
    //server
    public static String STUDY_SERVER_URL = "";
    /**
     * Not final, unlike the paths: these keep the empty string until setServerUrl runs, so
     * appending a path to one before that call yields only the appended part.
     */
    public static String CDN_SERVER_URL = "";
    public static String UPLOAD_SERVER_URL = "";
    public static String THUMBNAIL_URL = "";

    //broadcast intent
    public static final String ACTION_PUSH_MESSAGE = "com.zalravan.hssb.login.PUSH_MESSAGE";
    /**
     * Action strings carry the package prefix so broadcasts from other apps with the same short
     * name do not match them.
     */
    public static final String ACTION_SET_ALARM = "com.zalravan.hssb.login.ACTION_SET_ALARM";
    public static final String ALARM_PACKAGE = "com.zalravan.hssb.login.alarmservice";
    
    //push
    public static final String EXTRA_PUSH_MESSAGE = "message";
    public static final String PARAM_IS_LOGIN_SETTING = "IsLoginSetting";
    public static final String PARAM_GO_SETTING = "GoSetting";
    public static final String PARAM_MUTE_GUIDE = "MuteGuideMessage";
    public static final String TARGET_ACTIVITY = "targetActivity";

    //handler message
    public static final int MSG_WHAT_PLAYER = 0;
    public static final int MSG_WHAT_RECORDER = 1;
    public static final int MSG_WHAT_CONVERT = 2;
    public static final int MSG_WHAT_STUDY = 3;
    public static final int MSG_WHAT_TAG_EVENT = 4;
    public static final int MSG_WHAT_TAG_WARNING = 5;
    public static final int MSG_WHAT_BOOK = 6;
    public static final int MSG_WHAT_BOOK_WARNING = 7;
    public static final int MSG_WHAT_VIDEO_PLAYER = 8;
    public static final int MSG_WHAT_VIDEO_CONTROL = 9;
    public static final int MSG_WHAT_VIDEO_PLAYER_ERROR = 10;

    public static final int MSG_SUCCESS = 100;
    public static final int MSG_FAIL = 101;

    public static final int MSG_REC_READY = 4000;
    public static final int MSG_REC_START = 4001;
    public static final int MSG_REC_END = 4002;
    public static final int MSG_REC_WARNING = 4003;
    public static final int MSG_REC_AUTO_END = 4004;

    public static final int MSG_REC_ERROR_GET_MIN_BUFFERSIZE = 4100;
    public static final int MSG_REC_ERROR_CREATE_FILE = 4101;
    public static final int MSG_REC_ERROR_REC_START = 4102;
    public static final int MSG_REC_ERROR_AUDIO_RECORD = 4103;
    public static final int MSG_REC_ERROR_AUDIO_ENCODE = 4104;
    public static final int MSG_REC_ERROR_WRITE_FILE = 4105;
    public static final int MSG_REC_ERROR_CLOSE_FILE = 4106;
    
    /**
     * Download sync codes use 210 to 212 and upload sync codes 220 to 223; 225, 230, 240 and the
     * 25x and 26x codes fill the same hundreds block without overlapping.
     */
    public static final int MSG_DATABASE_DOWNLOAD_SYNC_SUCCESS = 210;
    public static final int MSG_DATABASE_DOWNLOAD_SYNC_FAIL = 211;
    public static final int MSG_DATABASE_DOWNLOAD_SYNC_START = 212;
    
    public static final int MSG_DATABASE_UPLOAD_SYNC_SUCCESS = 220;
    public static final int MSG_DATABASE_UPLOAD_SYNC_FAIL = 221;
    public static final int MSG_DATABASE_UPLOAD_SYNC_START = 222;
    public static final int MSG_DATABASE_UPLOAD_SYNC_DEVICE_ERROR_FAIL = 223;
    
    public static final int MSG_OLD_CONTENTS_FILE_DELETE_COMPLETE = 225;
    public static final int MSG_RECORDING_FILE_UPLOAD = 240;
    /**
     * Declared after 240 but numbered 230; the values, not the declaration order, decide which
     * case a handler takes.
     */
    public static final int MSG_INSERT_DOWNLOAD_CONTENT_LIST_COMPLETE = 230;
    
    public static final int MSG_RECORDING_OLD_FILE_DELETE_START = 250;
    public static final int MSG_RECORDING_OLD_FILE_DELETE_END = 251;
    
    /**
     * HTTP outcome codes 200 and 201 sit just below the 21x database sync block.
     */
    public static final int MSG_HTTP_REQUEST_SUCCESS = 200;
    public static final int MSG_HTTP_REQUEST_FAIL = 201;
    
    /**
     * The two update codes run downward from 9999, well clear of every other range.
     */
    public static final int MSG_UPDATE_DOWNLOAD_SUCCESS = 9999;
    public static final int MSG_UPDATE_DOWNLOAD_FAIL = 9998;
    
    public static final int MSG_STUDY_PROGRESS_START = 2000;
    public static final int MSG_STUDY_PROGRESS_UPDATE = 2001;
    public static final int MSG_STUDY_PROGRESS_COMPLETION = 2002;
    
    public static final int MSG_STUDY_WRONG_PROGRESS_START = 3000;
    public static final int MSG_STUDY_WRONG_PROGRESS_UPDATE = 3001;
    public static final int MSG_STUDY_WRONG_PROGRESS_COMPLETION = 3002;
    public static final int MSG_STUDY_WRONG_PROGRESS_UPDATE_ANSWER_RELEASE = 3003;
    public static final int MSG_STUDY_WRONG_PROGRESS_UPDATE_NEXT = 3004;
    
    public static final int MSG_STUDY_VIDEO_PROGRESS_UPDATE = 6000;
    public static final int MSG_STUDY_VIDEO_PROGRESS_CONFIRM = 6001;
    public static final int MSG_STUDY_VIDEO_PROGRESS_COMPLETION = 6002;
    
    public static final int MSG_SEEK_FWD_ABLE = 1100;
    public static final int MSG_SEEK_FWD_DISABLE = 1101;
    
    public static final int MSG_PROGRESS_UPDATE = 1000;
    public static final int MSG_PROGRESS_COMPLETION = 1001;
    
    public static final int MSG_NETWORK_CHECK_CONNECTED = 260;
    public static final int MSG_NETWORK_CHECK_DISCONNECTED = 261;
    
    public static final int MSG_YDA_ERROR_FILE_NOT_FOUND = 5000;
    public static final int MSG_YDA_ERROR_FILE_COPY = 5001;
    public static final int MSG_YDA_ERROR_LIB_DECRYPT = 5002;

  //recorde/player type
  	public final static String MP3_FILE_TAIL					= ".mp3";
  	public final static String MP4_FILE_TAIL					= ".mp4";
  	public final static String WAV_FILE_TAIL					= ".wav";
  	public final static String OGG_FILE_TAIL					= ".ogg";
  	public final static String TAG_FILE_TAIL					= ".tag";
  	public final static String YDA_FILE_TEMP_HEAD				= "temp_";
  	public final static String AUDIO_RECORD_FILE_NAME			= "audio_record";
  	public final static String WRONG_SENTENCE_RECORD_FILE_NAME	= "wrong_sentence_record";

    /**
     * Both rates are 44100 Hz, so recorded audio and played audio use the same sample rate.
     */
    public final static int RECORD_SAMPLE_RATE 				= 44100;
    public final static int PLAYER_SAMPLE_RATE 				= 44100;

    /**
     * Times are in milliseconds: 180000 ms is 3 minutes and 20000 ms is 20 seconds.
     * WARNING_REC_TIME equals the 3-minute cap, so the warning point and the maximum coincide.
     */
    public final static int MAX_REC_TIME_3MIN				= 180000;
    public final static int MAX_REC_TIME_20SEC				= 20000;
    public final static int WARNING_REC_TIME				= MAX_REC_TIME_3MIN;

    public final static int TAG_TIME_FIX_TERM_100			= 100;
    public final static int TAG_TIME_FIX_TERM_200			= 200;
    public final static int TAG_TIME_FIX_TERM_300			= 300;

    /**
     * 30000 ms is a 30-second seek step and 3000 ms a 3-second one.
     */
    public final static int SEEK_TIME_30SEC					= 30000;
    public final static int SEEK_TIME_3SEC					= 3000;

    /**
     * Seek tags are 0 and 1 while answer tags run from 1 to 4, so BUTTONTAG_SEEK_FWD and
     * BUTTONTAG_ANSWER_1 share the value 1 and only the kind of button tells them apart.
     */
    public final static int BUTTONTAG_SEEK_BACK				= 0;
    public final static int BUTTONTAG_SEEK_FWD 				= 1;

    public final static int BUTTONTAG_ANSWER_1 				= 1;
    public final static int BUTTONTAG_ANSWER_2 				= 2;
    public final static int BUTTONTAG_ANSWER_3 				= 3;
    public final static int BUTTONTAG_ANSWER_4 				= 4;
    

	/**
	 * Review stages run 0 to 3, with STATUS_REVIEW_END as the last value.
	 */
	public static final int STATUS_REVIEW_AUDIO				= 0;
	public static final int STATUS_REVIEW_WORD				= 1;
	public static final int STATUS_REVIEW_SENTENCE			= 2;
	public static final int STATUS_REVIEW_END				= 3;

	public static final int MAX_WORD_LENGTH					= 8;
	public static final int MAX_SENTENCE_LENGTH				= 60;

	/**
	 * 180 * 1000 gives 180000 ms, the same three minutes as MAX_REC_TIME_3MIN.
	 */
	public final static int MAX_EXAM_PREPARING_TIME			= 180 * 1000;
	
	//헤드모듈 연결 키 이벤트
	public final static int BLUETOOTH_KEY_EVENT_MEDIA_REWIND		 = KeyEvent.KEYCODE_MEDIA_REWIND;
	/**
	 * These are aliases of the KeyEvent media key codes, so comparing an event's key code with
	 * them works the same as comparing it with the KeyEvent constants.
	 */
	public final static int BLUETOOTH_KEY_EVENT_MEDIA_NEXT			 = KeyEvent.KEYCODE_MEDIA_NEXT;
	public final static int BLUETOOTH_KEY_EVENT_MEDIA_PLAY			 = KeyEvent.KEYCODE_MEDIA_PLAY;
	public final static int BLUETOOTH_KEY_EVENT_MEDIA_PAUSE			 = KeyEvent.KEYCODE_MEDIA_PAUSE;
	public final static int BLUETOOTH_KEY_EVENT_MEDIA_STOP			 = KeyEvent.KEYCODE_MEDIA_STOP;
	public final static int BLUETOOTH_KEY_EVENT_MEDIA_PREVIOUS		 = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
	public final static int BLUETOOTH_KEY_EVENT_MEDIA_FAST_FORWARD	 = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
	
	/**
	 * Sets the four server URL statics. A NameNotFoundException from the package lookup is printed
	 * and caught, so the URL assignments below still run. Each call writes the same four values,
	 * so calling it again changes nothing.
	 */
	public static void setServerUrl(Context context){
        try {
          PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
          String version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
  			ex.printStackTrace();
        }

        // The URLs are fixed literals that do not depend on the Context. The CDN and thumbnail
        // bases end in "/" so file names can be appended, while the study and upload values are
        // complete endpoints.
        STUDY_SERVER_URL	= "http://api.example:7000/hssb/cust/requestData";	// 교육관련 URL
        CDN_SERVER_URL		= "http://cdn.example/app/contents/";// CDN서버 URL
        UPLOAD_SERVER_URL	= "http://api.example:7000/hssb/cust/audioUpload"; 	// 파일업로드 URL
        THUMBNAIL_URL = "http://images.example/images/books/main/"; 	// 썸네일 URL
    }

}
