/*
 * Puts the app's static state back to how a new process has it, and deletes its database files
 * when asked. It runs the Robolectric main looper until the app's background HTTP answers arrive.
 * It reaches the private mDatabaseUtil and mDb fields by reflection, so renaming either makes
 * getDeclaredField throw NoSuchFieldException in every test. freshProcess first clears the
 * singleton and only then deletes the files.
 */
package com.zalravan.hssb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Puts the app's process-wide state back to a new start, as a fresh process would have it, and
 * waits for work that the app hands to other threads.
 */
final class TestSupport {
    /**
     * freshProcessKeepingFiles writes this into Settings.Secure as ANDROID_ID, so the device id is
     * the same in every test.
     */
    static final String DEVICE_ID = "device-under-test";
    static final String SERVER = "http://api.example:7000/hssb/cust/requestData";

    private TestSupport() {
    }

    static void freshProcess() throws Exception {
        freshProcessKeepingFiles();
        // File.delete returns false when there is no file, so the first test runs too; removing
        // the -journal file as well leaves no rollback journal beside a new database.
        new File(ServiceCommon.DB_PATH).delete();
        new File(ServiceCommon.DB_PATH + "-journal").delete();
    }

    /** A new process on a device whose files stay as they are. */
    static void freshProcessKeepingFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Setting the static field to null makes the next DatabaseUtil.getInstance build a new
        // object instead of returning the previous test's one.
        Field db = DatabaseUtil.class.getDeclaredField("mDatabaseUtil");
        db.setAccessible(true);
        db.set(null, null);
        // Static fields outlive a single test, so these lists and flags are reset by hand, or one
        // test's activities, queued requests and modes would leak into the next.
        BaseActivity.actList.clear();
        StudyData.clear();
        HttpJSONRequest.mStatusQueue.clear();
        HttpJSONRequest.mIsStatusRequest = false;
        ServiceCommon.IS_CONTENTS_TEST = false;
        ServiceCommon.IS_EXPERIENCES = false;
        // A device has been up for a while: LoginActivity ignores clicks in its first second.
        laterThanAClick();
    }

    /** The device loses its network. */
    static void noNetwork() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Lets more time pass than LoginActivity's guard against double clicks (1 s). */
    static void laterThanAClick() {
        // idleFor moves the paused main looper's clock on 2 s and runs every task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The app's open database, for a test's own parameterised SQL. */
    static SQLiteDatabase sqlite(DatabaseUtil db) throws Exception {
        Field f = DatabaseUtil.class.getDeclaredField("mDb");
        f.setAccessible(true);
        return (SQLiteDatabase) f.get(db);
    }

    /** The first column of the first row, or null. */
    static String value(DatabaseUtil db, String query, Object... args) throws Exception {
        // rawQuery binds only strings, so each argument goes through String.valueOf: 1001 becomes
        // "1001", and null becomes the text "null".
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        try (Cursor c = sqlite(db).rawQuery(query, strings)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP calls answer on it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the main looper's queued tasks and then sleeps 20 ms, so background
        // threads can post their answers, with a deadline 30 s away.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check, so that a condition which turned true during the last sleep
        // still passes; otherwise the test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Registers a customer's device at the study server, as another device's app would. */
    static void registerAtServer(int customerNo, String udid) throws Exception {
        // Eight in parameters with in1 M and out1 string, where StudyServer reads in2 as the
        // customer number and in3 as the device id; udid goes into the query without encoding, so
        // it must be URL-safe.
        URL url = new URL(SERVER + "?p_nm=&in1=M&in2=" + customerNo + "&in3=" + udid
                + "&in4=&in5=&in6=&in7=&in8=1&out1=string&out2=int");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        // getResponseCode sends the POST, and the body is read fully before disconnect.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
        c.disconnect();
    }
}
