/*
 * Robolectric tests that start LoginActivity through LoginScreenTestBase and check behaviour from
 * the base screen classes. The areas covered are title-bar icons redrawn from system broadcasts,
 * MessageBox buttons and the back key, the loading dialog, push and log-out broadcasts, the double
 * back press, media-key volume steps, missing storage and the Q7 login path. Each test begins with
 * TestSupport.freshProcess, and effects that follow a broadcast are awaited with
 * TestSupport.waitFor instead of asserted at once.
 */
package com.zalravan.hssb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that BaseActivity, BaseDialog, LoadingDialog, MessageBox and TitleBar give LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reads back, through Robolectric's shadow, the drawable resource an ImageView was last given,
     * so icons can be compared by resource id.
     */
    private static int resIdOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends a sticky battery broadcast with scale 100, so the level equals the percentage; plugged
     * 0 means running on battery.
     */
    private void battery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void titleBarRedrawsFromStatusBroadcasts() throws Exception {
        LoginActivity a = LoginScreenTestBase.start();
        ImageView bluetooth = a.findViewById(R.id.bluetooth);
        ImageView wifi = a.findViewById(R.id.wifi);
        ProgressBar bar = a.findViewById(R.id.battery);
        View charging = a.findViewById(R.id.battery_charge);
        // These are the icons as drawn when the activity first comes up: Bluetooth off and Wi-Fi
        // on.
        assertEquals(R.drawable.icon_bluetooth_off, resIdOf(bluetooth));
        assertEquals(R.drawable.icon_wifi_on, resIdOf(wifi));

        // ACL connect and disconnect events toggle the Bluetooth icon. The redraw is awaited
        // because it follows the broadcast.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        TestSupport.waitFor(() -> resIdOf(bluetooth) == R.drawable.icon_bluetooth_on);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        TestSupport.waitFor(() -> resIdOf(bluetooth) == R.drawable.icon_bluetooth_off);

        // On AC power the charging view replaces the level bar.
        battery(55, BatteryManager.BATTERY_PLUGGED_AC);
        TestSupport.waitFor(() -> charging.getVisibility() == View.VISIBLE && bar.getVisibility() == View.GONE);
        // Unplugged at 80, the bar comes back and shows the level.
        battery(80, 0);
        TestSupport.waitFor(() -> charging.getVisibility() == View.GONE && bar.getProgress() == 80);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At 15 the bar switches to the low-level drawable and still shows the number.
        battery(15, 0);
        TestSupport.waitFor(() -> shadowOf(bar.getProgressDrawable()).getCreatedFromResId() == R.drawable.seekbar_progress_low);
        assertEquals(15, bar.getProgress());

        TestSupport.noNetwork();
        // With no network and Wi-Fi reported disabled, the off icon is drawn and "false" is stored
        // under the action name in the titleSetting preferences.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        TestSupport.waitFor(() -> resIdOf(wifi) == R.drawable.icon_wifi_off);
        assertEquals("false", app.getSharedPreferences("titleSetting", 0).getString(WifiManager.WIFI_STATE_CHANGED_ACTION, ""));
    }

    @Test
    public void messageBoxButtonsAndBackKeyReachTheDismissListener() {
        LoginActivity a = LoginScreenTestBase.start();
        // got holds the last result code and dialog id the listener received.
        int[] got = new int[2];
        BaseDialog.OnDialogDismissListener listener = (result, id) -> {
            got[0] = result;
            got[1] = id;
        };
        // Each button is tried on a fresh box; each one closes its box and reports its own result
        // with id 42.
        for (int button : new int[] {R.id.btn_confirm, R.id.btn_cancel}) {
            MessageBox box = new MessageBox(a, 0, "question");
            // The cancel button stays hidden until setCancelText, so it must be shown before it
            // can be clicked.
            box.setCancelText(R.string.string_common_cancel);
            box.setId(42);
            box.setOnDialogDismissListener(listener);
            box.show();
            box.findViewById(button).performClick();
            assertFalse(box.isShowing());
            assertEquals(button == R.id.btn_confirm ? BaseDialog.DIALOG_CONFIRM : BaseDialog.DIALOG_CANCEL, got[0]);
            assertEquals(42, got[1]);
        }

        MessageBox box = new MessageBox(a, 0, R.string.string_common_loading);
        // Without setCancelText the cancel button stays GONE.
        assertEquals(View.GONE, box.findViewById(R.id.btn_cancel).getVisibility());
        box.setId(7);
        box.setOnDialogDismissListener(listener);
        box.show();
        shadowOf(a.getMainLooper()).idle(); // attaches the box's window, which tracks the back key as on a device
        // The loop left DIALOG_CANCEL in got[0], so the value is reset to prove that the back key
        // itself reports the cancel.
        got[0] = 0;
        // A full down and up pair is sent because the dialog acts on the back key's release only
        // after it has tracked the press.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(BaseDialog.DIALOG_CANCEL, got[0]);
        assertEquals(7, got[1]);
        assertFalse(box.isShowing());
    }

    @Test
    public void loadingDialogShowsWhileLoginRunsAndIsGoneAfter() throws Exception {
        // With no network, the login attempt ends in a MessageBox.
        TestSupport.noNetwork();
        LoginActivity a = LoginScreenTestBase.start();
        LoginScreenTestBase.typeLogin(a, "student1", "pass1234");
        // Right after the login is typed, the latest dialog is the loading dialog, and it is
        // showing.
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageBox);
        // Once the MessageBox shows, the loading dialog has been dismissed.
        assertFalse(loading.isShowing());
    }

    @Test
    public void pushMessageOpensMessageBoxAndLogOutEventWithFinishAllFinishes() throws Exception {
        LoginActivity a = LoginScreenTestBase.start();
        // A push broadcast opens a MessageBox whose text is the pushed message.
        app.sendBroadcast(new Intent(ServiceCommon.ACTION_PUSH_MESSAGE).putExtra(ServiceCommon.EXTRA_PUSH_MESSAGE, "숙제가 있어요"));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageBox);
        LoginScreenTestBase.latestMessageBox("숙제가 있어요");

        app.sendBroadcast(new Intent(BaseActivity.ACTIVITY_LOG_OUT_EVENT));
        // A wait on a condition that is always true gives the plain log-out broadcast its turn
        // before the activity is checked.
        TestSupport.waitFor(() -> true);
        // Without the finishall extra, the log-out event leaves this activity open.
        assertFalse(a.isFinishing());
        app.sendBroadcast(new Intent(BaseActivity.ACTIVITY_LOG_OUT_EVENT).putExtra("finishall", true));
        // With finishall set to true, the activity finishes.
        TestSupport.waitFor(a::isFinishing);
    }

    @Test
    public void secondBackPressWithinTwoSecondsLeavesAndClearsStudyData() {
        LoginActivity a = LoginScreenTestBase.start();
        // Kept so the test can show that leaving replaces the StudyData singleton.
        StudyData before = StudyData.getInstance();
        a.onBackPressed();
        // The first press only shows the toast and keeps the activity.
        assertEquals(app.getString(R.string.string_backkey_toast_message), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A second press within two seconds finishes the activity and clears study data, so
        // getInstance then returns a different object.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNotSame(before, StudyData.getInstance());
    }

    @Test
    public void mediaKeysStepMusicVolumeAndResumeRaisesItToTwoThirds() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is set low before start, so the raise on resume shows.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        LoginActivity a = LoginScreenTestBase.start();
        int resumed = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Resume sets the music volume to 66 percent of the maximum in integer math; with a
        // maximum of 15, that is 66 × 15 / 100 = 9.
        assertEquals(66 * max / 100, resumed);

        // A key-up of NEXT on the activity raises the volume one step.
        a.onKeyUp(KeyEvent.KEYCODE_MEDIA_NEXT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals(resumed + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        MessageBox box = new MessageBox(a, 0, "x");
        // A key-down of PREVIOUS on a dialog lowers it one step, back to the resumed level.
        box.onKeyDown(KeyEvent.KEYCODE_MEDIA_PREVIOUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertEquals(resumed, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The broadcast receiver lowers the volume one more step on a PREVIOUS release.
        new MediaButtonReceiver().onReceive(a, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        assertEquals(resumed - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unmountedStorageShowsMessageAndFinishesWhenConfirmed() {
        // With storage reported as unmounted at start, the activity shows the storage message, and
        // confirming that message finishes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        LoginActivity a = LoginScreenTestBase.start();
        MessageBox box = LoginScreenTestBase.latestMessageBox(app.getString(R.string.string_msg_not_exist_storage_or_using_usb_disk));
        LoginScreenTestBase.confirm(box);
        assertTrue(a.isFinishing());
    }

    @Test
    public void q7DeviceWithoutAuthFileGoesOnToLogIn() throws Exception {
        // A model name containing Q7 makes isQ7Device true.
        ShadowBuild.setModel("SB-Q7");
        assertTrue(CommonUtil.isQ7Device());
        TestSupport.noNetwork();
        LoginActivity a = LoginScreenTestBase.start();
        // The Q7 path still reaches the login, and with no network it ends in the not-registered
        // message.
        LoginScreenTestBase.typeLogin(a, "student1", "pass1234");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageBox);
        LoginScreenTestBase.latestMessageBox(app.getString(R.string.string_msg_id_not_registerd));
    }
}
