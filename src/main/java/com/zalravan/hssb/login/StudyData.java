/*
 * Keeps the state of one study session in a single process-wide object created on first use:
 * playback and practice settings, the identifiers of the current unit, question lists,
 * per-question results and wrong-answer lists, plus a parallel set of fields for a review unit.
 * All fields are public and mutable, so callers read and write them directly through
 * getInstance(). clear() drops the object, and the next getInstance() starts a fresh session with
 * default values and a new start time. The nested classes are plain records for word and sentence
 * questions, their results and a session summary.
 */
package com.zalravan.hssb.login;

import java.util.ArrayList;

public class StudyData {
	private static final String TAG = "[StudyData]";
	
	private static StudyData mStudyData = null;
	
	//기본동작변수
	public long mStudyStartTime = 0;
	/**
	 * Defaults for a new session: study guide and fast rewind are on, auto, caption and dictation
	 * are off, and both practice counts start at 3.
	 */
	public boolean mIsAutoArtt = false;
	public boolean mIsCaption = false;
	public boolean mIsStudyGuide = true;
	public boolean mIsFastRewind = true;
	public boolean mIsDictation = false;
	public int mPracticeCnt = 3;
	public int mReviewPracticeCnt = 3;
	public boolean mIsAudioRecordUpload = false;

	//body specific value
	public int mCustomerNo = 0;
	/**
	 * Date and unit fields start as empty strings and numbers as 0, so a session whose unit has
	 * not been loaded yet shows those values rather than null.
	 */
	public String mStudyPlanYmd = "";
	public String mRecordFileYmd = "";
	public int mProductNo = 0;
	public String mStudyUnitCode = "";
	public int mReStudyCnt = 0;
	public int mStudyUnitNo = 0;
	public String mProductName = "";
	public int mSeriesNo = 0;
	public String mSeriesName = "";
	public int mBookNo = 0;
	public String mAudioTagFile = "";
	public String mAudioSoundFile = "";
	public int mAudioTotalMin = 0;
	public String mAudioRecordPath = "";
	public int mAudioRecordIndex = 0;
	public String mAudioRecordFilePath ="";
	public boolean mIsVoiceRecoginition = false;
	
	//body 기본변수
	public int mAudioStudyTime = 0;
    /**
     * The repeat count starts at 1, while the practice counts above start at 3.
     */
    public int mRTagRepeatCnt = 1;
    public ArrayList<WordQuestion> mWordQuestion = new ArrayList<WordQuestion>();
	public ArrayList<SentenceQuestion> mSentenceQuestion = new ArrayList<SentenceQuestion>();
	public ArrayList<String> mDictation = new ArrayList<String>();
	
	//study 중간결과 변수
	public ArrayList<WordResult> mWordResult = new ArrayList<WordResult>();
	public ArrayList<SentenceResult> mSentenceResult = new ArrayList<SentenceResult>();
	
	//wrong 기본변수
	public ArrayList<WordQuestion> mWrongWordQuestion = new ArrayList<WordQuestion>();
	public ArrayList<SentenceQuestion> mWrongSentenceQuestion = new ArrayList<SentenceQuestion>();
	
	//extra value
	public ArrayList<String> mAniTalk = new ArrayList<String>();
	public boolean mIsMovieExist = false;
	public String mMovieFile = "";
	public  String mCurrentStatus = "";
	
	//review
    public boolean mIsReviewExist = false;
	/**
	 * The review fields mirror the main unit fields one for one, so code handling a review reads
	 * the mReview copies and leaves the current unit's values untouched.
	 */
	public String mReviewStudyPlanYmd = "";
	public int mReviewProductNo = 0;
	public String mReviewStudyUnitCode = "";
	public int mReviewReStudyCnt = 0;
	public int mReviewStudyUnitNo = 0;
	public String mReviewProductName = "";
	public int mReviewSeriesNo = 0;
	public String mReviewSeriesName = "";
	public int mReviewBookNo = 0;
    public boolean mReviewIsBodyExist = false;
    public String mReviewBodySoundFile = "";
    public boolean mIsReviewVoiceRecoginition = false;
	public ArrayList<WordQuestion> mReviewWordQuestion = new ArrayList<WordQuestion>();
	public ArrayList<SentenceQuestion> mReviewSentenceQuestion = new ArrayList<SentenceQuestion>();
	
	//review 중간결과 값
	public ArrayList<WordResult> mReviewWordResult = new ArrayList<WordResult>();
	public ArrayList<SentenceResult> mReviewSentenceResult = new ArrayList<SentenceResult>();
	
	//review wrong 기본변수
	public ArrayList<WordQuestion> mWrongReviewWordQuestion = new ArrayList<WordQuestion>();
	public ArrayList<SentenceQuestion> mWrongReviewSentenceQuestion = new ArrayList<SentenceQuestion>();
	
	   /**
	    * Lazily creates the shared instance. The start time is stamped only when the object is
	    * created, so it marks the first access after launch or after clear(), not the time of each
	    * call.
	    */
	   public static StudyData getInstance() {
	        if (mStudyData == null) {
	        	mStudyData = new StudyData();
	        	mStudyData.mStudyStartTime = System.currentTimeMillis();
	        }
	        return mStudyData;
	    }
	   
	 /**
	  * Only the static reference is reset. Any caller still holding the old object keeps reading
	  * and writing that old state, while the next getInstance() builds a new one.
	  */
	 public static void clear(){
		 mStudyData = null;
	 }
	 
	//word test에 필요한 정보
	public static class WordQuestion {
		public int mWordQuestionNo = 0;
		public int mQuestionOrder = 0;
		public String mQuestion = "";
		public String mMeaning = "";
		public int mAnswer = 0;
		public String mSoundFile = "";
		/**
		 * Starts as an empty list, so code can add distractors to it without a null check.
		 */
		public ArrayList<String> mDistractorList = new ArrayList<String>();
	}
	
	//sentence test에 필요한 정보
	public static class SentenceQuestion {
		public int mSentenceQuestionNo = 0;
		public int mQuestionOrder = 0;
		public String mSentence = "";
		public String mTextSentence = "";
		public String mSoundFile = "";
		public String mRecordFile = "";
	}
	
	//단어 테스트 결과시 필요한 정보
	public static class WordResult{
		public int mQuestionOrder = 0;
		public boolean mIsCorrect = false;
		public int mCorrectAnswer = 0;
		public int mCustomerAnswer = 0;
		public int mWordQuestionNo = 0;
		public String mMeaning = "";
		public String mSoundFile = "";
	}
	
	//문장 테스트 결과시 필요한 정보
	public static class SentenceResult{
		public int mQuestionOrder = 0;
		/**
		 * Correctness is an int here, whereas WordResult uses a boolean, so code reading sentence
		 * results compares numbers.
		 */
		public int mIsCorrect = 0;
		public String mCorrectAnswer = "";
		public String mCustomerAnswer = "";
		public int mSentenceQuestionNo = 0;
		public String mSoundFile = "";
	}
	
	//학습 결과 정보
	public static class StudyResult{
		public String mProductName = "";
		public int mWordTotal = 0;
		public int mWordCorrect = 0;
		public int mSentenceTotal = 0;
		public int mSentenceCorrect = 0;
		public int mStudyTotalTime = 0;
	}
	
}
