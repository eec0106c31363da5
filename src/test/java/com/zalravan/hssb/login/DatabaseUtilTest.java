/*
 * Robolectric tests of DatabaseUtil against a fresh copy of the bundled database. They cover saved
 * login accounts, the study and review status steps that write result and detail rows, server sync
 * inserts and upload bookkeeping, record-file uploads, study options and content counts, the
 * download queue, network usage, contents test mode and the replacement of an older database file.
 * StudyData is a singleton that studyUnit resets and fills, and updateStudyResultStatus takes the
 * current unit from it. Values are read back as strings through TestSupport.value, and sql is a
 * raw handle for setting up rows or forcing timestamps.
 */
package com.zalravan.hssb.login;

import static com.zalravan.hssb.login.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DatabaseUtil's data jobs on the database copied from the asset login.db.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {
    private DatabaseUtil db;
    private SQLiteDatabase sql;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        db = DatabaseUtil.getInstance(RuntimeEnvironment.getApplication());
        // The raw SQLiteDatabase opened next to DatabaseUtil lets tests change rows the API gives
        // no way to set.
        sql = TestSupport.sqlite(db);
    }

    /**
     * Builds an org.json array from JSON object texts, the shape insertOrUpdateSyncData takes as a
     * server batch.
     */
    private static JSONArray rows(String... json) throws Exception {
        JSONArray array = new JSONArray();
        for (String row : json) {
            array.put(new JSONObject(row));
        }
        return array;
    }

    private static String daysAgo(int days) {
        // The long literal keeps the product from overflowing int: 100 days is 8,640,000,000 ms,
        // above the int maximum of about 2.1 billion.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static StudyData studyUnit(String unitCode) {
        // StudyData is cleared first so that no question or result lists from an earlier unit
        // carry over into the new instance.
        StudyData.clear();
        StudyData sd = StudyData.getInstance();
        // Customer 1001, product 7 and the unit code are the columns the tests use to find the
        // unit's result row.
        sd.mCustomerNo = 1001;
        sd.mProductNo = 7;
        sd.mStudyUnitCode = unitCode;
        sd.mRecordFileYmd = "2026-12-16";
        return sd;
    }

    private static StudyData.WordResult word(int order, boolean correct) {
        StudyData.WordResult w = new StudyData.WordResult();
        w.mQuestionOrder = order;
        w.mIsCorrect = correct;
        // The correct answer is 2 and a wrong result records 3; question numbers start at 101, so
        // order 3 maps to 103.
        w.mCorrectAnswer = 2;
        w.mCustomerAnswer = correct ? 2 : 3;
        w.mWordQuestionNo = 100 + order;
        return w;
    }

    private static StudyData.SentenceResult sentence(int order, int correct) {
        StudyData.SentenceResult s = new StudyData.SentenceResult();
        s.mQuestionOrder = order;
        s.mIsCorrect = correct;
        // The double quotes check that such text survives the insert unchanged.
        s.mCorrectAnswer = "I have a \"pen\".";
        s.mCustomerAnswer = "I have a pen";
        s.mSentenceQuestionNo = 200 + order;
        return s;
    }

    @Test
    public void savedLoginAccountsAreStoredHashedUpdatedAndListedLatestFirst() throws Exception {
        // insertCustomer takes the plain password and stores its SHA-256 hash, while
        // updateCustomer stores the password exactly as passed.
        db.insertCustomer(1001, "student1", "pass1234", "김민준");
        db.insertCustomer(1002, "student2", "pass5678", "이서연");
        db.updateCustomerLastLoginDT(1002);
        db.updateCustomer(1001, "student1b", "stored-hash", "김민준2");
        db.updateCustomerLastLoginDT(1001);
        // Forcing 1002's last login far back makes the expected order certain, since both updates
        // above may fall in the same second.
        sql.execSQL("UPDATE sbm_customer_login SET last_login_dt = ? WHERE customer_no = ?", new Object[] {"2020-01-01 00:00:00", 1002});

        // The list puts the most recent login first: 1001 at index 0, with its updated id,
        // password and name.
        ArrayList<DatabaseData.LoginCustomer> list = db.selectLoginCustomer();
        assertEquals(2, list.size());
        assertEquals(1001, list.get(0).mCustomerNo);
        assertEquals("student1b", list.get(0).mUserId);
        assertEquals("stored-hash", list.get(0).mUserPassword);
        assertEquals("김민준2", list.get(0).mCustomerName);
        assertEquals(SHA256.encryptBySHA256("pass5678"), list.get(1).mUserPassword);

        // Deleting one account leaves only the other.
        db.deleteCustomer(1001);
        assertEquals(1, db.selectLoginCustomer().size());
        assertEquals(1002, db.selectLoginCustomer().get(0).mCustomerNo);
    }

    @Test
    public void studyStepsWriteResultAndDetailRowsThatTheExamResultAddsUp() throws Exception {
        StudyData sd = studyUnit("U01");
        // The 10-minute audio length is what the S11 step writes.
        sd.mAudioTotalMin = 10;
        // Three word results, the third one wrong, plus one question in the wrong-word list.
        for (int i = 0; i < 3; i++) {
            sd.mWordQuestion.add(new StudyData.WordQuestion());
            sd.mWordResult.add(word(i + 1, i != 2));
        }
        sd.mWrongWordQuestion.add(new StudyData.WordQuestion());
        sd.mSentenceQuestion.add(new StudyData.SentenceQuestion());
        sd.mSentenceQuestion.add(new StudyData.SentenceQuestion());
        sd.mSentenceResult.add(sentence(1, 4));
        sd.mSentenceResult.add(sentence(2, 1));

        String key = " FROM sbm_study_result WHERE customer_no = 1001 AND product_no = 7 AND study_unit_code = 'U01'";
        // S01 creates the unit's result row with status S01, crud C and is_caption 2.
        db.updateStudyResultStatus("S01");
        assertEquals("S01", value(db, "SELECT study_status" + key));
        assertEquals("C", value(db, "SELECT crud" + key));
        assertEquals("2", value(db, "SELECT is_caption" + key));
        db.updateStudyResultStatus("S11");
        assertEquals("10", value(db, "SELECT book_audio_totalmin" + key));
        // S12 records 1 in book_check_status_end for a book whose start and end fall within the
        // same minute against 10 minutes of audio.
        db.updateStudyResultStatus("S12");
        assertEquals("1", value(db, "SELECT book_check_status_end" + key));
        // S32 writes the word totals, 3 questions with 1 wrong, and one detail row per word result
        // with study_kind 1.
        db.updateStudyResultStatus("S32");
        assertEquals("3", value(db, "SELECT word_cnt" + key));
        assertEquals("1", value(db, "SELECT word_incorrect_cnt" + key));
        assertEquals("3", value(db, "SELECT count(*) FROM sbm_study_word_detail WHERE study_kind = 1"));
        assertEquals("103", value(db, "SELECT word_question_no FROM sbm_study_word_detail WHERE study_order = 3"));
        // S42 writes sentence detail rows, and the quoted answer comes back intact.
        db.updateStudyResultStatus("S42");
        assertEquals("I have a \"pen\".", value(db, "SELECT correct_answer FROM sbm_study_sentence_detail WHERE study_order = 1"));
        db.updateStudyResultStatus("SFN");
        assertEquals("SFN", value(db, "SELECT study_status" + key));

        // The finish time is read back and the book start is set 25 minutes earlier, so the exam
        // result's total study time is exactly 25.
        String finish = value(db, "SELECT study_finish_dt" + key);
        Date finished = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(finish);
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(finished.getTime() - 25 * 60000L));
        // There is no WHERE clause because the table holds only this one row here.
        sql.execSQL("UPDATE sbm_study_result SET book_start_dt = ?", new Object[] {start});

        // Words total 3 with 2 correct. Of the two sentence results, with mIsCorrect 4 and 1,
        // exactly one counts as correct.
        StudyData.StudyResult result = db.getStudyExamResult();
        assertEquals(3, result.mWordTotal);
        assertEquals(2, result.mWordCorrect);
        assertEquals(2, result.mSentenceTotal);
        assertEquals(1, result.mSentenceCorrect);
        assertEquals(25, result.mStudyTotalTime);
        // selectBookStartDt returns the stored start text unchanged for this customer, product,
        // unit and re-study count 0.
        assertEquals(start, db.selectBookStartDt(1001, 7, "U01", 0));
    }

    @Test
    public void reviewStepsWriteReviewColumnsAndReviewRows() throws Exception {
        StudyData sd = studyUnit("U02");
        // The review fields name a different unit, product 5 and unit U00 at re-study 1, and the
        // review detail rows are keyed by them instead of by the current unit.
        sd.mReviewProductNo = 5;
        sd.mReviewStudyUnitCode = "U00";
        sd.mReviewReStudyCnt = 1;
        sd.mReviewWordQuestion.add(new StudyData.WordQuestion());
        sd.mReviewWordResult.add(word(1, true));
        sd.mReviewSentenceQuestion.add(new StudyData.SentenceQuestion());
        sd.mReviewSentenceResult.add(sentence(1, 3));

        // The review steps run in order and fill the review columns of the current unit's result
        // row.
        for (String step : new String[] {"R01", "R11", "R12", "R31", "R32", "R41", "R42", "RFN"}) {
            db.updateStudyResultStatus(step);
        }
        String key = " FROM sbm_study_result WHERE study_unit_code = 'U02'";
        assertEquals("RFN", value(db, "SELECT review_status" + key));
        // Review steps leave study_status unset on the row they created.
        assertNull(value(db, "SELECT study_status" + key));
        assertEquals("5", value(db, "SELECT review_product_no" + key));
        assertEquals("U00", value(db, "SELECT review_study_unit_code" + key));
        assertEquals("1", value(db, "SELECT review_word_cnt" + key));
        assertEquals("1", value(db, "SELECT review_sentence_cnt" + key));
        // 19 characters is the yyyy-MM-dd HH:mm:ss form.
        assertTrue(value(db, "SELECT review_finish_dt" + key).length() == 19);
        // Review detail rows carry study_kind 2, against 1 for study rows.
        String reviewRow = " WHERE product_no = 5 AND study_unit_code = 'U00' AND re_study_cnt = 1 AND study_kind = 2";
        assertEquals("1", value(db, "SELECT count(*) FROM sbm_study_word_detail" + reviewRow));
        assertEquals("1", value(db, "SELECT count(*) FROM sbm_study_sentence_detail" + reviewRow));
    }

    @Test
    public void serverSyncInsertsUpdatesAndClearsUploadedRows() throws Exception {
        // A null field in a sync row is accepted, and selectLastUpdateDt returns the later of the
        // two last_update_dt values.
        db.insertOrUpdateSyncData("wye_befly_study_unit", rows(
                "{\"product_no\":7,\"study_unit_code\":\"U01\",\"series_no\":1,\"last_update_dt\":\"2026-12-01 10:00:00\"}",
                "{\"product_no\":7,\"study_unit_code\":\"U02\",\"series_no\":null,\"last_update_dt\":\"2026-12-02 10:00:00\"}"));
        assertEquals("2", value(db, "SELECT count(*) FROM wye_befly_study_unit"));
        assertEquals("2026-12-02 10:00:00", db.selectLastUpdateDt("wye_befly_study_unit"));

        // A local row with is_studyguide 1 exists before the sync.
        sql.execSQL("INSERT INTO sbm_customer (customer_no, is_caption, is_studyguide) VALUES (?, ?, ?)", new Object[] {1001, 0, 1});
        db.insertOrUpdateSyncData("sbm_customer", rows("{\"customer_no\":1001,\"is_caption\":1,\"is_studyguide\":0}",
                "{\"customer_no\":1009,\"is_caption\":1}"));
        // The sync overwrites is_caption but keeps the local is_studyguide of 1, although the
        // server sent 0.
        assertEquals("1", value(db, "SELECT is_caption FROM sbm_customer WHERE customer_no = 1001"));
        assertEquals("1", value(db, "SELECT is_studyguide FROM sbm_customer WHERE customer_no = 1001"));
        assertEquals(1, db.selectLoginCustomerCount());

        // A finished unit leaves a row waiting for upload, and the customer number preference is
        // set to its owner before the upload queries run.
        StudyData sd = studyUnit("U01");
        db.updateStudyResultStatus("S01");
        db.updateStudyResultStatus("SFN");
        Preferences.setCustomerNo(RuntimeEnvironment.getApplication(), 1001);
        // The assertions expect one row to upload, a last update time in full timestamp form, and
        // a reminder that study data still needs uploading.
        assertEquals(1, db.selectSyncStudyResult("sbm_study_result").size());
        assertTrue(db.selectLastUpdateDt("sbm_study_result").length() == 19);
        assertTrue(db.isRemindUploadSyncStudydata());
        // Clearing the upload mark with the server's time empties the upload list, makes that time
        // the table's last update and drops the reminder.
        db.updateStudyResultCrudClear("sbm_study_result", 1001, 7, "U01", 0, 0, 0, "2026-12-03 10:00:00");
        assertTrue(db.selectSyncStudyResult("sbm_study_result").isEmpty());
        assertEquals("2026-12-03 10:00:00", db.selectLastUpdateDt("sbm_study_result"));
        assertFalse(db.isRemindUploadSyncStudydata());

        // A second insertSyncInfo keeps a single row, with the same day in its first ten
        // characters.
        db.insertSyncInfo();
        String synced = db.selectSyncInfo();
        db.insertSyncInfo();
        assertEquals("1", value(db, "SELECT count(*) FROM sync_info"));
        assertEquals(synced.substring(0, 10), db.selectSyncInfo().substring(0, 10));

        // A bare row with no status is added beside the finished one. deleteInvalidResult brings
        // the table back to one row, and deleteStudyResult then removes every row for the
        // customer.
        sql.execSQL("INSERT INTO sbm_study_result (customer_no, product_no, study_unit_code, re_study_cnt) VALUES (?, ?, ?, ?)",
                new Object[] {1001, 7, "U09", 0});
        db.deleteInvalidResult();
        assertEquals("1", value(db, "SELECT count(*) FROM sbm_study_result"));
        db.deleteStudyResult(1001);
        assertEquals("0", value(db, "SELECT count(*) FROM sbm_study_result"));

        // Plans dated 100 and 10 days back: deleteOldStudyPlan removes only the older one, and
        // deleteRecentStudyPlan removes the rest.
        db.insertOrUpdateSyncData("tb_studyplan", rows(
                "{\"mcode\":1001,\"studyplanymd\":\"" + daysAgo(100) + "\",\"product_no\":7,\"study_unit_code\":\"U01\"}",
                "{\"mcode\":1001,\"studyplanymd\":\"" + daysAgo(10) + "\",\"product_no\":7,\"study_unit_code\":\"U02\"}"));
        db.deleteOldStudyPlan(1001);
        assertEquals(daysAgo(10), value(db, "SELECT studyplanymd FROM tb_studyplan"));
        db.deleteRecentStudyPlan(1001);
        assertEquals("0", value(db, "SELECT count(*) FROM tb_studyplan"));
    }

    @Test
    public void recordingUploadsAddRecordRowsOrMarkSentencesUploaded() throws Exception {
        // The file name carries customer 1001, product 7, unit U01, re-study 0, kind SA, order 3,
        // tag T12 and time 15000; SA gives study_kind 1.
        db.updateRecordFileUpload("rec_1001_7_U01_0_SA_3_T12_15000.wav");
        String key = " FROM sbm_study_record_detail WHERE customer_no = 1001 AND study_order = 3";
        assertEquals("1", value(db, "SELECT study_kind" + key));
        assertEquals("T12", value(db, "SELECT start_tag_name" + key));
        assertEquals("15000", value(db, "SELECT start_tag_time" + key));
        // RA gives study_kind 2, and an mp3 name is read the same way.
        db.updateRecordFileUpload("rec_1001_7_U01_0_RA_4_T1_200.mp3");
        assertEquals("2", value(db, "SELECT study_kind FROM sbm_study_record_detail WHERE study_order = 4"));

        StudyData sd = studyUnit("U01");
        // A sentence detail row for order 2 is written first, because an SS name marks that row as
        // uploaded instead of adding a record row.
        sd.mSentenceResult.add(sentence(2, 3));
        db.insertSentenceDetail(false);
        db.updateRecordFileUpload("rec_1001_7_U01_0_SS_2.wav");
        assertEquals("1", value(db, "SELECT is_upload FROM sbm_study_sentence_detail WHERE study_order = 2"));

        // A name missing the re-study field and a name without the rec pattern add nothing, so the
        // record table still has its two rows.
        db.updateRecordFileUpload("rec_1001_7_U01_SA_5.wav");
        db.updateRecordFileUpload("broken.wav");
        assertEquals("2", value(db, "SELECT count(*) FROM sbm_study_record_detail"));
        // Deleting kind 1, order 3 for this unit leaves only the order 4 row.
        db.deleteStudyRecordDetail(1001, 7, "U01", 0, 1, 3);
        assertEquals("4", value(db, "SELECT study_order FROM sbm_study_record_detail"));
    }

    @Test
    public void studyOptionsAndContentAreReadFromSyncedTables() throws Exception {
        // One sbm_customer row holds the option flags as 0 or 1, plus the repeat counts.
        sql.execSQL("INSERT INTO sbm_customer (customer_no, is_auto_artt, is_caption, is_fast_rewind, is_studyguide, is_dictation,"
                + " one_type, three_type, is_review_book, repeat_cnt) VALUES (1001, 1, 1, 0, 1, 0, 2, 4, 0, 5)");
        // Config rows are matched by name: IS_RECORD_UPLOAD 1 sets isRecordUpload, and
        // IS_EXPERIENCE 1 marks customer 1001. Customer 1002 has no row and is not marked.
        db.insertOrUpdateSyncData("sbm_customer_config", rows("{\"customer_no\":1001,\"conf_name\":\"IS_RECORD_UPLOAD\",\"conf_value\":\"1\"}",
                "{\"customer_no\":1001,\"conf_name\":\"IS_EXPERIENCE\",\"conf_value\":\"1\"}"));
        // Flags come back as booleans. one_type gives mMiddleRepeatCnt 2, three_type gives
        // mElementarytRepeatCnt 4, and repeat_cnt gives 5.
        DatabaseData.StudyOption option = db.selectStudyOption(1001);
        assertTrue(option.mIsAutoArtt && option.mIsCaption && !option.mIsFastRewind && option.mIsStudyGuide);
        assertFalse(option.mIsDictation || option.mIsReviewBook);
        assertEquals(2, option.mMiddleRepeatCnt);
        assertEquals(4, option.mElementarytRepeatCnt);
        assertEquals(5, option.mRepeatCnt);
        assertTrue(option.isRecordUpload);
        assertTrue(db.isExperienceCustomer(1001));
        assertFalse(db.isExperienceCustomer(1002));
        // Changing the study guide flag changes what selectStudyOption reports next.
        db.updateLoginCustomerIsStudyGuide(1001, false);
        assertFalse(db.selectStudyOption(1001).mIsStudyGuide);

        // getWeekday runs from 1 to 7, and today % 7 + 1 is always the next day (Saturday 7
        // becomes Sunday 1), so the second row never matches today.
        int today = CommonUtil.getWeekday();
        db.insertOrUpdateSyncData("sbm_study_day_config", rows(
                "{\"customer_no\":1001,\"weekday\":" + today + ",\"reserve_time\":\"16:30\"}",
                "{\"customer_no\":1001,\"weekday\":" + (today % 7 + 1) + ",\"reserve_time\":\"09:00\"}"));
        // Only today's reserve time is returned.
        assertEquals("16:30", db.selectStudyDayConfig(1001));

        // U01 has dictation 4, debate 5, movie_cnt 1 and is_cdn_b_file 0. U02 and U03 share its
        // series 1 and item 2, with study orders 4 and 5.
        db.insertOrUpdateSyncData("wye_befly_study_unit", rows(
                "{\"product_no\":7,\"study_unit_code\":\"U01\",\"series_no\":1,\"item_no\":2,\"study_order\":3,\"dictation_cnt\":4,"
                        + "\"debate_cnt\":5,\"movie_cnt\":1,\"is_cdn_b_file\":0}",
                "{\"product_no\":7,\"study_unit_code\":\"U02\",\"series_no\":1,\"item_no\":2,\"study_order\":4}",
                "{\"product_no\":7,\"study_unit_code\":\"U03\",\"series_no\":1,\"item_no\":2,\"study_order\":5}"));
        db.insertOrUpdateSyncData("yfs_sm_word_question", rows("{\"product_no\":7,\"study_unit_code\":\"U01\",\"word_question_no\":1,\"question\":\"apple\"}",
                "{\"product_no\":7,\"study_unit_code\":\"U01\",\"word_question_no\":2,\"question\":\"pear\"}"));
        db.insertOrUpdateSyncData("yfs_sm_sentence_question", rows("{\"product_no\":7,\"study_unit_code\":\"U01\",\"sentence_question_no\":1}"));
        // Word questions come back as their question texts in the order shown, and the other
        // counts come from the unit row.
        assertEquals(List.of("apple", "pear"), db.selectWordQuestionWordList(7, "U01"));
        assertEquals(1, db.selectSentenceQuestionCount(7, "U01"));
        assertEquals(4, db.selectDictationCount(7, "U01"));
        assertEquals(5, db.selectAniTalkCount(7, "U01"));
        assertTrue(db.isExistMovie(7, "U01"));
        assertFalse(db.isExistBody(7, "U01"));

        // Each unit is finished, and then its finish date is forced to day 1, 2 or 3 of the same
        // month by unit number, so the finishing order is known.
        for (String unit : new String[] {"U01", "U02", "U03"}) {
            studyUnit(unit);
            db.updateStudyResultStatus("S01");
            db.updateStudyResultStatus("SFN");
            sql.execSQL("UPDATE sbm_study_result SET study_finish_dt = ? WHERE study_unit_code = ?", new Object[] {"2026-12-0" + unit.charAt(2), unit});
        }
        // The current unit is U03, set to series 1, book 2, unit number 5. The expected path is
        // U01's series, item and study order.
        StudyData current = studyUnit("U03");
        current.mSeriesNo = 1;
        current.mBookNo = 2;
        current.mStudyUnitNo = 5;
        // Finished units other than the current one, the latest of them kept.
        assertEquals(List.of(ServiceCommon.STUDY_CONTENT_PATH + "1/2/3"), db.selectStudyFinishedUnitPath());
    }

    @Test
    public void downloadQueueIsGroupedByUnitWithPriorityFirst() throws Exception {
        // Two files go to unit 11 and one priority file to unit 12.
        db.insertDownloadContent(11, "http://cdn.example/a.mp3", "/data/11/a.mp3", false);
        db.insertDownloadContent(11, "http://cdn.example/b.mp3", "/data/11/b.mp3", false);
        db.insertDownloadContent(12, "http://cdn.example/c.mp3", "/data/12/c.mp3", true);
        // The filename is taken from the end of the URL.
        assertEquals("b.mp3", value(db, "SELECT filename FROM download_content WHERE save_path = ?", "/data/11/b.mp3"));

        // Files are grouped into one entry per unit. The priority unit comes first, and unit 11
        // lists its files in insert order.
        ArrayList<DatabaseData.DownloadContent> queue = db.selectDownloadContent();
        assertEquals(2, queue.size());
        assertEquals(12, queue.get(0).getStudyUnitId());
        assertTrue(queue.get(0).mPriority);
        assertEquals(2, queue.get(1).mUnitFileList.size());
        assertEquals("/data/11/a.mp3", queue.get(1).mUnitFileList.get(0).mSavePath);

        // Deleting a file by download id returns true and shrinks unit 11 to one file.
        assertTrue(db.deleteDownloadContent(queue.get(1).mUnitFileList.get(0).mDownloadId));
        // Clearing priority leaves no unit marked, so the order of the two entries is no longer
        // fixed, and the test finds unit 11 by its id.
        db.updateDownloadContentNoPriority();
        queue = db.selectDownloadContent();
        assertFalse(queue.get(0).mPriority || queue.get(1).mPriority);
        assertEquals(1, queue.get(queue.get(0).getStudyUnitId() == 11 ? 0 : 1).mUnitFileList.size());
    }

    @Test
    public void networkUsageAddsUpPerDayAndKindButNotInsideATransaction() throws Exception {
        // The one-argument form counts as kind M and returns true when written; passing false
        // counts as kind A.
        assertTrue(db.addNetworkUsed(100));
        db.addNetworkUsed(50);
        db.addNetworkUsed(7, false);
        db.beginTransaction();
        // Inside an open transaction addNetworkUsed refuses and returns false, so M stays at 150
        // instead of 1150.
        assertFalse(db.addNetworkUsed(1000));
        db.endTransaction(true);

        String today = CommonUtil.getCurrentYYYYMMDD2();
        // Usage adds up per day and kind: 100 + 50 = 150.
        assertEquals("150", value(db, "SELECT used FROM sbm_network_used WHERE network_kind = 'M' AND ymd = ?", today));
        assertEquals("7", value(db, "SELECT used FROM sbm_network_used WHERE network_kind = 'A'"));
        // Each row is a list of column-value pairs, with udid first holding the device id.
        ArrayList<ArrayList<DatabaseDefine.ColValue>> used = db.selectNetworkUsed();
        assertEquals(2, used.size());
        assertEquals("udid", used.get(0).get(0).mColumn);
        assertEquals(TestSupport.DEVICE_ID, used.get(0).get(0).mValue);
        // Deleting by device, day and kind M leaves only the A row.
        db.deleteNetworkUsed(TestSupport.DEVICE_ID, today, "M");
        assertEquals(1, db.selectNetworkUsed().size());

        db.insertStudyBookWarning(1001, 7, "U01", 0, 1, "2026-12-16 10:00:00");
        // A second warning with the same five keys replaces the first one's check time, so one row
        // remains.
        db.insertStudyBookWarning(1001, 7, "U01", 0, 1, "2026-12-16 11:00:00");
        assertEquals("2026-12-16 11:00:00", value(db, "SELECT book_check_dt FROM sbm_study_book_warning"));
        db.deleteStudyBookWarning(1001, 7, "U01", 0, 1);
        assertEquals("0", value(db, "SELECT count(*) FROM sbm_study_book_warning"));
    }

    @Test
    public void contentsTestModeWritesOnlyTheDownloadQueue() throws Exception {
        // This static flag turns on contents test mode: customer and sync writes are skipped,
        // while the download queue is still written.
        ServiceCommon.IS_CONTENTS_TEST = true;
        db.insertCustomer(1001, "student1", "pass1234", "김민준");
        db.insertOrUpdateSyncData("wye_befly_study_unit", rows("{\"product_no\":7,\"study_unit_code\":\"U01\"}"));
        db.insertDownloadContent(11, "http://cdn.example/a.mp3", "/data/11/a.mp3", false);
        assertTrue(db.selectLoginCustomer().isEmpty());
        assertEquals("0", value(db, "SELECT count(*) FROM wye_befly_study_unit"));
        assertEquals(1, db.selectDownloadContent().size());
    }

    @Test
    public void databaseFileOfAnOlderVersionIsReplacedByTheAssetCopy() throws Exception {
        // The open handle is closed before the file is deleted and rebuilt as a version 2 database
        // with one customer row.
        sql.close();
        new File(ServiceCommon.DB_PATH).delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ServiceCommon.DB_PATH, null);
        old.execSQL("CREATE TABLE sbm_customer (customer_no INTEGER PRIMARY KEY)");
        old.execSQL("INSERT INTO sbm_customer VALUES (1001)");
        old.setVersion(2);
        old.close();

        // freshProcessKeepingFiles leaves this file in place for getInstance, which replaces the
        // version 2 file with the asset copy. The old customer row is gone, and the schema has
        // sbm_study_result at version 3.
        TestSupport.freshProcessKeepingFiles();
        db = DatabaseUtil.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, db.selectLoginCustomerCount());
        assertEquals("3", value(db, "PRAGMA user_version"));
        assertEquals("1", value(db, "SELECT count(*) FROM sqlite_master WHERE name = 'sbm_study_result'"));
    }
}
