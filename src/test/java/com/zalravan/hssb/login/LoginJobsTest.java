/*
 * Runs LoginActivity's main jobs against the StudyServer through LoginScreenTestBase. These are a
 * typed first login, easy login with one or two saved accounts or by the loginid extra, adding a
 * student, and removing one. The checks read the saved-account rows through db, the CustomerName
 * preference, the server's access log and the next activity started.
 */
package com.zalravan.hssb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login screen's jobs, run from LoginActivity against the study server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends LoginScreenTestBase {

    @Test
    public void typedLoginOfNewAccountRegistersDeviceAndSavesAccount() throws Exception {
        LoginActivity a = start();
        typeLogin(a, "student1", "pass1234");
        assertLoggedInAs(a, 1001, "김민준");

        // The row keeps the SHA-256 hash of the password rather than the plain text, and a
        // last-login time in yyyy-MM-dd HH:mm:ss form, as matched below.
        DatabaseData.LoginCustomer saved = db.selectLoginCustomer().get(0);
        assertEquals(1001, saved.mCustomerNo);
        assertEquals("student1", saved.mUserId);
        assertEquals(SHA256.encryptBySHA256("pass1234"), saved.mUserPassword);
        assertEquals("김민준", saved.mCustomerName);
        assertTrue(saved.mLastLogin.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("김민준", Preferences.getPref(a).getString("CustomerName", ""));
        // The password goes in the body, not in the URL that server and proxy logs keep.
        String loginUrl = server.accessLog().get(0);
        assertTrue(loginUrl.contains("out1=cursor"));
        assertFalse(loginUrl.contains(SHA256.encryptBySHA256("pass1234")));
    }

    @Test
    public void oneSavedAccountShowsMemberAndLogsInWithStoredHashAfterConfirmation() throws Exception {
        // Registering the account at the server with this device's ID is what lets the easy login
        // below be accepted.
        TestSupport.registerAtServer(1001, TestSupport.DEVICE_ID);
        saveAccount(1001, "student1", "pass1234", "김민준", "2026-03-05 14:07:00");

        LoginActivity a = start();
        // One saved account shows the one-row layout; two show layout2 instead, as in the next
        // test.
        assertEquals(View.VISIBLE, a.findViewById(R.id.easy_login_layout1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.easy_login_layout2).getVisibility());
        View member = a.findViewById(R.id.member_layout1_1);
        assertEquals(" 김민준", ((RadioButton) member.findViewById(R.id.member_name)).getText().toString());
        // The stored time is split for display into its date, the login_ampm view's text and a
        // 12-hour clock, so 14:07 shows as 02:07.
        assertEquals("2026-03-05", ((TextView) member.findViewById(R.id.login_date)).getText().toString());
        assertEquals("오후", ((TextView) member.findViewById(R.id.login_ampm)).getText().toString());
        assertEquals("02:07", ((TextView) member.findViewById(R.id.login_time)).getText().toString());

        member.findViewById(R.id.member_layout).performClick();
        // The confirmation text names the account being logged into.
        confirm(latestMessageBox("김민준 회원님으로 로그인 하시겠습니까?"));
        assertLoggedInAs(a, 1001, "김민준");
        DatabaseData.LoginCustomer saved = db.selectLoginCustomer().get(0);
        assertEquals(SHA256.encryptBySHA256("pass1234"), saved.mUserPassword);
        // A successful login rewrites the stored last-login time.
        assertFalse("2026-03-05 14:07:00".equals(saved.mLastLogin));
    }

    @Test
    public void twoSavedAccountsLogInTheSecondAfterConfirmationOrTheOneNamedByLoginid() throws Exception {
        TestSupport.registerAtServer(1001, TestSupport.DEVICE_ID);
        TestSupport.registerAtServer(1002, TestSupport.DEVICE_ID);
        saveAccount(1001, "student1", "pass1234", "김민준", "2026-03-06 09:00:00");
        saveAccount(1002, "student2", "pass5678", "이서연", "2026-03-05 09:00:00");

        LoginActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.easy_login_layout2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.easy_login_layout1).getVisibility());
        // The second row of the two-row layout holds account 1002 here.
        a.findViewById(R.id.member_layout2_2).findViewById(R.id.member_layout).performClick();
        confirm(latestMessageBox("이서연 회원님으로 로그인 하시겠습니까?"));
        assertLoggedInAs(a, 1002, "이서연");

        // Given the loginid extra, the activity logs in that account with no row click or
        // confirmation.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginid", 1001);
        assertLoggedInAs(start(byId), 1001, "김민준");
    }

    @Test
    public void addStudentOpensBaseFormWhichRefusesAThirdStudent() throws Exception {
        saveAccount(1001, "student1", "pass1234", "김민준", "2026-03-06 09:00:00");
        LoginActivity a = start();
        // The button restarts LoginActivity with addstudent set to 1, which opens the base form
        // even though accounts are saved.
        a.findViewById(R.id.addstudent).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("addstudent", 0));

        saveAccount(1002, "student2", "pass5678", "이서연", "2026-03-05 09:00:00");
        LoginActivity add = start(next);
        assertEquals(View.VISIBLE, add.findViewById(R.id.base_login_layout).getVisibility());
        // With two accounts already saved, a third typed login is refused and the count stays at
        // 2.
        typeLogin(add, "student3", "pass9012");
        latestMessageBox(text(R.string.string_settings_user_addition_msg));
        assertEquals(2, savedCustomers().size());
    }

    @Test
    public void removingSavedAccountDeregistersItAndStartsLoginAgain() throws Exception {
        TestSupport.registerAtServer(1001, TestSupport.DEVICE_ID);
        saveAccount(1001, "student1", "pass1234", "김민준", "2026-03-06 09:00:00");
        LoginActivity a = start();
        // The remove button on the account's row asks for confirmation. Once confirmed, the
        // activity finishes, the saved account is gone and LoginActivity is started again.
        a.findViewById(R.id.member_layout1_1).findViewById(R.id.btneasylogout).performClick();
        confirm(latestMessageBox(text(R.string.string_msg_delete_login_user)));

        TestSupport.waitFor(a::isFinishing);
        assertTrue(savedCustomers().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The stand-in no longer has a device for the account: a login is now a new registration (-6).
        typeLogin(start(), "student1", "pass1234");
        // The wait ends once the registered account is saved again.
        TestSupport.waitFor(() -> savedCustomers().contains(1001));
    }
}
