/*
 * Checks the app's entry point: the launch intent that the package manager resolves from the
 * manifest must open LoginActivity. The activity comes up on the base login form, with the Wi-Fi
 * and Bluetooth icons set and the easy-login form hidden. The login button follows the two text
 * fields, enabled only while both hold text, and the password cancel icon empties its field and
 * disables the button again.
 */
package com.zalravan.hssb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the host opens the manifest's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void launcherOpensBaseLoginFormThatEnablesLoginOnInput() {
        // A null result here would mean no activity in the manifest is declared as the launcher
        // for this package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalravan.hssb.login");
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup() drives the activity through create, start and resume, so its views exist and are
        // laid out before they are read.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_login_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.easy_login_layout).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.wifi)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.bluetooth)).getDrawable());

        Button login = activity.findViewById(R.id.login_btn);
        ((EditText) activity.findViewById(R.id.id_edittext)).setText("student");
        // An ID alone does not enable the button; the password must be filled as well.
        assertFalse(login.isEnabled());
        ((EditText) activity.findViewById(R.id.password_edittext)).setText("secret");
        assertTrue(login.isEnabled());

        activity.findViewById(R.id.password_cancel_imageview).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.password_edittext)).getText().toString());
        assertFalse(login.isEnabled());
    }
}
