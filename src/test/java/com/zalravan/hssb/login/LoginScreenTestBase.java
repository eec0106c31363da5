/*
 * Gives every login-screen test a fresh app process, a running study server on the fixed port with
 * accounts from stubs/accounts.csv, and the app's database. It also offers helpers that fill in
 * and submit the login form, read the message box or toast that follows, seed saved accounts and
 * wait for the result. setUp resets process state before calling DatabaseUtil.getInstance, so the
 * database object is built again against the just-deleted file. tearDown stops the server so that
 * the next test can bind the same port.
 */
package com.zalravan.hssb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StudyServer;

/**
 * Starts the study server stand-in and a fresh app for each test of the login screen, and
 * drives the screen as a user does.
 */
abstract class LoginScreenTestBase {
    StudyServer server;
    DatabaseUtil db;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        server = StudyServer.start(StudyServer.PORT, Paths.get("stubs/accounts.csv"));
        db = DatabaseUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static LoginActivity start(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static LoginActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    static void typeLogin(LoginActivity a, String id, String password) {
        // LoginActivity ignores a click that comes within a second of the last, so a second login
        // in one test would be lost without moving the clock on 2 s.
        TestSupport.laterThanAClick();
        ((EditText) a.findViewById(R.id.id_edittext)).setText(id);
        ((EditText) a.findViewById(R.id.password_edittext)).setText(password);
        a.findViewById(R.id.login_btn).performClick();
    }

    static MessageBox latestMessageBox(String expected) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the newest dialog is checked; an older MessageBox still showing underneath does not
        // count.
        assertTrue(d instanceof MessageBox && d.isShowing());
        assertEquals(expected, ((TextView) d.findViewById(R.id.msgbox_content)).getText().toString());
        return (MessageBox) d;
    }

    static void confirm(MessageBox box) {
        box.findViewById(R.id.btn_confirm).performClick();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    void saveAccount(int customerNo, String id, String password, String name, String lastLogin) throws Exception {
        db.insertCustomer(customerNo, id, password, name);
        // last_login_dt is set by a separate parameterised UPDATE once the row exists, matching
        // the row by customer_no.
        TestSupport.sqlite(db).execSQL("UPDATE sbm_customer_login SET last_login_dt = ? WHERE customer_no = ?",
                new Object[] {lastLogin, customerNo});
    }

    List<Integer> savedCustomers() {
        List<Integer> list = new ArrayList<>();
        // The numbers keep the order that selectLoginCustomer returns.
        for (DatabaseData.LoginCustomer c : db.selectLoginCustomer()) {
            list.add(c.mCustomerNo);
        }
        return list;
    }

    static void assertLoggedInAs(LoginActivity a, int customerNo, String name) throws Exception {
        // The login answer reaches the activity through the main looper, so the looper is run
        // until the activity finishes, for up to 30 s.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(customerNo, Preferences.getCustomerNo(a));
        assertEquals(name + "님 환영합니다.", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked; if none was sent, get(-1) throws instead of failing
        // the assertion.
        assertEquals("com.zalravan.hssb.login.LOGIN", sent.get(sent.size() - 1).getAction());
    }

    static MessageBox waitForMessageBox(String expected) throws Exception {
        // This waits for any showing MessageBox and does not wait past one with other text; a
        // wrong text fails at once in latestMessageBox.
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MessageBox && d.isShowing();
        });
        return latestMessageBox(expected);
    }
}
