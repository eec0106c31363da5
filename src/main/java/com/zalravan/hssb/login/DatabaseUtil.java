/*
 * Wraps one SQLite database file at ServiceCommon.DB_PATH, seeded from the bundled login.db asset.
 * It offers typed reads and writes for saved logins, customer options, study results with their
 * word, sentence and recording details, the download queue, sync info and network usage. A single
 * shared instance is created through getInstance(Context), and every method then works on its one
 * open handle, mDb. Most statements are built with String.format and run through execSQL, which
 * can skip writes in a content-test mode. Most methods catch their own exceptions, log them and
 * return a default value. Rows marked crud 'C' or 'R' count as pending upload, and
 * updateStudyResultCrudClear resets that mark to an empty string.
 */
package com.zalravan.hssb.login;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUtil {
    static final String TAG = "[DatabaseUtil]";
    /**
     * Version handed to OpenHelper. When the file on disk carries a lower version, onUpgrade only
     * raises a flag, and the constructor then replaces the whole file with a fresh asset copy
     * instead of migrating it.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Single handle shared by every method. It stays null if getWritableDatabase threw during
     * construction.
     */
    private SQLiteDatabase mDb = null;
    /**
     * Process-wide instance, created lazily by getInstance(Context).
     */
    private static DatabaseUtil mDatabaseUtil = null;

    /**
     * Application context, so the shared instance holds no Activity. It is also used for the
     * customer number and device id lookups.
     */
    private Context mContext = null;
    /**
     * True between beginTransaction and endTransaction. addNetworkUsed checks it and writes
     * nothing while it is set.
     */
    private boolean mIsBeginTransaction = false;

    public DatabaseUtil(Context context) {
        mContext = context.getApplicationContext();

        // Ensures ServiceCommon.CONTENTS_PATH exists before anything is written.
        CommonUtil.makeDirs(ServiceCommon.CONTENTS_PATH);

        File file = new File(ServiceCommon.DB_PATH);
        // Only a missing file is seeded from the login.db asset; an existing file keeps its data.
        if (file.exists() == false) {
            CommonUtil.copyAssetsToSDCard(mContext, "login.db", ServiceCommon.DB_PATH);
        }

        // Opening runs OpenHelper's callbacks. onCreate or onOpen create sbm_customer_login, and
        // onUpgrade sets mIsUpgrade when the stored version is below DATABASE_VERSION. A failure
        // is printed and leaves mDb null.
        OpenHelper helper = new OpenHelper(mContext);
        try {
            mDb = helper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // On a version bump the file and its journal, shm, wal and master journal companions are
        // removed, the asset is copied again, the old handle is closed and a new helper reopens
        // the file, so all local data in the old file is discarded.
        if (helper.mIsUpgrade == true) {
            file = new File(ServiceCommon.DB_PATH);
            deleteDatabase(file);
            CommonUtil.copyAssetsToSDCard(mContext, "login.db", ServiceCommon.DB_PATH);

            if (mDb != null) {
                mDb.close();
            }
            // A fresh helper is created because the previous one has its flag set and holds the
            // handle that was just closed.
            helper = new OpenHelper(mContext);
            try {
                mDb = helper.getWritableDatabase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Lazily creates the shared instance on the first call; the Context passed on later calls is
     * ignored.
     */
    public static DatabaseUtil getInstance(Context context) {
        if (mDatabaseUtil == null) {
            mDatabaseUtil = new DatabaseUtil(context);
        }
        return mDatabaseUtil;
    }

    /**
     * Returns the shared instance without creating it. Before getInstance(Context) has run, it
     * logs an error and returns null.
     */
    public static DatabaseUtil getInstance() {
        if (mDatabaseUtil == null) {
            Log.e(TAG, "error DatabaseUtil is not instance, call getInstance(Context context)");

        }
        return mDatabaseUtil;
    }

    /**
     * Deletes the sqlite database file together with its journal, shm, wal and master journal files.
     */
    public boolean deleteDatabase(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }

        // The result is true when at least one of the files was removed, and false when none
        // existed or none could be deleted.
        boolean deleted = false;

        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();
        if (dir != null) {
            // SQLite names master journal files after the database name plus -mj and a random
            // suffix, so they are matched by this prefix within the same directory.
            final String prefix = file.getName() + "-mj";
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            };
            for (File masterJournal : dir.listFiles(filter)) {
                deleted |= masterJournal.delete();
            }
        }
        return deleted;
    }

    /**
     * Starts a transaction on mDb and marks it open. It must be paired with endTransaction on the
     * same thread, because Android binds a transaction to the thread that began it.
     */
    public void beginTransaction() {
        mDb.beginTransaction();
        mIsBeginTransaction = true;
    }

    /**
     * Commits when isCommit is true; otherwise endTransaction without setTransactionSuccessful
     * rolls the work back. The flag is cleared in both cases.
     */
    public void endTransaction(boolean isCommit) {
        if (isCommit) {
            mDb.setTransactionSuccessful();
        }
        mDb.endTransaction();
        mIsBeginTransaction = false;
    }

    /**
     * Runs a statement with no bind arguments. In experience mode every statement runs. Otherwise,
     * when IS_CONTENTS_TEST is set, only statements whose text contains download_content run, and
     * the rest are logged and skipped without an error. Exceptions from mDb.execSQL propagate to
     * the caller.
     */
    public void execSQL(String query) {
        //체험용
        if (ServiceCommon.IS_EXPERIENCES) {
            mDb.execSQL(query);
        } else {
            if (ServiceCommon.IS_CONTENTS_TEST == true && query.contains("download_content") == false) {
                Log.i(TAG, "IS_CONTENTS_TEST execSQL skip...");
            } else {
                mDb.execSQL(query);
            }
        }
    }


    /**
     * Writes the rows of a JSON array into tableName, one statement per element, with values
     * passed as bind arguments and column names quoted by quoteIdentifier. Every table except
     * sbm_customer gets an INSERT OR REPLACE of all keys; sbm_customer only gets an UPDATE of
     * existing rows matched by customer_no. JSON and SQL exceptions propagate, so a failure part
     * way leaves earlier rows written unless the caller has opened a transaction.
     */
    public void insertOrUpdateSyncData(String tableName, JSONArray jsonArray) throws JSONException, SQLException {
        final String insertQuery = "INSERT OR REPLACE INTO %s (%s) values(%s)";
        final String updateQuery = "UPDATE %s SET %s WHERE customer_no = ?";

        // isRefetch true selects the insert-or-replace path; only sbm_customer switches to the
        // update path.
        boolean isRefetch = true;
        String query = "";

        if (tableName.equals("sbm_customer")) {
            isRefetch = false;
        }

        for (int index = 0; index < jsonArray.length(); ++index) {
            // Each element must be a JSON object; any other element type makes this cast throw
            // ClassCastException.
            JSONObject jsonObj = (JSONObject) jsonArray.get(index);

            //일단 무조건 쌀어넣자
            String cols = "";
            // cols and values feed the insert path, while refetchColumns and customerNo feed the
            // update path. args collects bind values in the same order as the placeholders.
            String values = "";
            String refetchColumns = "";
            Object customerNo = null;
            ArrayList<Object> args = new ArrayList<Object>();
            // The key order of a JSONObject is not fixed, but column names and args are appended
            // together in one pass, so placeholders and values always line up.
            for (Iterator<String> iter = jsonObj.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object obj = jsonObj.opt(key);

                Object arg;
                // Normalises each value. The text "null" and JSON null both become an empty
                // string, numbers and booleans are bound as they are, and nested objects or arrays
                // are bound as their JSON text. Example: {"a":null,"b":"x","c":3} binds "", "x"
                // and 3.
                if (obj instanceof String) {
                    String s = (String) obj;
                    if (s.equals("null")) {
                        s = "";
                    }
                    arg = s;
                } else if (obj == null || String.valueOf(obj).equals("null")) {
                    arg = "";
                } else if (obj instanceof Number || obj instanceof Boolean) {
                    arg = obj;
                } else {
                    arg = String.valueOf(obj);
                }

                // Insert path example: keys customer_no and name with values 7 and "A" give INSERT
                // OR REPLACE INTO t ("customer_no","name") values(?,?) with args [7, "A"].
                if (isRefetch == true) {
                    if (cols.length() > 0) {
                        cols += ",";
                        values += ",";
                    }
                    cols += quoteIdentifier(key);
                    values += "?";
                    args.add(arg);
                } else {
                    // customer_no is remembered for the WHERE clause and is also written into the
                    // SET list like any other key.
                    if (key.equals("customer_no")) {
                        customerNo = arg;
                    }

                    // is_studyguide is never overwritten by sync, so a value set locally through
                    // updateLoginCustomerIsStudyGuide keeps its value.
                    if (key.equals("is_studyguide") == false) {
                        if (refetchColumns.length() > 0) {
                            refetchColumns += ",";
                        }
                        refetchColumns += quoteIdentifier(key) + " = ?";
                        args.add(arg);
                    }
                }
            }

            //sql 실행
            if (isRefetch == true) {
                query = String.format(insertQuery, tableName, cols, values);
            } else {
                // The customer number is appended last because the WHERE placeholder follows all
                // SET placeholders. If the object has no customer_no key, null is bound and the
                // update matches no row.
                query = String.format(updateQuery, tableName, refetchColumns);
                args.add(customerNo);
            }
            execSQL(query, args.toArray());
        }
    }

    /**
     * Applies the same content-test rule as the public execSQL, written as one condition. The
     * statement is skipped only when not in experience mode, content-test mode is on and the text
     * lacks download_content.
     */
    private void execSQL(String query, Object[] bindArgs) {
        if (ServiceCommon.IS_EXPERIENCES == false && ServiceCommon.IS_CONTENTS_TEST == true && query.contains("download_content") == false) {
            Log.i(TAG, "IS_CONTENTS_TEST execSQL skip...");
        } else {
            mDb.execSQL(query, bindArgs);
        }
    }

    /**
     * Wraps a name in double quotes and doubles any embedded double quote, so my"col becomes
     * "my""col" and is read as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Removes study results whose study_status is NULL or empty text. Errors are logged, not
     * thrown.
     */
    public void deleteInvalidResult() {
        String query = "DELETE FROM sbm_study_result WHERE study_status IS NULL OR length(study_status) = 0 ";

        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteInvalidResult Error : " + e);
        }
    }

    /**
     * Returns every sbm_network_used row as a list of column name and value pairs in cursor column
     * order. Every column is read as a string, and NULL becomes an empty string. An empty table or
     * a failed query yields an empty list.
     */
    public ArrayList<ArrayList<DatabaseDefine.ColValue>> selectNetworkUsed() {
        String query = "SELECT * FROM sbm_network_used";
        ArrayList<ArrayList<DatabaseDefine.ColValue>> dbRowList = new ArrayList<ArrayList<DatabaseDefine.ColValue>>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ArrayList<DatabaseDefine.ColValue> values = new ArrayList<DatabaseDefine.ColValue>();

                    for (int index = 0; index < cursor.getColumnCount(); ++index) {
                        DatabaseDefine.ColValue colValue = new DatabaseDefine.ColValue();

                        String value = cursor.getString(index);
                        colValue.mColumn = cursor.getColumnName(index);
                        if (value == null) {
                            value = "";
                        }
                        colValue.mValue = value;
                        values.add(colValue);
                    }
                    dbRowList.add(values);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectNetworkUsed Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbRowList;
    }

    /**
     * Uses the same row format as selectNetworkUsed, for any table, keeping rows whose crud is 'C'
     * or 'R' (the pending marks set by the write methods). tableName is concatenated into the SQL
     * as given.
     */
    public ArrayList<ArrayList<DatabaseDefine.ColValue>> selectSyncStudyResult(String tableName) {
        String query = "SELECT * FROM " + tableName + " WHERE crud = 'C' OR crud='R'";
        ArrayList<ArrayList<DatabaseDefine.ColValue>> dbRowList = new ArrayList<ArrayList<DatabaseDefine.ColValue>>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ArrayList<DatabaseDefine.ColValue> values = new ArrayList<DatabaseDefine.ColValue>();

                    for (int index = 0; index < cursor.getColumnCount(); ++index) {
                        DatabaseDefine.ColValue colValue = new DatabaseDefine.ColValue();
                        String value = cursor.getString(index);
                        colValue.mColumn = cursor.getColumnName(index);
                        if (value == null) {
                            value = "";
                        }
                        colValue.mValue = value;
                        values.add(colValue);
                    }
                    dbRowList.add(values);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSyncStudyResult Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbRowList;
    }

    /**
     * Deletes this customer's plans older than 90 days, matching the customer number against
     * mcode. DATETIME('NOW', '-90 day') yields 'YYYY-MM-DD HH:MM:SS' in UTC, and SUBSTR keeps the
     * first 10 characters. studyplanymd must therefore use the same YYYY-MM-DD text form for the
     * string comparison to order correctly.
     */
    public void deleteOldStudyPlan(int customerNo) {
        String deleteQuery = "DELETE FROM tb_studyplan WHERE studyplanymd < SUBSTR(DATETIME('NOW', '-90 day'), 1 , 10) AND mcode = %d";
        String query = String.format(deleteQuery, customerNo);
        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteOldStudyPlan Error : " + e);
        }
    }

    /**
     * Counterpart of deleteOldStudyPlan: removes this customer's plans dated within the last 30
     * days, with the boundary day included by >=, using the same text comparison.
     */
    public void deleteRecentStudyPlan(int customerNo) {
        String deleteQuery = "DELETE FROM tb_studyplan WHERE studyplanymd >= SUBSTR(DATETIME('NOW', '-30 day'), 1 , 10) AND mcode = %d";
        String query = String.format(deleteQuery, customerNo);
        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteRecentStudyPlan Error : " + e);
        }
    }

    /**
     * Returns the largest last_update_dt as text, or an empty string when the table has no rows
     * (via IFNULL) or the query fails. The three per-customer study tables are limited to the
     * customer number stored in Preferences; every other table is read across all rows. MAX
     * compares text, so the result is the latest date only when all dates share one sortable
     * format.
     */
    public String selectLastUpdateDt(String tableName) {
        String selectQuery = "SELECT IFNULL(MAX(last_update_dt), '') FROM %s";
        String selectWhereQuery = "SELECT IFNULL(MAX(last_update_dt), '') FROM %s WHERE customer_no = %d";
        String query = "";

        if (tableName.equals("sbm_study_result") || tableName.equals("sbm_study_word_detail") || tableName.equals("sbm_study_sentence_detail")) {
            query = String.format(selectWhereQuery, tableName, Preferences.getCustomerNo(mContext));
        } else {
            query = String.format(selectQuery, tableName);
        }

        Cursor cursor = null;
        String lastUpdateDt = "";
        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                lastUpdateDt = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectLastUpdateDt Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastUpdateDt;
    }

    /**
     * Runs each statement in the array for the customer, so further tables can be added to the
     * same loop. Because the try surrounds the loop, the first failure stops the remaining
     * statements.
     */
    public void deleteCustomer(int customerNo) {
        String deleteQuery[] = {
                "DELETE FROM sbm_customer_login WHERE customer_no = %d"
        };

        try {
            for (int index = 0; index < deleteQuery.length; ++index) {
                String query = String.format(deleteQuery[index], customerNo);
                execSQL(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteCustomer Error : " + e);
        }
    }

    /**
     * Deletes the customer's rows from the result table and both detail tables, in that order. A
     * failure stops the remaining deletes, and earlier deletes stay done unless a transaction is
     * open.
     */
    public void deleteStudyResult(int customerNo) {
        String deleteQuery[] = {
                "DELETE FROM sbm_study_result WHERE customer_no = %d",
                "DELETE FROM sbm_study_word_detail WHERE customer_no = %d",
                "DELETE FROM sbm_study_sentence_detail WHERE customer_no = %d"
        };

        try {
            for (int index = 0; index < deleteQuery.length; ++index) {
                String query = String.format(deleteQuery[index], customerNo);
                execSQL(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteStudyResult Error : " + e);
        }
    }

    /**
     * Stores or replaces a login row keyed by customer_no, the primary key created in
     * OpenHelper.createTable. The password goes through SHA256.encryptBySHA256 before quoting, and
     * id and name have embedded double quotes doubled. REPLACE removes any old row first, so
     * last_login_dt, which is not in the column list, becomes NULL until updateCustomerLastLoginDT
     * runs.
     */
    public void insertCustomer(int customerNo, String id, String password, String customerName) {
        String insertQuery = "INSERT OR REPLACE INTO sbm_customer_login (customer_no, user_id, user_password, customer_name) values(%d, %s, %s, %s)";
        try {
            String query = String.format(insertQuery, customerNo, DatabaseUtil.quote(id.replace("\"", "\"\"")), DatabaseUtil.quote(SHA256.encryptBySHA256(password)), DatabaseUtil.quote(customerName.replace("\"", "\"\"")));
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertCustomer Error : " + e);
        }
    }

    /**
     * Stamps the login row with the device's local time as yyyy-MM-dd HH:mm:ss. This form sorts
     * correctly as text, which the DESC ordering in selectLoginCustomer relies on.
     */
    public void updateCustomerLastLoginDT(int customerNo) {
        String updateQuery = "UPDATE sbm_customer_login SET last_login_dt= %s  WHERE customer_no = %d";

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            String query = String.format(updateQuery, DatabaseUtil.quote(date.format(calendar.getTime())), customerNo);
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertCustomer Error : " + e);
        }
    }

    /**
     * Updates the id, password and name of an existing login row, doubling embedded double quotes
     * in each value. A customer number with no row changes nothing.
     */
    public void updateCustomer(int customerNo, String id, String password, String customerName) {
        String updateQuery = "UPDATE sbm_customer_login SET user_id = %s, user_password= %s , customer_name = %s WHERE customer_no = %d";
        try {
            String query = String.format(updateQuery, DatabaseUtil.quote(id.replace("\"", "\"\"")), DatabaseUtil.quote(password.replace("\"", "\"\"")), DatabaseUtil.quote(customerName.replace("\"", "\"\"")), customerNo);
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateCustomer Error : " + e);
        }
    }

    /**
     * Returns reserve_time for this customer on the weekday given by CommonUtil.getWeekday. No
     * matching row or a failed query leaves an empty string, while a NULL column value is returned
     * as null.
     */
    public String selectStudyDayConfig(int customerNo) {
        String studyTime = "";
        Cursor cursor = null;
        String selectQuery = "SELECT reserve_time FROM sbm_study_day_config WHERE customer_no = %d AND weekday = %d";
        String query = String.format(selectQuery, customerNo, CommonUtil.getWeekday());
        Log.i("", "query : " + query);

        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                studyTime = cursor.getString(0);
                Log.i("", "studyTime : " + studyTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectStudyDayConfig Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return studyTime;
    }

    /**
     * Builds a summary of the unit currently held in StudyData: word total and correct count,
     * sentence total and correct count, and minutes spent. Each of the three queries has its own
     * cursor and catch, so a failure in one still lets the others fill their fields.
     */
    public StudyData.StudyResult getStudyExamResult() {
        StudyData studyData = StudyData.getInstance();
        StudyData.StudyResult studyResult = new StudyData.StudyResult();
        Cursor cursor = null;
        String wordQuery = "SELECT is_correct FROM sbm_study_word_detail WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d AND study_kind = 1";
        String sentenceQuery = "SELECT is_correct FROM sbm_study_sentence_detail WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d AND study_kind = 1";
        String studyTimeQuery = "SELECT review_book_start_dt, book_start_dt, study_finish_dt FROM sbm_study_result WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";

        studyResult.mProductName = studyData.mProductName;

        String query = String.format(wordQuery, studyData.mCustomerNo, studyData.mProductNo, DatabaseUtil.quote(studyData.mStudyUnitCode), studyData.mReStudyCnt);
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Every matching row counts toward the total, and a word counts as correct
                    // only when is_correct is exactly 1. The study_kind = 1 filter limits the
                    // query to main-study rows, since insertWordDetail writes review rows as 2.
                    ++studyResult.mWordTotal;

                    int correct = cursor.getInt(0);
                    if (correct == 1) {
                        ++studyResult.mWordCorrect;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getStudyExamResult Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        query = String.format(sentenceQuery, studyData.mCustomerNo, studyData.mProductNo, DatabaseUtil.quote(studyData.mStudyUnitCode), studyData.mReStudyCnt);
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ++studyResult.mSentenceTotal;

                    int correct = cursor.getInt(0);
                    // Sentence is_correct is compared as a number, and values of 3 or more count
                    // as correct. For example, rows holding 1, 3 and 5 give a total of 3 and a
                    // correct count of 2.
                    if (correct >= 3) {
                        ++studyResult.mSentenceCorrect;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getStudyExamResult Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String startDt = "";
        String finishDt = "";
        query = String.format(studyTimeQuery, studyData.mCustomerNo, studyData.mProductNo, DatabaseUtil.quote(studyData.mStudyUnitCode), studyData.mReStudyCnt);
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                startDt = cursor.getString(0);
                // The start time is review_book_start_dt unless that is NULL or shorter than 10
                // characters, in which case book_start_dt is used. The finish time is always
                // study_finish_dt.
                if (startDt == null || startDt.length() < 10) {
                    startDt = cursor.getString(1);
                }

                finishDt = cursor.getString(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getStudyExamResult Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Minutes are truncated by integer division: a finish 750000 ms after the start gives
        // 750000 / 1000 / 60 = 12. If either string is empty, NULL or not in this format, parsing
        // throws and mStudyTotalTime keeps its initial value.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date start = formatter.parse(startDt);
            Date finish = formatter.parse(finishDt);

            long diff = finish.getTime() - start.getTime();
            int diffMinutes = (int) (diff / 1000 / 60);
            studyResult.mStudyTotalTime = diffMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studyResult;
    }

    /**
     * Writes the given number as quoted text into book_check_dt of the current unit's result row.
     * It also marks the row crud 'C' so it is picked up as pending.
     */
    public void updateStudyResultAudioPlayTime(int time) {
        String updateQuery = "UPDATE sbm_study_result SET book_check_dt = %s, crud='C' WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
        StudyData studyData = StudyData.getInstance();
        String query = String.format(updateQuery,
                DatabaseUtil.quote(String.valueOf(time)),
                studyData.mCustomerNo, studyData.mProductNo, DatabaseUtil.quote(studyData.mStudyUnitCode), studyData.mReStudyCnt);
        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateStudyResultAudioPlayTime Error : " + e);
        }
    }

    /**
     * Clears the pending mark by setting crud to an empty string on one row, optionally also
     * setting last_update_dt. sbm_study_result rows are matched by customer, product, unit code
     * and re-study count; any other table name also matches study_kind and study_order.
     */
    public void updateStudyResultCrudClear(String tableName, int customerNo, int productNo, String studyUnitCode, int reStudyCnt,
                                           int studyKind, int studyOrder, String lastUpdateDt) {
        String updateQuery = "UPDATE " + tableName + " SET crud='' %s WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
        String detailQuery = " AND study_kind = %d AND study_order = %d";

        String updateLastUpdateDt = "";
        // The optional assignment fills the first %s right after crud='', so lastUpdateDt X gives
        // SET crud='' ,last_update_dt="X" WHERE .... A null or empty value leaves that slot blank.
        if (lastUpdateDt != null && lastUpdateDt.isEmpty() == false) {
            updateLastUpdateDt = ",last_update_dt=" + quote(lastUpdateDt);
        }

        String query = "";
        if (tableName.equals("sbm_study_result")) {
            query = String.format(updateQuery, updateLastUpdateDt, customerNo, productNo, DatabaseUtil.quote(studyUnitCode), reStudyCnt);
        } else {
            updateQuery += detailQuery;
            query = String.format(updateQuery, updateLastUpdateDt, customerNo, productNo, DatabaseUtil.quote(studyUnitCode), reStudyCnt, studyKind, studyOrder);
        }

        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateStudyResultCrudClear Error : " + e);
        }
    }

    /**
     * Records that the current unit reached the study step given by a code such as S01 or R11. The
     * result row is created first if it is missing; then one UPDATE sets the status column,
     * last_update_dt, the step-specific columns and crud 'C'. All keys and values come from the
     * StudyData singleton, so it must already describe the unit being studied.
     */
    public void updateStudyResultStatus(String step) {
        StudyData studyData = StudyData.getInstance();
        String insertQuery = "INSERT INTO sbm_study_result(customer_no, product_no, study_unit_code, re_study_cnt, last_update_dt, record_file_ymd, crud) values (%d, %d, %s, %d, %s, %s, %s)";
        String reviewInsertQuery = "INSERT INTO sbm_study_result(customer_no, product_no, study_unit_code, re_study_cnt, last_update_dt, record_file_ymd, crud, review_product_no, review_study_unit_code, review_re_study_cnt) values (%d, %d, %s, %d, %s, %s, %s, %d, %s, %d)";
        String updateQuery = "UPDATE sbm_study_result SET %s WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
        String query = "";
        String currentDt = CommonUtil.getCurrentDateTime();
        String recordFileDt = studyData.mRecordFileYmd;
        int customerNo = studyData.mCustomerNo;
        int productNo = studyData.mProductNo;
        String studyUnitCode = studyData.mStudyUnitCode;
        int reStudyCnt = studyData.mReStudyCnt;
        int reviewProductNo = studyData.mReviewProductNo;
        String reviewStudyUnitCode = studyData.mReviewStudyUnitCode;
        int reviewReStudyCnt = studyData.mReviewReStudyCnt;

        //sbm_study_result에 없는 경우 신규추가
        if (isExistStudyResult(customerNo, productNo, studyUnitCode, reStudyCnt) == false) {
            // Only S01 and R01 build an insert, and R01 also stores the review product, unit code
            // and re-study count. If the insert fails, the method returns before the status
            // update.
            try {
                if (step.equals("S01")) {
                    query = String.format(insertQuery, customerNo, productNo, DatabaseUtil.quote(studyUnitCode), reStudyCnt,
                            DatabaseUtil.quote(currentDt), DatabaseUtil.quote(recordFileDt), DatabaseUtil.quote("C"));
                } else if (step.equals("R01")) {
                    query = String.format(reviewInsertQuery, customerNo, productNo, DatabaseUtil.quote(studyUnitCode), reStudyCnt,
                            DatabaseUtil.quote(currentDt), DatabaseUtil.quote(recordFileDt), DatabaseUtil.quote("C"), reviewProductNo,
                            DatabaseUtil.quote(reviewStudyUnitCode), reviewReStudyCnt);
                }
                execSQL(query);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "isExistStudyResult Error : " + e);
                return;
            }
        }
        //sbm_study_result status update
        String setString = "";
        // Codes containing S update study_status, and all others update review_status. Every
        // review code handled below starts with R and contains no S.
        if (step.contains("S")) {
            setString += "study_status = " + quote(step);
        } else {
            setString += "review_status = " + quote(step);
        }
        setString += ", last_update_dt = " + quote(currentDt);

        if (step.equals("S01")) {
            // is_caption is stored as 1 for on and 2 for off, which matches selectStudyOption,
            // where only 1 reads as on.
            setString += ", is_auto_artt = " + booleanToInt(studyData.mIsAutoArtt);
            setString += ", is_caption = " + (studyData.mIsCaption == true ? "1" : "2");
        } else if (step.equals("S11")) {
            setString += ", book_start_dt = " + quote(currentDt);
            setString += ", book_audio_totalmin = " + String.valueOf(studyData.mAudioTotalMin);
        } else if (step.equals("S12")) {
            // book_check_status_end comes from getBookCheckStatus, which reads the book_start_dt
            // and book_audio_totalmin written at step S11. S11 must therefore have run earlier to
            // give a meaningful value.
            setString += ", book_end_dt = " + quote(currentDt);
            setString += ", book_check_status_end = " + String.valueOf(getBookCheckStatus(currentDt));
        } else if (step.equals("S21")) {
            setString += ", exam_ready_start_dt = " + quote(currentDt);
        } else if (step.equals("S22")) {
            setString += ", exam_ready_end_dt = " + quote(currentDt);
        } else if (step.equals("S31")) {
            setString += ", word_exam_start_dt = " + quote(currentDt);
        } else if (step.equals("S32")) {
            setString += ", word_exam_end_dt = " + quote(currentDt);
            // Word counts come from the question list sizes. insertWordDetail writes the
            // per-question rows immediately, before this UPDATE runs.
            setString += ", word_cnt = " + studyData.mWordQuestion.size();
            setString += ", word_incorrect_cnt = " + studyData.mWrongWordQuestion.size();
            insertWordDetail(false);
        } else if (step.equals("S41")) {
            setString += ", sentence_start_dt = " + quote(currentDt);
        } else if (step.equals("S42")) {
            setString += ", sentence_end_dt = " + quote(currentDt);
            setString += ", is_voice_recoginition = " + booleanToInt(studyData.mIsVoiceRecoginition);
            setString += ", sentence_cnt = " + studyData.mSentenceQuestion.size();
            setString += ", sentence_incorrect_cnt = " + studyData.mWrongSentenceQuestion.size();
            // insertSentenceDetail(false) stores one row per sentence answer, with is_upload 0,
            // before the result row is updated.
            insertSentenceDetail(false);
        } else if (step.equals("S51")) {
            setString += ", dictation_start_dt = " + quote(currentDt);
        } else if (step.equals("S52")) {
            setString += ", dictation_end_dt = " + quote(currentDt);
        } else if (step.equals("S61")) {
            setString += ", study_movie_start_dt = " + quote(currentDt);
        } else if (step.equals("S62")) {
            setString += ", study_movie_end_dt = " + quote(currentDt);
        } else if (step.equals("SFN")) {
            setString += ", study_finish_dt = " + quote(currentDt);
        } else if (step.equals("R01")) {
            // no extra columns for R01
        } else if (step.equals("R11")) {
            setString += ", review_book_start_dt = " + quote(currentDt);
        } else if (step.equals("R12")) {
            setString += ", review_book_end_dt = " + quote(currentDt);
        } else if (step.equals("R31")) {
            setString += ", review_word_exam_start_dt = " + quote(currentDt);
        } else if (step.equals("R32")) {
            setString += ", review_word_exam_end_dt = " + quote(currentDt);
            setString += ", review_word_cnt = " + studyData.mReviewWordQuestion.size();
            setString += ", review_word_incorrect_cnt = " + studyData.mWrongReviewWordQuestion.size();
            insertWordDetail(true);
        } else if (step.equals("R41")) {
            setString += ", review_sentence_start_dt = " + quote(currentDt);
        } else if (step.equals("R42")) {
            setString += ", review_sentence_end_dt = " + quote(currentDt);
            setString += ", is_review_voice_recoginition = " + booleanToInt(studyData.mIsReviewVoiceRecoginition);
            setString += ", review_sentence_cnt = " + studyData.mReviewSentenceQuestion.size();
            setString += ", review_sentence_incorrect_cnt = " + studyData.mWrongReviewSentenceQuestion.size();
            insertSentenceDetail(true);
        } else if (step.equals("RFN")) {
            setString += ", review_finish_dt = " + quote(currentDt);
        }
        // Every step leaves the row marked 'C', so it appears in selectSyncStudyResult until
        // updateStudyResultCrudClear resets it.
        setString += ", crud = 'C'";

        query = String.format(updateQuery, setString, customerNo, productNo, DatabaseUtil.quote(studyUnitCode), reStudyCnt);
        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateStudyResultStatus Error : " + e);
        }
    }

    /**
     * Reads book_start_dt and book_audio_totalmin of the current StudyData unit and lets
     * StudyDataUtil.getAudioStudySpeed derive a status from them and the end time. A failed query
     * returns 0 at once, and a missing row passes an empty start time and 0 minutes.
     */
    public int getBookCheckStatus(String bookEndDt) {
        StudyData studyData = StudyData.getInstance();
        int bookCheckStatus = 0;
        Cursor cursor = null;
        String bookStartDt = "";
        int bookAudioTotalmin = 0;
        String selectQuery = "SELECT book_start_dt, book_audio_totalmin FROM sbm_study_result WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
        String query = String.format(selectQuery, studyData.mCustomerNo, studyData.mProductNo, DatabaseUtil.quote(studyData.mStudyUnitCode), studyData.mReStudyCnt);
        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                bookStartDt = cursor.getString(0);
                bookAudioTotalmin = cursor.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isExistStudyResult Error : " + e);
            return bookCheckStatus;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        bookCheckStatus = StudyDataUtil.getAudioStudySpeed(bookStartDt, bookEndDt, bookAudioTotalmin);
        return bookCheckStatus;
    }

    /**
     * Writes one sbm_study_word_detail row per answer held in StudyData, using INSERT OR REPLACE
     * so a repeated call replaces rows with the same key. study_kind is 1 for the main study and 2
     * for review, and review rows use the review product, unit code and re-study count under the
     * same customer. One exception ends the loop, leaving earlier rows written.
     */
    public void insertWordDetail(boolean isReview) {
        String insertQuery = "INSERT OR REPLACE INTO sbm_study_word_detail(customer_no, product_no, study_unit_code, re_study_cnt, " +
                " study_kind, study_order, is_correct, correct_answer, customer_answer, last_update_dt, word_question_no, crud) values" +
                "(%d, %d, %s, %d, %d, %d, %d, %s, %s, %s, %d, %s)";

        StudyData studyData = StudyData.getInstance();
        String currentDt = CommonUtil.getCurrentDateTime();

        try {
            if (isReview) {
                for (int i = 0; i < studyData.mReviewWordResult.size(); ++i) {
                    StudyData.WordResult wordResult = studyData.mReviewWordResult.get(i);
                    // A customer answer of 0 is written as the bare word null, giving SQL NULL;
                    // any other answer is stored as quoted text.
                    String query = String.format(insertQuery, studyData.mCustomerNo, studyData.mReviewProductNo,
                            DatabaseUtil.quote(studyData.mReviewStudyUnitCode), studyData.mReviewReStudyCnt,
                            2, wordResult.mQuestionOrder,
                            booleanToInt(wordResult.mIsCorrect), DatabaseUtil.quote(String.valueOf(wordResult.mCorrectAnswer)),
                            wordResult.mCustomerAnswer == 0 ? "null" : DatabaseUtil.quote(String.valueOf(wordResult.mCustomerAnswer)),
                            DatabaseUtil.quote(currentDt), wordResult.mWordQuestionNo, DatabaseUtil.quote("C"));
                    execSQL(query);
                }
            } else {
                for (int i = 0; i < studyData.mWordResult.size(); ++i) {
                    StudyData.WordResult wordResult = studyData.mWordResult.get(i);
                    String query = String.format(insertQuery, studyData.mCustomerNo, studyData.mProductNo,
                            DatabaseUtil.quote(studyData.mStudyUnitCode), studyData.mReStudyCnt,
                            1, wordResult.mQuestionOrder,
                            booleanToInt(wordResult.mIsCorrect), DatabaseUtil.quote(String.valueOf(wordResult.mCorrectAnswer)),
                            wordResult.mCustomerAnswer == 0 ? "null" : DatabaseUtil.quote(String.valueOf(wordResult.mCustomerAnswer)),
                            DatabaseUtil.quote(currentDt), wordResult.mWordQuestionNo, DatabaseUtil.quote("C"));
                    execSQL(query);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertWordDetail Error : " + e);
        }
    }

    /**
     * Sentence counterpart of insertWordDetail. is_correct is written as a number, answer texts
     * have embedded double quotes doubled, and is_upload always starts at 0 until
     * updateSentenceDetailIsUpload sets it to 1 for the matching recording.
     */
    public void insertSentenceDetail(boolean isReview) {
        String insertQuery = "INSERT OR REPLACE INTO sbm_study_sentence_detail(customer_no, product_no, study_unit_code, re_study_cnt, " +
                "study_kind, study_order, is_correct, correct_answer, customer_answer, is_upload, sentence_question_no, last_update_dt, crud) values" +
                "(%d, %d, %s, %d, %d, %d, %d, %s, %s, %d, %d, %s, %s)";

        StudyData studyData = StudyData.getInstance();
        String currentDt = CommonUtil.getCurrentDateTime();

        try {
            if (isReview) {
                for (int i = 0; i < studyData.mReviewSentenceResult.size(); ++i) {
                    StudyData.SentenceResult sentenceResult = studyData.mReviewSentenceResult.get(i);
                    String query = String.format(insertQuery, studyData.mCustomerNo, studyData.mReviewProductNo,
                            DatabaseUtil.quote(studyData.mReviewStudyUnitCode), studyData.mReviewReStudyCnt,
                            2, sentenceResult.mQuestionOrder,
                            sentenceResult.mIsCorrect, DatabaseUtil.quote(sentenceResult.mCorrectAnswer.replace("\"", "\"\"")),
                            DatabaseUtil.quote(sentenceResult.mCustomerAnswer.replace("\"", "\"\"")), 0, sentenceResult.mSentenceQuestionNo,
                            DatabaseUtil.quote(currentDt), DatabaseUtil.quote("C"));
                    execSQL(query);
                }
            } else {
                for (int i = 0; i < studyData.mSentenceResult.size(); ++i) {
                    StudyData.SentenceResult sentenceResult = studyData.mSentenceResult.get(i);
                    String query = String.format(insertQuery, studyData.mCustomerNo, studyData.mProductNo,
                            DatabaseUtil.quote(studyData.mStudyUnitCode), studyData.mReStudyCnt,
                            1, sentenceResult.mQuestionOrder,
                            sentenceResult.mIsCorrect, DatabaseUtil.quote(sentenceResult.mCorrectAnswer.replace("\"", "\"\"")),
                            DatabaseUtil.quote(sentenceResult.mCustomerAnswer.replace("\"", "\"\"")), 0, sentenceResult.mSentenceQuestionNo,
                            DatabaseUtil.quote(currentDt), DatabaseUtil.quote("C"));
                    execSQL(query);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertSentenceDetail Error : " + e);
        }
    }

    /**
     * Returns true when at least one sbm_study_result row matches the four keys. A failed query
     * also returns false, which leads updateStudyResultStatus to attempt an insert.
     */
    public boolean isExistStudyResult(int customerNo, int productNo, String studyUnitCode, int reStudyCnt) {
        boolean isExist = false;
        Cursor cursor = null;
        String countQuery = "SELECT COUNT(*) FROM sbm_study_result WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt=%d";
        String query = String.format(countQuery, customerNo, productNo, DatabaseUtil.quote(studyUnitCode), reStudyCnt);

        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);

                if (count != 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isExistStudyResult Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Routes an uploaded recording by its file name. A name containing SA or RA anywhere becomes a
     * sbm_study_record_detail row; any other name marks a sentence detail row as uploaded.
     */
    public void updateRecordFileUpload(String localFileName) {
        if (localFileName.contains("SA") || localFileName.contains("RA")) {
            insertRecordDetail(localFileName);
        } else {
            updateSentenceDetailIsUpload(localFileName);
        }
    }

    /**
     * Parses a recording file name and inserts a record detail row already marked is_upload 1 and
     * crud 'C'.
     */
    public void insertRecordDetail(String localFileName) {
        String insertQuery = "INSERT OR REPLACE INTO sbm_study_record_detail(customer_no, product_no, study_unit_code, re_study_cnt, " +
                "study_kind, study_order, start_tag_name, start_tag_time, is_upload, crud) values" +
                "(%s, %s, %s, %s, %d, %s, %s, %s, 1, 'C')";

        // The extensions are stripped before splitting so that the last token holds only the tag
        // time.
        String fileName = localFileName.replaceAll(".wav", "");
        fileName = fileName.replaceAll(".mp3", "");

        // file name is made of 9 tokens separated by '_'
        String[] token = fileName.split("_");
        // Exactly 9 tokens are required, and token 0 is not used. Example:
        // a_11_22_U1_0_SA_3_intro_5.wav gives customer 11, product 22, unit 'U1', re-study 0, kind
        // 1, order 3, tag name 'intro' and tag time '5'.
        if (token.length != 9) {
            Log.e(TAG, "insertRecordDetail Error : fileName invalid " + fileName);
            return;
        }

        // Token 5 containing SA means main study (1); anything else, such as RA, means review (2).
        int studyKind = 1; //book
        if (token[5].contains("SA") == false) {
            studyKind = 2;
        }

        // Numeric columns receive their tokens unquoted through %s, while the unit code, tag name
        // and tag time are quoted as text.
        String query = String.format(insertQuery, token[1], token[2], DatabaseUtil.quote(token[3]), token[4],
                studyKind, token[6], DatabaseUtil.quote(token[7]), DatabaseUtil.quote(token[8]));
        try {
            Log.i(TAG, "insertRecordDetail localFileName : " + localFileName + " query : " + query);
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertRecordDetail Error : " + e);
        }
    }

    /**
     * Marks one sentence detail row as uploaded, refreshes its last_update_dt and sets crud 'C' so
     * the change is pending.
     */
    public void updateSentenceDetailIsUpload(String localFileName) {
        String insertQuery = "UPDATE sbm_study_sentence_detail SET is_upload = %d, last_update_dt = %s, crud = 'C' WHERE " +
                "customer_no = %s AND product_no = %s AND study_unit_code = %s AND re_study_cnt = %s AND study_kind = %d AND study_order = %s";

        localFileName = localFileName.replaceAll(".wav", "");
        localFileName = localFileName.replaceAll(".mp3", "");
        // file name is made of 7 tokens separated by '_'
        String[] token = localFileName.split("_");
        // Exactly 7 tokens are needed after removing the extension; any other count is logged and
        // ignored. For example, a_11_22_U1_0_SS_4.mp3 updates customer 11, product 22, unit 'U1',
        // re-study 0, kind 1 and order 4.
        if (token.length != 7) {
            Log.e(TAG, "updateSentenceDetailUpload Error : fileName invalid " + localFileName);
            return;
        }

        int studyKind = 1;
        // Token 5 containing SS selects main study (1); anything else selects review (2).
        if (token[5].contains("SS") == false) {
            studyKind = 2;
        }
        String query = String.format(insertQuery, 1, DatabaseUtil.quote(CommonUtil.getCurrentDateTime()), token[1], token[2],
                DatabaseUtil.quote(token[3]), token[4], studyKind, token[6]);

        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateSentenceDetailIsUpload Error : " + e);
        }
    }

    /**
     * Sets the study guide flag on sbm_customer as 1 or 0. Sync updates of that table skip this
     * column, so the local value is kept.
     */
    public void updateLoginCustomerIsStudyGuide(int customerNo, boolean isStudyGuide) {
        String updateQuery = "UPDATE sbm_customer SET is_studyguide = %d WHERE customer_no = %d";
        String query = String.format(updateQuery, booleanToInt(isStudyGuide), customerNo);
        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateLoginCustomerIsStudyGuide Error : " + e);
        }
    }

    /**
     * Counts rows of sbm_customer, not of sbm_customer_login, and returns 0 on failure.
     */
    public int selectLoginCustomerCount() {
        int customerCount = 0;
        String query = "SELECT count(*) FROM sbm_customer";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                customerCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectLoginCustomerCount Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return customerCount;
    }

    /**
     * Lists saved logins newest first; under DESC, SQLite places NULL last_login_dt values at the
     * end. mIsStudyGuide is true for every entry in this list.
     */
    public ArrayList<DatabaseData.LoginCustomer> selectLoginCustomer() {
        String query = "SELECT customer_no, user_id, user_password, customer_name, last_login_dt  FROM sbm_customer_login order by last_login_dt DESC";
        ArrayList<DatabaseData.LoginCustomer> customerList = new ArrayList<DatabaseData.LoginCustomer>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DatabaseData.LoginCustomer customer = new DatabaseData.LoginCustomer();
                    customer.mCustomerNo = cursor.getInt(0);
                    customer.mUserId = cursor.getString(1);
                    customer.mUserPassword = cursor.getString(2);
                    customer.mCustomerName = cursor.getString(3);
                    customer.mLastLogin = cursor.getString(4);
                    customer.mIsStudyGuide = true;
                    customerList.add(customer);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectLoginCustomer Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return customerList;
    }

    /**
     * Returns the question text of every word question for the unit in table order, or an empty
     * list.
     */
    public ArrayList<String> selectWordQuestionWordList(int productNo, String studyUnitCode) {
        ArrayList<String> wordQuestionList = new ArrayList<String>();
        String selectQuery = "SELECT question FROM yfs_sm_word_question WHERE product_no = %d AND study_unit_code = %s";
        String query = String.format(selectQuery, productNo, DatabaseUtil.quote(studyUnitCode));

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    wordQuestionList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectWordQuestion Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return wordQuestionList;
    }

    /**
     * count(*) always yields one row, so the loop reads a single value; 0 is returned on failure.
     */
    public int selectSentenceQuestionCount(int productNo, String studyUnitCode) {
        int sentenceQuestionCount = 0;
        Cursor cursor = null;
        String selectQuery = "SELECT count(*) FROM yfs_sm_sentence_question WHERE product_no = %d AND study_unit_code = %s";
        String query = String.format(selectQuery, productNo, DatabaseUtil.quote(studyUnitCode));

        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    sentenceQuestionCount = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSentenceQuestionCount Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sentenceQuestionCount;
    }

    /**
     * Reads dictation_cnt for the unit. With several matching rows the last one read wins, and 0
     * is returned when none match.
     */
    public int selectDictationCount(int productNo, String studyUnitCode) {
        int dictationCount = 0;
        Cursor cursor = null;
        String selectQuery = "SELECT dictation_cnt FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";
        String query = String.format(selectQuery, productNo, DatabaseUtil.quote(studyUnitCode));

        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    dictationCount = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectDictationCount Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dictationCount;
    }

    /**
     * Same lookup as selectDictationCount, reading debate_cnt instead.
     */
    public int selectAniTalkCount(int productNo, String studyUnitCode) {
        int aniTalkCount = 0;
        Cursor cursor = null;
        String selectQuery = "SELECT debate_cnt FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";
        String query = String.format(selectQuery, productNo, DatabaseUtil.quote(studyUnitCode));

        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    aniTalkCount = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectAniTalkCount Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return aniTalkCount;
    }

    /**
     * Returns true when movie_cnt of the unit is non-zero, and false when it is zero, missing or
     * the query fails.
     */
    public boolean isExistMovie(int productNo, String studyUnitCode) {
        boolean isMovie = false;
        Cursor cursor = null;
        String selectQuery = "SELECT movie_cnt FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";
        String query = String.format(selectQuery, productNo, DatabaseUtil.quote(studyUnitCode));

        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    isMovie = intToBoolean(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isExistMovie Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isMovie;
    }

    /**
     * Returns true when is_cdn_b_file of the unit is non-zero, with the same defaults as
     * isExistMovie.
     */
    public boolean isExistBody(int productNo, String studyUnitCode) {
        boolean isBody = false;
        Cursor cursor = null;
        String selectQuery = "SELECT is_cdn_b_file FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";
        String query = String.format(selectQuery, productNo, DatabaseUtil.quote(studyUnitCode));

        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    isBody = intToBoolean(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isExistBody Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isBody;
    }

    /**
     * Fills a StudyOption from the customer's sbm_customer row and then from sbm_customer_config.
     * Fields keep their defaults when a row is missing or a query fails.
     */
    public DatabaseData.StudyOption selectStudyOption(int customerNo) {

        Cursor cursor = null;
        String selectQuery = "SELECT is_auto_artt, is_caption, is_fast_rewind,  is_studyguide, is_dictation, " +
                "one_type, three_type,  is_review_book, repeat_cnt FROM sbm_customer WHERE customer_no = %d";
        String query = String.format(selectQuery, customerNo);

        DatabaseData.StudyOption studyOption = new DatabaseData.StudyOption();
        try {
            cursor = mDb.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    studyOption.mIsAutoArtt = intToBoolean(cursor.getInt(0));
                    // is_caption is on only for 1, since updateStudyResultStatus stores off as 2,
                    // which intToBoolean would read as true.
                    studyOption.mIsCaption = cursor.getInt(1) == 1 ? true : false;
                    studyOption.mIsFastRewind = intToBoolean(cursor.getInt(2));
                    studyOption.mIsStudyGuide = intToBoolean(cursor.getInt(3));
                    studyOption.mIsDictation = intToBoolean(cursor.getInt(4));
                    // Column one_type goes to mMiddleRepeatCnt and three_type to
                    // mElementarytRepeatCnt.
                    studyOption.mMiddleRepeatCnt = cursor.getInt(5);
                    studyOption.mElementarytRepeatCnt = cursor.getInt(6);
                    studyOption.mIsReviewBook = intToBoolean(cursor.getInt(7));
                    studyOption.mRepeatCnt = cursor.getInt(8);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectStudyOption Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The cursor variable is reused here; the first cursor was already closed in its finally
        // block.
        String configSelectQuery = "SELECT conf_name, conf_value FROM sbm_customer_config WHERE customer_no = %d";
        query = String.format(configSelectQuery, customerNo);
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Only the IS_RECORD_UPLOAD entry is used, and other configuration names are
                    // ignored.
                    if (cursor.getString(0).equals("IS_RECORD_UPLOAD")) {
                        studyOption.isRecordUpload = intToBoolean(cursor.getInt(1));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectStudyOption Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return studyOption;
    }

    /**
     * Scans the customer's configuration rows for IS_EXPERIENCE. When that entry is absent the
     * result is false, and with duplicates the last row read wins.
     */
    public boolean isExperienceCustomer(int customerNo) {
        //체험여부 확인
        boolean isExperience = false;
        Cursor cursor = null;
        String configSelectQuery = "SELECT conf_name, conf_value FROM sbm_customer_config WHERE customer_no = %d";
        String query = String.format(configSelectQuery, customerNo);
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.getString(0).equals("IS_EXPERIENCE")) {
                        isExperience = intToBoolean(cursor.getInt(1));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isExperienceCustomer Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExperience;
    }

    /**
     * Builds content folder paths of finished units (study_status SFN), oldest finish first, each
     * as STUDY_CONTENT_PATH followed by series/item/order.
     */
    public ArrayList<String> selectStudyFinishedUnitPath() {
        ArrayList<String> studyFinishUnitPath = new ArrayList<String>();
        String selectQuery = "SELECT DISTINCT u.series_no, u.item_no, u.study_order FROM  " +
                "wye_befly_study_unit u , sbm_study_result  r  WHERE u.product_no = r.product_no AND u.study_unit_code " +
                "= r.study_unit_code AND r.study_status = 'SFN' ORDER BY study_finish_dt";

        StudyData studyData = StudyData.getInstance();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    int seriesNo = cursor.getInt(0);
                    int bookNo = cursor.getInt(1);
                    int studyUnitNo = cursor.getInt(2);
                    // A row is kept only if it differs in series, book or unit number from both
                    // the current unit and the current review unit. For example, 1/2/3 is skipped
                    // when either current triple is 1/2/3.
                    if ((seriesNo != studyData.mSeriesNo || bookNo != studyData.mBookNo || studyUnitNo != studyData.mStudyUnitNo)
                            && (seriesNo != studyData.mReviewSeriesNo || bookNo != studyData.mReviewBookNo || studyUnitNo != studyData.mReviewStudyUnitNo)) {
                        studyFinishUnitPath.add(String.format(ServiceCommon.STUDY_CONTENT_PATH + "%d/%d/%d", seriesNo, bookNo, studyUnitNo));
                    }
                } while (cursor.moveToNext());
                // Removes the last collected path, the most recently finished remaining unit, so
                // it is not in the returned list.
                studyFinishUnitPath.remove(studyFinishUnitPath.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectStudyFinishUnitPath Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (int i = 0; i < studyFinishUnitPath.size(); ++i) {
            Log.e(TAG, "studyFinishUnitPath : " + studyFinishUnitPath.get(i));
        }
        return studyFinishUnitPath;
    }

    /**
     * Returns book_start_dt for one result row, an empty string when no row matches, or null when
     * the column is NULL.
     */
    public String selectBookStartDt(int customerNo, int productNo, String studyUnitCode, int reStudyCnt) {
        Cursor cursor = null;
        String bookStartDay = "";
        String selectQuery = "SELECT book_start_dt FROM sbm_study_result WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt=%d";
        String query = String.format(selectQuery, customerNo, productNo, DatabaseUtil.quote(studyUnitCode), reStudyCnt);

        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                bookStartDay = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectBookStartDt Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bookStartDay;
    }

    /**
     * Deletes the record detail rows of one question, identified by all six keys.
     */
    public void deleteStudyRecordDetail(int customerNo, int productNo, String studyUnitCode, int reStudyCnt, int studyKind, int studyOrder) {
        String deleteQuery = "DELETE FROM sbm_study_record_detail WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d " +
                "AND study_kind = %d AND study_order = %d ";
        String query = String.format(deleteQuery, customerNo, productNo, DatabaseUtil.quote(studyUnitCode), reStudyCnt, studyKind, studyOrder);
        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteStudyRecordDetail Error : " + e);
        }
    }

    /**
     * Deletes the warning with the given book check status for one unit attempt.
     */
    public void deleteStudyBookWarning(int customerNo, int productNo, String studyUnitCode, int reStudyCnt, int bookCheckStatus) {
        String deleteQuery = "DELETE FROM sbm_study_book_warning WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d " +
                "AND book_check_status = %d";
        String query = String.format(deleteQuery, customerNo, productNo, quote(studyUnitCode), reStudyCnt, bookCheckStatus);
        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteStudyBookWarning Error : " + e);
        }
    }

    /**
     * Inserts a book warning marked crud 'C'; an existing row that conflicts on a unique key is
     * replaced.
     */
    public void insertStudyBookWarning(int customerNo, int productNo, String studyUnitCode, int reStudyCnt, int bookCheckStatus, String bookCheckDt) {
        String insertQuery = "INSERT OR REPLACE INTO sbm_study_book_warning  " +
                "(customer_no, product_no, study_unit_code, re_study_cnt, book_check_status, book_check_dt, crud)  " +
                "VALUES (%d, %d, %s, %d, %d, %s, 'C');";
        String query = String.format(insertQuery, customerNo, productNo, quote(studyUnitCode), reStudyCnt, bookCheckStatus, quote(bookCheckDt));
        try {
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertStudyBookWarning Error : " + e);
        }
    }

    /**
     * Reports whether unsynced data remains: any finished result (SFN) still marked C or R, then
     * pending word detail rows, then pending sentence detail rows that belong to a unit other than
     * the one in StudyData. The first positive check returns true, and the finally block still
     * closes its cursor. Failed queries count as nothing pending.
     */
    public boolean isRemindUploadSyncStudydata() {
        boolean isRemain = false;
        Cursor cursor = null;
        StudyData studyData = StudyData.getInstance();
        String selectStudyResultCount = "SELECT count(*) FROM sbm_study_result WHERE study_status = 'SFN'  AND (crud = 'C' OR crud='R')";
        String selectWordDetailCount = "SELECT count(*) FROM sbm_study_word_detail WHERE (crud = 'C' OR crud = 'R') " +
                " AND NOT(customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d)";
        String selectSentenceDetailCount = "SELECT count(*) FROM sbm_study_sentence_detail WHERE (crud = 'C' OR crud = 'R') " +
                " AND NOT(customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d)";

        //학습결과 카운트 확인
        try {
            cursor = mDb.rawQuery(selectStudyResultCount, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count != 0) {
                    isRemain = true;
                    return isRemain;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isRemindUploadSyncStudydata Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        //단어 카운트 확인
        String query = String.format(selectWordDetailCount, studyData.mCustomerNo, studyData.mProductNo, DatabaseUtil.quote(studyData.mStudyUnitCode), studyData.mReStudyCnt);
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count != 0) {
                    isRemain = true;
                    return isRemain;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isRemindUploadSyncStudydata Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        //문장 카운트 확인
        query = String.format(selectSentenceDetailCount, studyData.mCustomerNo, studyData.mProductNo, DatabaseUtil.quote(studyData.mStudyUnitCode), studyData.mReStudyCnt);
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count != 0) {
                    isRemain = true;
                    return isRemain;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isRemindUploadSyncStudydata Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isRemain;
    }


    /**
     * Returns one DownloadContent per distinct study_unit_id, with prioritized units first, each
     * holding its files. The first query builds the unit list; the second reads every file row and
     * attaches it to the unit with the same id through a linear search.
     */
    public ArrayList<DatabaseData.DownloadContent> selectDownloadContent() {
        ArrayList<DatabaseData.DownloadContent> dataArrayList = new ArrayList<DatabaseData.DownloadContent>();
        Cursor cursor = null;
        String selectUnitQuery = "SELECT study_unit_id, priority FROM download_content GROUP BY study_unit_id order by priority desc ";
        String selectSubQuery = "SELECT study_unit_id, download_id, download_url, save_path FROM download_content";
        try {
            cursor = mDb.rawQuery(selectUnitQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A non-zero priority becomes true.
                    DatabaseData.DownloadContent data = new DatabaseData.DownloadContent(cursor.getInt(0), intToBoolean(cursor.getInt(1)));
                    dataArrayList.add(data);
                } while (cursor.moveToNext());
            }

            // The first cursor is closed here because the variable is reassigned; the finally
            // block only closes the second one.
            if (cursor != null) {
                cursor.close();
            }

            cursor = mDb.rawQuery(selectSubQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int dbStudyUnitId = cursor.getInt(0);
                    DatabaseData.DownloadContent.UnitFile unitFile = new DatabaseData.DownloadContent.UnitFile(cursor.getInt(1)
                            , cursor.getString(2), cursor.getString(3));
                    for (int i = 0; i < dataArrayList.size(); ++i) {
                        DatabaseData.DownloadContent studyUnit = dataArrayList.get(i);
                        if (studyUnit.getStudyUnitId() == dbStudyUnitId) {
                            studyUnit.addStudyUnit(unitFile);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectDownloadContent Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataArrayList;
    }

    /**
     * Returns false only when execSQL throws. download_content statements also run in content-test
     * mode, because execSQL lets them through.
     */
    public boolean deleteDownloadContent(int downloadId) {
        boolean isSuccess = true;
        try {
            String query = String.format("DELETE FROM download_content WHERE download_id = %d;", downloadId);
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteDownloadContent Error : " + e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Clears the priority of every queued file, so no unit sorts first until insertDownloadContent
     * adds one with priority.
     */
    public void updateDownloadContentNoPriority() {
        String updateQuery = "UPDATE download_content SET priority=0";
        try {
            execSQL(updateQuery);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateDownloadContentNoPriority Error : " + e);
        }
    }

    /**
     * Queues one file for a unit. The filename column holds the part of savePath after its last
     * slash, so a/b/c.zip gives c.zip; a path with no slash, or only a leading one, stores an
     * empty name.
     */
    public void insertDownloadContent(int studyUnitId, String downloadURL, String savePath, boolean priority) {
        String insertQuery = "INSERT OR REPLACE INTO download_content  " +
                "(study_unit_id, filename, download_url, save_path, priority)  " +
                "VALUES (%d, %s, %s, %s, %d);";
        String filename = "";
        int index = savePath.lastIndexOf("/");
        if (index > 0) {
            filename = savePath.substring(index + 1);
        }
        try {
            String query = String.format(insertQuery, studyUnitId, quote(filename), quote(downloadURL), quote(savePath), booleanToInt(priority));
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertDownloadContent Error : " + e);
        }
    }


    /**
     * Returns last_sync_dt from sync_info, falling back to the current time when no row exists or
     * the query fails.
     */
    public String selectSyncInfo() {
        String selectQuery = "SELECT last_sync_dt FROM sync_info";
        String lastUpdateDt = CommonUtil.getCurrentDateTime();
        Cursor cursor = null;

        try {
            cursor = mDb.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                lastUpdateDt = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSyncInfo Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastUpdateDt;
    }

    /**
     * Keeps a single row with key 1, replaced with the current time on every call.
     */
    public void insertSyncInfo() {
        String currentTime = CommonUtil.getCurrentDateTime();
        String insertQuery = "INSERT OR REPLACE INTO sync_info VALUES (1, %s)";
        try {
            String query = String.format(insertQuery, DatabaseUtil.quote(currentTime));
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertSyncInfo Error : " + e);
        }
    }

    /**
     * Removes the usage row matching device id, day and network kind.
     */
    public void deleteNetworkUsed(String udid, String ymd, String networkKind) {
        try {
            String deleteQuery = "DELETE FROM sbm_network_used WHERE udid = %s AND ymd = %s AND network_kind = %s";
            String query = String.format(deleteQuery, DatabaseUtil.quote(udid), DatabaseUtil.quote(ymd), DatabaseUtil.quote(networkKind));
            execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteNetworkUsed Error : " + e);
        }
    }

    /**
     * Counts the usage as mobile.
     */
    public boolean addNetworkUsed(int used) {
        return addNetworkUsed(used, true);
    }

    /**
     * Adds used to today's total for kind M (mobile) or A (otherwise). While a transaction opened
     * by beginTransaction is active, nothing is written and false is returned. In every other case
     * the result is true, even when the write failed and was only logged.
     */
    public boolean addNetworkUsed(int used, boolean isMobile) {
        if (mIsBeginTransaction) {
            return false;
        }

        String TYPE_MOBILE = "M";
        String TYPE_ALL = "A";
        boolean isResult = true;
        String ymd = CommonUtil.getCurrentYYYYMMDD2();
        String selectQuery = "SELECT used FROM sbm_network_used WHERE ymd = %s and network_kind = %s;";
        String insertQuery = "INSERT INTO sbm_network_used VALUES (%s, %s, %s, %d);";
        String updateQuery = "UPDATE sbm_network_used SET used = %d WHERE ymd = %s AND network_kind = %s;";
        String query = "";
        Cursor cursor = null;
        try {
            // 기존 데이터 가져오기
            query = String.format(selectQuery, DatabaseUtil.quote(ymd), DatabaseUtil.quote(isMobile ? TYPE_MOBILE : TYPE_ALL));
            cursor = mDb.rawQuery(query, null);
            // An existing row is found by day and kind only, not by device, and its value is added
            // to. For example, a stored 300 plus used 200 updates the row to 500.
            if (cursor.moveToFirst()) {
                int dbNT = cursor.getInt(0);
                used += dbNT;
                // 존재하면 update query
                query = String.format(updateQuery, used, DatabaseUtil.quote(ymd), DatabaseUtil.quote(isMobile ? TYPE_MOBILE : TYPE_ALL));
                execSQL(query);
            } else {
                // 없으면 insert query
                query = String.format(insertQuery, DatabaseUtil.quote(CommonUtil.getDeviceId(mContext)), DatabaseUtil.quote(ymd), DatabaseUtil.quote(isMobile ? TYPE_MOBILE : TYPE_ALL), used);
                // The insert lists values by position (device id, day, kind, amount), so it
                // depends on the column order of sbm_network_used.
                execSQL(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addNeworkUsed Error : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isResult;
    }


    /**
     * Wraps text in double quotes without changing its content; callers that may pass double
     * quotes double them first. A null argument becomes the text "null" inside the quotes.
     */
    public static String quote(String s) {
        return "\"" + s + "\"";
    }

    public int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Any non-zero value, including 2, maps to true.
     */
    public boolean intToBoolean(int val) {
        return val == 0 ? false : true;
    }

    /**
     * Opens the database at the absolute path ServiceCommon.DB_PATH rather than in the app's
     * private databases folder.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = ServiceCommon.DB_PATH;
        public boolean mIsUpgrade = false;

        public OpenHelper(Context context) {
            // The wrapped context overrides openOrCreateDatabase to ignore the name and mode it is
            // given and open DATABASE_NAME directly, creating the file if necessary.
            super(new ContextWrapper(context) {

                @Override
                public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
                    return SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                }
            }, DATABASE_NAME, null, DATABASE_VERSION);

        }

        /**
         * Runs only when the file has no schema version set, such as a brand new empty file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        /**
         * Performs no migration. It only sets the flag that the DatabaseUtil constructor checks
         * before replacing the file with the asset copy.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            mIsUpgrade = true;
        }

        /**
         * Creates the local login table if it is absent; IF NOT EXISTS allows this to run on every
         * open.
         */
        public void createTable(SQLiteDatabase db) {
            //인증을 위한 테이블
            db.execSQL("CREATE TABLE IF NOT EXISTS sbm_customer_login " +
                    " (customer_no INTEGER PRIMARY KEY, " + " user_id TEXT, "
                    + " user_password TEXT, " + " customer_name TEXT, "
                    + " last_login_dt TEXT) ");// yyyy-MM-dd HH:mm:ss
        }

        /**
         * Calling createTable on every open ensures sbm_customer_login exists even in a file
         * copied from the asset without it.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            createTable(db);
            super.onOpen(db);
        }

    }
}
