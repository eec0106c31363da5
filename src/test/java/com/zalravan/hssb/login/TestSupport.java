package com.zalravan.hssb.login;

import android.os.Environment;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Puts the app's process-wide state back to a new start, as a fresh process would have it.
 */
final class TestSupport {
    private TestSupport() {
    }

    static void freshProcess() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field db = DatabaseUtil.class.getDeclaredField("mDatabaseUtil");
        db.setAccessible(true);
        db.set(null, null);
        BaseActivity.actList.clear();
        StudyData.clear();
        ServiceCommon.IS_CONTENTS_TEST = false;
        ServiceCommon.IS_EXPERIENCES = false;
    }
}
