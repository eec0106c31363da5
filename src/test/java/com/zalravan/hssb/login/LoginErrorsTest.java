/*
 * Drives LoginActivity's failure paths through helpers of LoginScreenTestBase: refused input,
 * accounts the server no longer links to this device, a server that does not answer, and no
 * network. Each case checks the message box shown and whether the saved-account table ends up
 * empty. The offline cases also show that a saved account still logs in without the server.
 */
package com.zalravan.hssb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen's error paths, against the study server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest extends LoginScreenTestBase {

    /**
     * Clicks the single saved account's row and confirms the dialog that asks whether to log in
     * with it.
     */
    private void easyLogin(LoginActivity a) {
        a.findViewById(R.id.member_layout1_1).findViewById(R.id.member_layout).performClick();
        confirm((MessageBox) ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyIdAndWrongPasswordAreRefusedAndConfirmingClearsTheFields() throws Exception {
        LoginActivity a = start();
        // The button is enabled here, so the click reaches the empty-field check instead of being
        // ignored.
        assertTrue(a.findViewById(R.id.login_btn).isEnabled());
        a.findViewById(R.id.login_btn).performClick();
        // This check needs no server reply, so the latest dialog is read at once; the wrong
        // password below is judged by the server, so its message is waited for.
        confirm(latestMessageBox(text(R.string.string_msg_id_password_is_empty)));

        typeLogin(a, "student1", "wrong");
        confirm(waitForMessageBox(text(R.string.string_msg_does_not_match)));
        assertEquals("", ((EditText) a.findViewById(R.id.id_edittext)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.password_edittext)).getText().toString());
        assertTrue(savedCustomers().isEmpty());
    }

    @Test
    public void savedAccountOfAnotherDeviceOrDeregisteredElsewhereIsDeleted() throws Exception {
        // The server links 1001 to another device, so the easy login is refused and the saved
        // account is removed even before the message is confirmed.
        TestSupport.registerAtServer(1001, "another-device");
        saveAccount(1001, "student1", "pass1234", "김민준", "2026-03-06 09:00:00");
        easyLogin(start());
        waitForMessageBox(text(R.string.string_msg_already_registered_other_device));
        assertTrue(savedCustomers().isEmpty());

        // 1002 is not registered at the server at all, which leads to the other refusal message
        // and the same removal.
        saveAccount(1002, "student2", "pass5678", "이서연", "2026-03-06 09:00:00");
        easyLogin(start());
        confirm(waitForMessageBox(text(R.string.string_msg_already_not_registered_device)));
        assertTrue(savedCustomers().isEmpty());
    }

    @Test
    public void serverNotAnsweringRefusesTypedLoginButSavedAccountLogsInOffline() throws Exception {
        // With no server, the typed login fails and saves nothing, while a saved account logs in
        // from its stored data.
        server.stop();
        typeLogin(start(), "student1", "pass1234");
        waitForMessageBox(text(R.string.string_msg_id_not_registerd));
        assertTrue(savedCustomers().isEmpty());

        saveAccount(1001, "student1", "pass1234", "김민준", "2026-03-06 09:00:00");
        LoginActivity a = start();
        easyLogin(a);
        assertLoggedInAs(a, 1001, "김민준");
    }

    @Test
    public void noNetworkRefusesTypedLoginOffersWifiSettingsAndSavedAccountLogsInOffline() throws Exception {
        TestSupport.noNetwork();

        LoginActivity typed = start();
        typeLogin(typed, "student1", "pass1234");
        confirm(waitForMessageBox(text(R.string.string_msg_id_not_registerd)));
        // Confirming the message opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(typed).getNextStartedActivity().getAction());

        saveAccount(1001, "student1", "pass1234", "김민준", "2026-03-06 09:00:00");
        LoginActivity a = start();
        easyLogin(a);
        assertLoggedInAs(a, 1001, "김민준");
    }
}
