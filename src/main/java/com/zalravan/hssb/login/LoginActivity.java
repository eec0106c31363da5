/*
 * Signs a learner in, either by typing an ID and password or by picking one of up to two accounts
 * saved in the local database, then hands off to the rest of the app. onResume rebuilds the
 * screen, reloads the saved accounts and lets setLoginData choose between the typed form and the
 * saved-account slots. A login first runs a network check whose reply arrives in
 * mNetworkCheckHandler; that handler sends the login request, and mHandler follows it with a
 * device registration and finally startBookDownloadActivity. The fields mId, mPassword,
 * mCustomerNo, mCustomerName and mSelectCustomer carry one attempt's state across these
 * asynchronous steps, so each step reads what the one before it wrote. When the network check or
 * an HTTP request fails, a previously saved account still gets in using its stored data.
 */
package com.zalravan.hssb.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, BaseDialog.OnDialogDismissListener {

    private static final String TAG = "[LoginActivity]";

    /**
     * Request ids are passed as arg1 to the network check and HTTP calls and come back in the
     * reply, so the handlers can tell which step answered.
     */
    private static final int REQUEST_ID_LOGIN = 100;
    private static final int REQUEST_ID_REGI = 101;
    private static final int REQUEST_ID_DEREGI = 102;

    private ImageButton mEasyLogoutButton = null;
    private LinearLayout mBaseLoginLayout = null;
    private LinearLayout mEasyLoginLayout = null;
    private LinearLayout mBaseLoginGuideLayout = null;
    private LinearLayout mEasyLoginGuideLayout = null;
    private ImageButton imgbtn_short_arrow = null;
    /**
     * Slot layout for a single saved account, which also holds the add-student button;
     * mEasyLoginLayout2 shows two accounts side by side.
     */
    private LinearLayout mEasyLoginLayout1 = null; // 1명
    private LinearLayout mEasyLoginLayout2 = null; // 2명
    private EditText mIdEditText = null;
    private EditText mPasswordEditText = null;
    private ImageView mIdCancel = null;
    private ImageView mPasswordCancel = null;
    private Button mLoginButton = null;

    private DatabaseUtil mDatabaseUtil = null;
    /**
     * Saved accounts in database order; index 0 fills the first slot and index 1 the second, and
     * mSelectCustomer indexes into this list.
     */
    private ArrayList<DatabaseData.LoginCustomer> mCustomerList = null;

    private String mId = "";
    private String mPassword = "";
    private int mCustomerNo = 0;
    private String mCustomerName = "";
    private String mUdid = "";
    /**
     * Index of the chosen saved account, or -1 when the credentials were typed into the form;
     * later steps branch on -1 to decide between inserting and updating, and between falling back
     * offline or showing an error.
     */
    private int mSelectCustomer = 0;

    private LoadingDialog mProgressDialog = null;

    /**
     * Stays true until the login button is pressed; a -6 login result is treated as success only
     * when it is false.
     */
    private boolean mIsAutoLogin = true;
    private int MSGBOX_ID_UNMOUNTED_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in actList lets startBookDownloadActivity finish this screen together with
        // every other listed activity after a successful login.
        actList.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The layout is inflated on every resume rather than once in onCreate, so the views and
        // the account list are rebuilt each time the screen returns, for example after another
        // activity removes an account.
        setContentView(R.layout.login);

        // Clears the studying flag whenever the login screen is shown.
        Preferences.setStudying(this, false);

        initLayout();

        mDatabaseUtil = DatabaseUtil.getInstance(this);

        mCustomerList = mDatabaseUtil.selectLoginCustomer();
        // Passing true lets the guide voice play on this first render; re-renders after an account
        // is removed pass false to stay silent.
        setLoginData(true);

        setVolume();

        keepScreen(false);

        overridePendingTransition(0, 0);

        Log.i(this.getClass().getSimpleName(), "onResume()");

        // Without mounted external storage the screen cannot be used, so the message box's dismiss
        // listener closes the activity.
        if (false == Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mMsgBox = new MessageBox(this, 0, R.string.string_msg_not_exist_storage_or_using_usb_disk);
            mMsgBox.setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss(int result, int dialogId) {
                    finish();
                }
            });
            mMsgBox.setId(MSGBOX_ID_UNMOUNTED_STORAGE);
            mMsgBox.show();
        }

    }

    @Override
    protected void setLogOutReceiver() {
        // Closes this screen only when the logout broadcast carries finishall set to true; a plain
        // logout event leaves it open.
        mFinishEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(ACTIVITY_LOG_OUT_EVENT)) {
                    boolean isFinishAll = intent.getBooleanExtra("finishall", false);
                    if (isFinishAll == true) {
                        finish();
                    }
                }
            }
        };
        registerReceiver(mFinishEventReceiver, new IntentFilter(ACTIVITY_LOG_OUT_EVENT));
    }

    /**
     * Picks the screen mode from the number of saved accounts: zero shows the typed form with the
     * keyboard, one shows the single slot with that account preselected, and two or more show the
     * two-slot layout.
     */
    public void setLoginData(boolean isGuidePlay) {
        int customerCnt = mCustomerList.size();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // An addstudent extra, set by the add-student button, forces the typed form even when
        // accounts exist, so a new account can be added.
        if ((getIntent().getIntExtra("addstudent", 0) != 0)) {
            customerCnt = 0;
        }

        if (customerCnt == 0) {
            setLoginType(true, 0);
            imm.showSoftInput(mIdEditText, 0);

            if (isGuidePlay) {
                guidePlay(R.raw.b_01);
            }

        } else if (customerCnt == 1) {
            setLoginType(false, customerCnt);

            setEasyLoginData();
            imm.hideSoftInputFromWindow(mIdEditText.getWindowToken(), 0);

            mSelectCustomer = 0;
            setLoginIdPassword();

        } else {
            setLoginType(false, customerCnt);

            setEasyLoginData();
            imm.hideSoftInputFromWindow(mIdEditText.getWindowToken(), 0);

            // A loginid extra holding a saved customer number logs that account in straight away;
            // for example with loginid 57 and the second entry having number 57, index 1 is chosen
            // and login() runs without any tap.
            int loginid = getIntent().getIntExtra("loginid", 0);
            DatabaseData.LoginCustomer lc;

            if (0 != loginid) {
                for (int i = 0; i < mCustomerList.size(); i++) {
                    lc = mCustomerList.get(i);

                    if (lc.mCustomerNo == loginid) {
                        mSelectCustomer = i;
                        setLoginIdPassword();
                        login();
                        break;
                    }
                }
            } else {
                // Without a matching loginid the user picks a slot, so only the guide voice is
                // played.
                if (isGuidePlay) {
                    guidePlay(R.raw.b_04);
                }
            }
        }

    }

    /**
     * Raises the music stream to at least 66 percent of its maximum but never lowers a louder
     * setting.
     */
    private void setVolume() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // max volume
        int userVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC); // user volume
        // Integer arithmetic rounds down: with a maximum of 15 this gives 990 / 100 = 9, so a user
        // volume of 7 is raised to 9 while 12 stays unchanged.
        int volume = 66 * maxVolume / 100;

        if (userVolume < volume) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        getCurrentFocus();

        return super.dispatchTouchEvent(event);
    }

    private void initLayout() {
        setTitlebarText(getString(R.string.string_common_login));
        showTitlebarSettingMenu(this);

        mBaseLoginLayout = (LinearLayout) findViewById(R.id.base_login_layout);
        mEasyLoginLayout = (LinearLayout) findViewById(R.id.easy_login_layout);
        mBaseLoginGuideLayout = (LinearLayout) findViewById(R.id.base_login_guide_layout);
        mEasyLoginGuideLayout = (LinearLayout) findViewById(R.id.easy_login_guide_layout);
        mLoginButton = (Button) findViewById(R.id.login_btn);
        mIdEditText = (EditText) findViewById(R.id.id_edittext);
        imgbtn_short_arrow = (ImageButton) findViewById(R.id.imgbtn_short_arrow);
        mPasswordEditText = (EditText) findViewById(R.id.password_edittext);
        mIdCancel = (ImageView) findViewById(R.id.id_cancel_imageview);
        mPasswordCancel = (ImageView) findViewById(R.id.password_cancel_imageview);
        mEasyLoginLayout1 = (LinearLayout) findViewById(R.id.easy_login_layout1);
        mEasyLoginLayout2 = (LinearLayout) findViewById(R.id.easy_login_layout2);

        mIdEditText.addTextChangedListener(mTextWatcher);
        mPasswordEditText.addTextChangedListener(mTextWatcher);

        mIdCancel.setOnClickListener(this);
        mPasswordCancel.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        imgbtn_short_arrow.setOnClickListener(this);

        showTitlebarCloseMenu();
    }

    /**
     * Shared by both fields, so every keystroke re-evaluates both clear icons and the login button
     * together.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIdCancel.setVisibility((mIdEditText.getText().length() == 0) ? View.INVISIBLE : View.VISIBLE);
            mPasswordCancel.setVisibility((mPasswordEditText.getText().length() == 0) ? View.INVISIBLE : View.VISIBLE);
            // The button stays disabled until both fields hold at least one character, which keeps
            // empty input from reaching onClick in normal use.
            mLoginButton.setEnabled((mIdEditText.getText().length() != 0) && (mPasswordEditText.getText().length() != 0));
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Shows either the typed form with its guide or the slot layout with its guide; the two are
     * always toggled as a pair.
     */
    private void setLoginType(boolean isBaseLogin, int easyLoginCount) {
        // Slot counts below 0 or above 2 are logged and the layout is left untouched, so a third
        // saved account would not switch the screen.
        if (!isBaseLogin && (easyLoginCount < 0 || easyLoginCount > 2)) {
            Log.e(TAG, "easyLoginCount Error : " + easyLoginCount);
            return;
        }

        mBaseLoginLayout.setVisibility((isBaseLogin) ? View.VISIBLE : View.GONE);
        mEasyLoginLayout.setVisibility((isBaseLogin) ? View.GONE : View.VISIBLE);
        mBaseLoginGuideLayout.setVisibility((isBaseLogin) ? View.VISIBLE : View.GONE);
        mEasyLoginGuideLayout.setVisibility((isBaseLogin) ? View.GONE : View.VISIBLE);

        if (!isBaseLogin) {
            // A count of 1 shows the single slot; any other accepted value, including 0 and 2,
            // shows the two-slot layout.
            mEasyLoginLayout1.setVisibility((easyLoginCount == 1) ? View.VISIBLE : View.GONE);
            mEasyLoginLayout2.setVisibility((easyLoginCount == 1) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Binds saved accounts to the slot views and routes their clicks to onClick; with two or more
     * accounts only the first two are shown.
     */
    public void setEasyLoginData() {
        if (mCustomerList.size() == 1) {
            LinearLayout memberLayout1_1 = (LinearLayout) mEasyLoginLayout1.findViewById(R.id.member_layout1_1);
            setEasyLoginText(mCustomerList.get(0), memberLayout1_1, true);
            memberLayout1_1.setOnClickListener(this);

            LinearLayout memberLayout1_2 = (LinearLayout) mEasyLoginLayout1.findViewById(R.id.member_layout1_2);
            LinearLayout addstudent = (LinearLayout) memberLayout1_2.findViewById(R.id.addstudent);
            addstudent.setOnClickListener(this);
        } else {
            LinearLayout memberLayout2_1 = (LinearLayout) mEasyLoginLayout2.findViewById(R.id.member_layout2_1);
            setEasyLoginText(mCustomerList.get(0), memberLayout2_1, true);
            memberLayout2_1.setOnClickListener(this);

            LinearLayout memberLayout2_2 = (LinearLayout) mEasyLoginLayout2.findViewById(R.id.member_layout2_2);
            setEasyLoginText(mCustomerList.get(1), memberLayout2_2, false);
            memberLayout2_2.setOnClickListener(this);
        }
    }

    /**
     * Fills one slot with an account's name, last login time and delete button; isLogIn true
     * styles it as the selected first slot, false as the dimmed second slot.
     */
    public void setEasyLoginText(DatabaseData.LoginCustomer customer, LinearLayout memberLayout, boolean isLogIn) {
        String lastLoginDate;

        ((RadioButton) memberLayout.findViewById(R.id.member_name)).setText(" " + customer.mCustomerName);

        ((LinearLayout) memberLayout.findViewById(R.id.member_layout)).setOnClickListener(this);
        ((LinearLayout) memberLayout.findViewById(R.id.member_layout)).setTag(customer.mCustomerName);

        // The first slot's clicks go to onClick's member_layout case, while the second slot gets
        // its own listener below so that confirming selects index 1 instead of 0.
        if (isLogIn) {
            ((RadioButton) memberLayout.findViewById(R.id.member_name)).setChecked(true);
            ((LinearLayout) memberLayout.findViewById(R.id.member_layout)).setBackgroundResource(R.drawable.layout_border);
            ((LinearLayout) memberLayout.findViewById(R.id.member_layout)).setOnClickListener(this);
        } else {
            ((RadioButton) memberLayout.findViewById(R.id.member_name)).setEnabled(false);
            ((LinearLayout) memberLayout.findViewById(R.id.member_layout)).setBackgroundResource(R.drawable.bg_easy_id_02);
            ((LinearLayout) memberLayout.findViewById(R.id.member_layout)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The layout's tag holds the customer name set above, so the confirmation text
                    // names the account being chosen.
                    mMsgBox = new MessageBox(mContext, 0, v.getTag() + " 회원님으로 로그인 하시겠습니까?");
                    mMsgBox.setConfirmText(R.string.string_common_confirm);
                    mMsgBox.setCancelText(R.string.string_common_cancel);
                    mMsgBox.setId(DIALOG_ID_2ND_USER_SELECT);
                    mMsgBox.setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                        @Override
                        public void onDialogDismiss(int result, int dialogId) {
                            if (BaseDialog.DIALOG_CANCEL != result) {
                                if (dialogId == DIALOG_ID_2ND_USER_SELECT) {
                                    mSelectCustomer = 1;
                                    setLoginIdPassword();
                                    login();
                                }
                            }
                        }
                    });
                    mMsgBox.show();

                }
            });
        }

        // A null or empty last-login value leaves the three time fields blank instead of calling
        // the formatter.
        if (customer.mLastLogin == null || customer.mLastLogin.length() == 0) {
            lastLoginDate = "";
        } else {
            lastLoginDate = CommonUtil.dbDateToEasyLoginDate(customer.mLastLogin);
        }

        // The formatted text is cut at fixed offsets, characters 0 to 9 as the date, 10 to 11 as
        // the am or pm mark and 12 to 16 as the time, so it must be at least 17 characters long.
        if (lastLoginDate.length() == 0) {
            ((TextView) memberLayout.findViewById(R.id.login_date)).setText("");
            ((TextView) memberLayout.findViewById(R.id.login_ampm)).setText("");
            ((TextView) memberLayout.findViewById(R.id.login_time)).setText("");
        } else {
            ((TextView) memberLayout.findViewById(R.id.login_date)).setText(lastLoginDate.substring(0, 10));
            ((TextView) memberLayout.findViewById(R.id.login_ampm)).setText(lastLoginDate.substring(10, 12));
            ((TextView) memberLayout.findViewById(R.id.login_time)).setText(lastLoginDate.substring(12, 17));
        }

        // The delete button carries the customer number as its tag, and the dialog callback reads
        // it back from the view to know which account to deregister.
        mEasyLogoutButton = (ImageButton) memberLayout.findViewById(R.id.btneasylogout);
        mEasyLogoutButton.setTag(customer.mCustomerNo);
        mEasyLogoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shares mLastClickTime with onClick, so a tap on any handled control blocks every
                // other one for one second.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    // 1초이내 버튼 중복 클릭 방지 용
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                mMsgBox = new MessageBox(mContext, 0, R.string.string_msg_delete_login_user);
                mMsgBox.setConfirmText(R.string.string_common_confirm);
                mMsgBox.setCancelText(R.string.string_common_cancel);
                mMsgBox.setId(DIALOG_ID_1ST_USER_DELETE);
                mMsgBox.setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss(int result, int dialogId) {
                        if (BaseDialog.DIALOG_CANCEL != result) {
                            if (dialogId == DIALOG_ID_1ST_USER_DELETE) {
                                // The tag was stored as an int, so it is turned back into a number
                                // through its string form before the deregister request.
                                int i = Integer.valueOf(v.getTag().toString());
                                requestDeRegi(i);
                            }
                        }
                    }
                });
                mMsgBox.show();
            }
        });
    }

    /**
     * Elapsed-realtime timestamp of the last accepted click, used for the one-second debounce.
     */
    private long mLastClickTime;
    /**
     * Dialog ids let each confirmation callback check that it is answering the dialog it opened.
     */
    private final int DIALOG_ID_1ST_USER_DELETE = 2;
    private final int DIALOG_ID_1ST_USER_SELECT = 3;
    private final int DIALOG_ID_2ND_USER_SELECT = 4;

    @Override
    public void onClick(View v) {

        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            // 1초이내 버튼 중복 클릭 방지 용
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
        case R.id.imgbtn_short_arrow:
            finish();
            break;
        case R.id.id_cancel_imageview:
            mIdEditText.setText("");
            break;
        case R.id.password_cancel_imageview:
            mPasswordEditText.setText("");
            break;
        // A typed login is refused once two accounts are saved, and error 990 clears the form when
        // dismissed.
        case R.id.login_btn:
            // 2회원 이상 가입 체크
            ArrayList<DatabaseData.LoginCustomer> list = mDatabaseUtil.selectLoginCustomer();

            if (list.size() >= 2) {
                showErrorMessageBox(990);
                return;
            }

            mId = mIdEditText.getText().toString();
            mPassword = mPasswordEditText.getText().toString();
            if (!loginInputCheck()) {
                return;
            }
            // -1 marks typed credentials, so the registration reply inserts a new account instead
            // of updating a saved one.
            mSelectCustomer = -1;
            login();
            // Set after the login starts; it makes the reply accept result -6 for a typed login.
            mIsAutoLogin = false;
            break;
        case R.id.member_layout2_1:
            mSelectCustomer = 0;
            setLoginIdPassword();
            login();
            break;
        case R.id.member_layout2_2:
            mSelectCustomer = 1;
            setLoginIdPassword();
            login();
            break;
        // The first slot asks for confirmation, and only a confirmed dialog with
        // DIALOG_ID_1ST_USER_SELECT logs in index 0.
        case R.id.member_layout:
            mMsgBox = new MessageBox(mContext, 0, v.getTag() + " 회원님으로 로그인 하시겠습니까?");
            mMsgBox.setConfirmText(R.string.string_common_confirm);
            mMsgBox.setCancelText(R.string.string_common_cancel);
            mMsgBox.setId(DIALOG_ID_1ST_USER_SELECT);
            mMsgBox.setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss(int result, int dialogId) {
                    if (BaseDialog.DIALOG_CANCEL != result) {
                        if (dialogId == DIALOG_ID_1ST_USER_SELECT) {
                            mSelectCustomer = 0;
                            setLoginIdPassword();
                            login();
                        }
                    }
                }
            });
            mMsgBox.show();
            break;
        // Opens a new copy of this screen with addstudent set, which setLoginData turns into the
        // typed form.
        case R.id.addstudent:
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("addstudent", 1);
            startActivity(i);
            break;
        }
    }

    /**
     * Final step of every login path: records the login time, greets the user, stores the name,
     * broadcasts the login action and finishes every activity in actList, including this one.
     */
    private void startBookDownloadActivity() {
        mDatabaseUtil.updateCustomerLastLoginDT(mCustomerNo);

        if (mProgressDialog == null || (mProgressDialog != null && mProgressDialog.mIsStop == false)) {
            boolean bIsExperiences = ServiceCommon.IS_EXPERIENCES;
        }

        // When the server gave no name, the saved entry supplies one; with mSelectCustomer at -1
        // the lookup throws, the exception is caught and the name stays empty, so no greeting is
        // shown.
        try {
            if (mCustomerName.length() == 0) {
                mCustomerName = mCustomerList.get(mSelectCustomer).mCustomerName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCustomerName.length() != 0) {
            Toast.makeText(this, mCustomerName + "님 환영합니다.", Toast.LENGTH_SHORT).show();
        }

        Preferences.setCustomerName(this, mCustomerName);

        Intent intent = new Intent("com.zalravan.hssb.login.LOGIN");
        this.sendBroadcast(intent);

        for (int i = 0; i < actList.size(); i++) {
            actList.get(i).finish();
        }
    }

    /**
     * Empty ID maps to error 888 and empty password to 889, both shown with the same message.
     */
    private boolean loginInputCheck() {
        if (mId.length() == 0) {
            showErrorMessageBox(888);
            return false;
        }

        if (mPassword.length() == 0) {
            showErrorMessageBox(889);
            return false;
        }

        return true;
    }

    /**
     * Copies the chosen saved account's ID, password and customer number into the fields the login
     * request reads, so mSelectCustomer must be set before calling it.
     */
    private void setLoginIdPassword() {
        int index = mSelectCustomer;
        if (mCustomerList.size() <= index) {
            Log.e(TAG, "Error Customer list");
        }
        DatabaseData.LoginCustomer customer = mCustomerList.get(index);
        mId = customer.mUserId;
        mPassword = customer.mUserPassword;
        mCustomerNo = customer.mCustomerNo;
    }

    /**
     * On devices where CommonUtil.isQ7Device() is true, the auth file check must pass first, or
     * error 991 is shown and no request is made.
     */
    private void login() {
        if (CommonUtil.isQ7Device()) {
            if (!checkAuthPassHomeSBAdmin()) {
                showErrorMessageBox(991);
                return;
            }
        }
        showProgressDialog(true);
        // The result comes back in mNetworkCheckHandler tagged with REQUEST_ID_LOGIN, and the
        // loading dialog stays up until that path ends.
        CommonUtil.isAvailableNetwork(this, false, mNetworkCheckHandler, REQUEST_ID_LOGIN);
    }

    /**
     * Reply to the network check: when connected it sends the login request, and when offline it
     * lets a saved account in with stored data or shows error 999 for typed credentials.
     */
    public Handler mNetworkCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int id = msg.arg1;

            switch (msg.what) {
            case ServiceCommon.MSG_NETWORK_CHECK_CONNECTED:
                if (id == REQUEST_ID_LOGIN) {
                    HttpJSONRequest request = new HttpJSONRequest(mContext);
                    // Passwords longer than 20 characters are sent unchanged; shorter ones are
                    // hashed with SHA256.encryptBySHA256 first, so a 6-character password is
                    // always sent as its hash.
                    String password = (mPassword.length() > 20) ? mPassword : SHA256.encryptBySHA256(mPassword);
                    request.requestLogin(mHandler, mId, password, "2010-06-10", REQUEST_ID_LOGIN);
                }
                break;
            case ServiceCommon.MSG_NETWORK_CHECK_DISCONNECTED:
                if (id == REQUEST_ID_LOGIN) {
                    showProgressDialog(false);
                    if (mSelectCustomer == -1 || mCustomerList.size() == 0) {
                        showErrorMessageBox(999);
                    } else {
                        Preferences.setCustomerNo(mContext, mCustomerList.get(mSelectCustomer).mCustomerNo);
                        startBookDownloadActivity();
                    }
                }
                break;
            }
        }
    };

    /**
     * Uses su to create the directory if it is missing, then creates an empty file named pass plus
     * the current timestamp plus .txt inside it.
     */
    public void makeAuthPassFile() {
        String path = "/data/data/app.sb.homesbadmin/";
        File f = new File(path);
        if (!f.exists()) {
            try {
                Process process = Runtime.getRuntime().exec("su - mkdir " + path);
                process.waitFor();
                process.destroy();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        String fileName = path + "pass" + CommonUtil.getCurrentYYYYMMDDHHMMSS() + ".txt";
        try {
            Process process = Runtime.getRuntime().exec("su - touch " + fileName);
            process.waitFor();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the AuthType setting from the auth file; an empty value, A or B allow login, and any
     * other value blocks it.
     */
    private boolean checkAuthPassHomeSBAdmin() {
        boolean bRet = true;
        String authType = "";
        try {
            // The su chmod runs before reading so that this app can open the file; any failure is
            // only logged and the read is still tried.
            Process process = Runtime.getRuntime().exec("su - chmod 777 /data/data/app.sb.homesbadmin/authpass.txt");
            process.waitFor();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        BufferedReader in;
        try {
            in = new BufferedReader(new FileReader("/data/data/app.sb.homesbadmin/authpass.txt"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            makeAuthPassFile();
            return true;
        }

        String line;

        try {
            while ((line = in.readLine()) != null) {
                // Only the first line containing AuthType counts; for a line AuthType=C the value
                // is C and the check returns false, while a file without such a line leaves the
                // value empty and returns true.
                if (line.contains("AuthType")) {
                    authType = line.replace("AuthType=", "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "authType : " + authType);

        if(!(authType.equals("A") || authType.equals("B") || authType.equals("")))
            bRet = false;

        return bRet;
    }

    /**
     * Registers this device for the logged-in customer; when offline it falls back the same way as
     * a failed network check.
     */
    private void requestRegi() {
        if (!CommonUtil.isAvailableNetwork(this, false)) {
            if (mSelectCustomer == -1 || mCustomerList.size() == 0) {
                showErrorMessageBox(999);
            } else {
                Preferences.setCustomerNo(mContext, mCustomerList.get(mSelectCustomer).mCustomerNo);
                startBookDownloadActivity();
            }
            return;
        }
        HttpJSONRequest request = new HttpJSONRequest(mContext);
        ArrayList<String> params = new ArrayList<String>();
        // The order of these values is the parameter order passed to requestRegi: os type,
        // customer number, device id, registration id, OS release, encoded model, phone number and
        // a no-phone flag.
        params.add("M"); // {os type} : 안드로이드(M)
        params.add(String.valueOf(mCustomerNo));
        params.add(CommonUtil.getDeviceId(mContext));
        params.add(Preferences.getGCMRegistrationId(mContext));
        params.add(Build.VERSION.RELEASE);

        try {
            // The model name is URL-encoded because it may hold spaces; if the encoding is
            // rejected the literal unknown is sent instead.
            params.add(URLEncoder.encode(Build.MODEL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            params.add("unknown");
            e.printStackTrace();
        }

        String phoneNumber = CommonUtil.getPhoneNumber(mContext);

        params.add(phoneNumber);
        // The flag is 1 when no phone number was found and 0 otherwise.
        params.add((phoneNumber.isEmpty()) ? "1" : "0");

        request.requestRegi(mHandler, params.toArray(new String[0]), REQUEST_ID_REGI);
    }

    /**
     * Asks the server to remove a saved account; offline it shows error 666, whose dismissal opens
     * the Wi-Fi settings.
     */
    private void requestDeRegi(int i) {
        if (!CommonUtil.isAvailableNetwork(this, false)) {
            showErrorMessageBox(666);
            return;
        }
        HttpJSONRequest request = new HttpJSONRequest(mContext);
        ArrayList<String> params = new ArrayList<String>();
        params.add(String.valueOf(i));

        try {
            params.add(URLEncoder.encode(Build.MODEL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            params.add("unknown");
            e.printStackTrace();
        }

        // Stored so that the reply handler's logout call deletes this same customer locally.
        mCustomerNo = i;
        request.requestDeRegi(mHandler, mCustomerNo, REQUEST_ID_DEREGI);
    }

    /**
     * Receives every HTTP reply; arg1 tells login, deregister and registration apart, and out2 in
     * the JSON carries the server's result code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage what : " + msg.what);
            switch (msg.what) {
            case ServiceCommon.MSG_HTTP_REQUEST_SUCCESS: {
                if (msg.arg1 == REQUEST_ID_LOGIN) {
                    try {
                        int result = ((JSONObject) msg.obj).getInt("out2");
                        // Result 1 is success, and so is -6 after a typed login; for example -6
                        // during a saved-account login takes the error branch and keeps the
                        // customer number so the -6 dialog can delete that account when dismissed.
                        if (result != 1 && !(result == -6 && !mIsAutoLogin)) {
                            if (result == -6) {
                                JSONArray jsonArray = ((JSONObject) msg.obj).getJSONArray("out1");

                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(0);

                                    mCustomerNo = jsonObj.getInt("customer_no");
                                }
                            }
                            showProgressDialog(false);
                            showErrorMessageBox(result);
                        } else {
                            JSONArray jsonArray = ((JSONObject) msg.obj).getJSONArray("out1");
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObj = jsonArray.getJSONObject(0);
                                mCustomerNo = jsonObj.getInt("customer_no");
                                mCustomerName = jsonObj.getString("customer_name");
                                mUdid = jsonObj.getString("udid");
                            } else {
                                Log.e(TAG, "login result error");
                            }

                            // A non-empty device id from the server that differs from this
                            // device's id means the account belongs elsewhere: the local entry is
                            // deleted, the screen redrawn silently and error 777 shown.
                            if (!mUdid.equals(CommonUtil.getDeviceId(mContext)) && !mUdid.isEmpty()) {
                                mDatabaseUtil.deleteCustomer(mCustomerNo);
                                mCustomerList = mDatabaseUtil.selectLoginCustomer();
                                setLoginData(false);
                                showProgressDialog(false);
                                showErrorMessageBox(777);
                            } else {
                                // A matching or empty device id continues to device registration,
                                // whose reply lands in the last branch below.
                                requestRegi();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showProgressDialog(false);
                    }
                } else if (msg.arg1 == REQUEST_ID_DEREGI) {
                    Log.i(TAG, "REQUEST_ID_DEREGI");

                    // Any successful deregister reply removes the local entry and restarts this
                    // screen, without reading the response body.
                    logout(mCustomerNo);

                } else {
                    try {
                        int result = ((JSONObject) msg.obj).getInt("out2");
                        // Registration result 0 is success; any other value shows the server's
                        // out1 text as the error.
                        if (result == 0) {
                            if (mSelectCustomer == -1) {
                                mCustomerList = mDatabaseUtil.selectLoginCustomer();

                                // With at most one saved account allowed for a typed login,
                                // comparing with entry 0 is enough to reject adding the same
                                // customer twice.
                                if (mCustomerList.size() > 0 && mCustomerNo == mCustomerList.get(0).mCustomerNo) {
                                    showErrorMessageBox(getString(R.string.string_msg_same_student_check_error));
                                    return;
                                }

                                mDatabaseUtil.insertCustomer(mCustomerNo, mId, mPassword, mCustomerName);
                                Preferences.setCustomerNo(mContext, mCustomerNo);
                                startBookDownloadActivity();
                            } else {
                                // A saved account is updated with the name and details just
                                // returned, and its stored customer number becomes the current
                                // one.
                                mDatabaseUtil.updateCustomer(mCustomerNo, mId, mPassword, mCustomerName);
                                Preferences.setCustomerNo(mContext, mCustomerList.get(mSelectCustomer).mCustomerNo);
                                startBookDownloadActivity();
                            }
                        } else {
                            showProgressDialog(false);
                            String errMsg = ((JSONObject) msg.obj).getString("out1");
                            showErrorMessageBox(errMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showProgressDialog(false);
                    }
                }
            }
                break;
            // A failed request is handled like an offline check: a saved account still gets in
            // with stored data, and typed credentials show error 998.
            case ServiceCommon.MSG_HTTP_REQUEST_FAIL: {
                showProgressDialog(false);
                if (mSelectCustomer == -1 || mCustomerList.size() == 0) {
                    showErrorMessageBox(998);
                } else {
                    Preferences.setCustomerNo(mContext, mCustomerList.get(mSelectCustomer).mCustomerNo);
                    startBookDownloadActivity();
                }
            }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    };

    /**
     * Shows raw server text; unlike the numeric version it sets no id or dismiss listener, so
     * onDialogDismiss is not called for it.
     */
    public void showErrorMessageBox(String errMsg) {
        showProgressDialog(false);
        mMsgBox = new MessageBox(this, 0, errMsg);
        mMsgBox.setConfirmText(R.string.string_common_confirm);
        mMsgBox.show();
    }

    /**
     * Maps local and server error codes to messages and uses the code as the dialog id, so
     * onDialogDismiss can react per code; codes 0 and -1 also play the wrong-password voice guide.
     */
    public void showErrorMessageBox(int error) {
        int strId;
        switch (error) {
        case 0:
        case -1:
            strId = R.string.string_msg_does_not_match;
            guidePlay(R.raw.b_02);
            break;
        case 888:
        case 889:
            strId = R.string.string_msg_id_password_is_empty;
            break;
        case -5:
            strId = R.string.string_msg_already_registered_other_device;
            break;
        case -6:
            strId = R.string.string_msg_already_not_registered_device;
            break;
        case 777:
            strId = R.string.string_msg_already_registered_other_device;
            break;
        case 999:
        case 998:
            strId = R.string.string_msg_id_not_registerd;
            guidePlay(R.raw.b_03);
            break;
        case 666:
            strId = R.string.string_msg_id_not_deregisterd;
            guidePlay(R.raw.b_03);
            break;
        case 990:
            strId = R.string.string_settings_user_addition_msg;
            break;
        case 991:
            strId = R.string.string_msg_homesbadmin_auth_error;
            break;
        default:
            strId = R.string.string_msg_unknown_error;
            Log.e(TAG, "unknown error : " + error);
            break;
        }
        mMsgBox = new MessageBox(this, 0, strId);
        mMsgBox.setConfirmText(R.string.string_common_confirm);
        mMsgBox.setId(error);
        mMsgBox.setOnDialogDismissListener(this);
        mMsgBox.show();
    }

    /**
     * Hiding is ignored when no dialog is showing; the field is cleared after dismissal so the
     * next show starts fresh.
     */
    public void showProgressDialog(boolean isShow) {
        if (isShow) {
            mProgressDialog = LoadingDialog.show(this, R.string.string_common_loading, R.string.string_logging);
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Deletes the local entry and opens a new login screen, whose onResume reloads the shortened
     * list, then closes this one.
     */
    public void logout(int customer_no) {
        setLoginIdPassword();
        mDatabaseUtil.deleteCustomer(customer_no);

        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);

        finish();
    }

    @Override
    public void onDialogDismiss(int result, int dialogId) {
        // After error 0 with saved accounts present, the in-memory list is emptied and the typed
        // form shown, so the user re-enters credentials; the database rows stay.
        if (dialogId == 0 && mCustomerList.size() != 0) {
            mCustomerList.clear();
            setLoginType(true, 0);
        }

        // Codes for wrong or rejected credentials clear both fields and focus the ID field for
        // another try.
        switch (dialogId) {
        case 777:
        case -5:
        case 0:
        case -1:
        case 990:
            mPasswordEditText.setText("");
            mIdEditText.setText("");
            if (mIdEditText.isFocusable() && !mIdEditText.isFocused()) {
                mIdEditText.requestFocus();
            }
            break;
        case 999:
            // Cleared before opening the Wi-Fi settings so this screen leaves the foreground
            // without being treated as the app going to the background.
            mExitInBackground = false;
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.putExtra("extra_prefs_show_button_bar", true);
            intent.putExtra("extra_prefs_set_next_text", "");
            intent.putExtra("extra_prefs_set_back_text", getString(R.string.string_common_close));
            startActivity(intent);
            break;
        case 666:
            mExitInBackground = false;
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.putExtra("extra_prefs_show_button_bar", true);
            intent.putExtra("extra_prefs_set_next_text", "");
            intent.putExtra("extra_prefs_set_back_text", getString(R.string.string_common_close));
            startActivity(intent);
            break;
        // Error -6 removes the account whose number the login reply stored, then redraws the
        // screen without the guide voice.
        case -6:
            mDatabaseUtil.deleteCustomer(mCustomerNo);
            mCustomerList = mDatabaseUtil.selectLoginCustomer();
            setLoginData(false);

            break;
        default:
            break;
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog before the window goes away so it is not left attached to a
        // destroyed activity.
        showProgressDialog(false);
        super.onDestroy();
        overridePendingTransition(0, 0);
    }
}
