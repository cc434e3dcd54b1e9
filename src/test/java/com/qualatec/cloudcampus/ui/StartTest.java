/*
 * Robolectric tests of app start: signing in through the launcher, keeping a stored session across
 * a restart, refusing a wrong password, downloading a patch at start, and reporting records saved
 * before a restart. A restart is simulated by clearing static state through reflection and calling
 * the Application's onCreate again, and AppDriver then drives the next screens. Asynchronous
 * outcomes are awaited with AppDriver.waitUntil.
 */
package com.qualatec.cloudcampus.ui;

import android.widget.TextView;

import com.a.a.a.a.d.ai;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;

import com.qualatec.cloudcampus.module.report.ReportInfoBean;
import com.qualatec.cloudcampus.module.report.ReportInfoDao;
import com.qualatec.cloudcampus.module.report.ReportManager;
import com.qualatec.cloudcampus.module.splash.SplashScreenActivity;
import com.qualatec.cloudcampus.player.PatchManager;
import com.qualatec.cloudcampus.storage.OssManager;
import com.qualatec.thrift.analysis.NetRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherSignsInToMainWithTheUsersName() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        // The me tab fills in the name asynchronously, so the test waits for non-empty text before
        // comparing it with AccountManager's nickname.
        AppDriver.waitUntil("me tab name", () -> {
            TextView name = main.findViewById(R.id.tv_user_name);
            return name != null && name.getText().length() > 0;
        });
        TextView name = main.findViewById(R.id.tv_user_name);
        assertEquals(AccountManager.getInstance().getNickName(), name.getText().toString());
        assertTrue(AccountManager.getInstance().isLogin());
        // parent1 is user 1001. Other tests seed counts and chat messages under this id.
        assertEquals(1001L, AccountManager.getInstance().getUserId());
    }

    @Test
    public void signedInUserSurvivesARestart() throws Exception {
        AppDriver.signIn("teacher1", "abc123");
        String token = AccountManager.getInstance().getToken();
        // Clearing the private static instance drops the in-memory AccountManager, so the next
        // getInstance must rebuild it from persisted data.
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver.next(splash, MainActivity.class);
        // After the splash screen forwards to MainActivity, the restored account must have the
        // same token and teacher1's id, 2001.
        assertEquals(token, AccountManager.getInstance().getToken());
        assertEquals(2001L, AccountManager.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = AppDriver.openLogin();
        AppDriver.type(login, R.id.edit_login_username, "parent1");
        AppDriver.type(login, R.id.edit_login_password, "wrong99");
        AppDriver.click(login, R.id.btn_login);
        // Either a dialog or a toast counts as the refusal; the test does not require which one.
        AppDriver.waitUntil("login refused", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void startDownloadsTheOnePatchOfThisVersion() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "oss");
        // Set only for this test. The finally block clears it so later tests don't see it.
        System.setProperty("oss.dir", store.getPath());
        try {
            File patch = new File(RuntimeEnvironment.getApplication().getCacheDir(), "patch.jar");
            Files.write(patch.toPath(), "patch one".getBytes());
            // the debug build looks under "<version>debug/"
            OssManager.getInstance().getClient().a(new ai("talkwebsz-android-patch", "1.0debug/1.0-patch1.jar", patch.getPath()));
            // Reruns application startup with the patch already stored in the bucket.
            RuntimeEnvironment.getApplication().onCreate(); // the next start
            AppDriver.openLogin();
            // Once PatchManager reports a file, its name and its content must match the single
            // patch stored above.
            AppDriver.waitUntil("patch downloaded", () -> PatchManager.getInstance().getPatchFile() != null);
            assertEquals("1.0-patch1.jar", PatchManager.getInstance().getPatchFile().getName());
            assertEquals("patch one", new String(Files.readAllBytes(PatchManager.getInstance().getPatchFile().toPath())));
        } finally {
            System.clearProperty("oss.dir");
        }
    }

    @Test
    public void recordsSavedBeforeARestartAreReportedAfterIt() throws Exception {
        // A baseline, so that records reported by earlier tests don't affect the check below.
        int before = AppDriver.backend().getStore().statRecords();
        // an earlier run saved 29 records, and its count ended with its process
        for (int i = 0; i < 29; i++) {
            ReportInfoBean bean = new ReportInfoBean();
            bean.netState = new NetRecord();
            bean.netState.setRequestName("earlier");
            // Each record is written straight through ReportInfoDao, bypassing ReportManager and
            // its counter.
            new ReportInfoDao<ReportInfoBean, Long>().create(bean);
        }
        Field count = ReportManager.class.getDeclaredField("totalCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
        RuntimeEnvironment.getApplication().onCreate(); // the next start
        AppDriver.openLogin();
        AppDriver.waitUntil("saved records reported", () -> AppDriver.backend().getStore().statRecords() >= before + 29);
    }
}
