package com.zalravan.hssb.login;

import java.util.ArrayList;

public class DatabaseData {

	/**
	 * 학습 설정
	 */
	public static class StudyOption {
		/**
		 *  항상 A-B-A-B-C 반복 여부 - (어드밴스용) ( default : false)<br>
		 */
		public boolean mIsAutoArtt = false;
		/**
		 * 자막 여부 (default : false)<br>
		 */
		public boolean mIsCaption = false;
		/**
		 *  영어 문제 설명 여부  (default : true)<br>
		 */
		public boolean mIsStudyGuide = true;
		/**
		 * 빨리 감기 기능 사용 여부  (default : true)<br>
		 */
		public boolean mIsFastRewind = true;
		/**
		 * 받아쓰기 사용 여부  (default : true)<br>
		 */
		public boolean mIsDictation = true;
		/**
		 * 음성 반복 횟수 (중등, 고등용 A-B-A-B-C 1번대로 할지 )<br>
		 */
		public int mMiddleRepeatCnt = 1;
		/**
		 * 음성 반복 횟수 (초등용)<br>
		 */
		public int mElementarytRepeatCnt = 3;
		/**
		 *   복습용 여부<br>
		 */
		public boolean mIsReviewBook = true;
		/**
		 * 반복 학습 횟수<br>
		 */
		public int mRepeatCnt = 1;

		/**
		 * 녹음 업로드 여부<br>
		 */
		public boolean isRecordUpload = false;
	}
	
	/**
	 * 로그인 고객<br>
	 */
	public static class LoginCustomer {
		public int mCustomerNo = 0;
		public String mUserId = "";
		public String mUserPassword = "";
		public String mCustomerName = "";
		public String mLastLogin = "";
		/**
		 * 학습 안내 필요 여부
		 */
		public boolean mIsStudyGuide = true;
	}
	
	/**
	 * 다운 받아야 할 학습데이터
	 */
	public static class DownloadStudyUnit {
		/**
		 * 프로덕트번호<br>
		 */
		public int mProductNo = 0;
		/**
		 * 시리즈번호<br>
		 */
		public int mSeriesNo = 0;
		/**
		 * 책번호<br>
		 */
		public int mBookNo = 0;
		/**
		 * 학습단위번호<br>
		 */
		public int mStudyUnitNo = 0;
		/**
		 * 학습단위코드<br>
		 */
		public String mStudyUnitCode = "";
		/**
		 * 받아쓰기 수<br>
		 */
		public int mDictationCnt = 0;
		/**
		 * CDNB파일유무<br>
		 */
		public boolean mIsCdnBFile = false;
		/**
		 * 받아쓰기문제목록<br>
		 */
		public ArrayList<String> mWordQuestionList = new ArrayList<String>();
		/**
		 * 문장문제수<br>
		 */
		public int mSentenceQuestionCnt = 0;
		/**
		 * 대화문제수<br>
		 */
		public int mAniTalkCnt = 0;
		public boolean mIsMovie = false;
		public boolean mIsPriority = false;
	}
	
	/**
	 * 학습 단위
	 */
	public static class StudyUnit {
		public String mStudyPlanYmd = "";
		/**
		 * 프로덕트 번호<br>
		 */
		public int mProductNo = 0;
		/**
		 * 학습단위코드
		 */
		public String mStudyUnitCode = "";
		/**
		 * 학습단위번호<br>
		 */
		public int mStudyUnitNo = 0;
		/**
		 * 복습횟수<br>
		 */
		public int mReStudyCnt = 0;
		/**
		 * 시리즈번호<br>
		 */
		public int mSeriesNo = 0;
		/**
		 * 시리즈명<br>
		 */
		public String mSeriesName = "";

		/**
		 * 책 번호<br>
		 */
		public int mBookNo = 0;

		/**
		 * CDNB파일유무<br>
		 */
		public boolean mIsCdnBFile = false;
		public boolean mIsMovie = false;
	}
	/**
	 * 학습 가능한 책 목록
	 */
	public static class ReviewStudyBook {
		/**
		 * 프로덕트 번호<br>
		 */
		public int mProductNo = 0;
		public int mSeriesNo = 0;
		public String mSeriesName = "";
		public int mBookNo = 0;
		public ArrayList<ReviewStudyBookUnit> mUnitList = new ArrayList<ReviewStudyBookUnit>();
	}
	/**
	 * 학습 단위<br>
	 */
	public static class ReviewStudyBookUnit {
		public String mStudyUnitCode = "";
		public int mStudyUnitNo = 0;
	}
	public static class StudyResultUnitMax {
		/**
		 * 프로덕트 번호<br>
		 */
		public int mProductNo = 0;
		public int mStudyUnitNo = 0;
	}
	
	/**
	 * 오늘 학습 할 단원<br>
	 */
	public static class TodayStudyUnit extends StudyUnit {
		/**
		 * 학습상태유무<br>
		 */
		public String mStudyStatus = "";
		/**
		 * 도서체크일시<br>
		 */
		public String mBookCheckDt = "";
		
		public String mRecordFileYmd = "";
	}
	
	public static class DownloadContent {
		private static final String TAG = "DownloadContent";
		public boolean mPriority = false;
		public int mStudyUnitId = 0;
		public ArrayList<UnitFile> mUnitFileList = new ArrayList<UnitFile>();
		
		public DownloadContent(int id, boolean priority) {
			this.mStudyUnitId = id;
			this.mPriority = priority;
		}
		
		public void addStudyUnit(UnitFile unit) {
			mUnitFileList.add(unit);
		}
		
		public int getStudyUnitId() {
			return mStudyUnitId;
		}
		
		public static class UnitFile {
			public int mDownloadId = 0;
			public String mDownloadUrl = "";
			public String mSavePath = "";
			public UnitFile(int downloadId, String url, String savePath) {
				this.mDownloadId = downloadId;
				this.mDownloadUrl = url;
				this.mSavePath = savePath;
			}
		}
	}
}
