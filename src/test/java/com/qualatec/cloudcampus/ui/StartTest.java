package com.qualatec.cloudcampus.ui;

import android.widget.TextView;

import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;

import com.qualatec.cloudcampus.module.splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherSignsInToMainWithTheUsersName() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        AppDriver.waitUntil("me tab name", () -> {
            TextView name = main.findViewById(R.id.tv_user_name);
            return name != null && name.getText().length() > 0;
        });
        TextView name = main.findViewById(R.id.tv_user_name);
        assertEquals(AccountManager.getInstance().getNickName(), name.getText().toString());
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals(1001L, AccountManager.getInstance().getUserId());
    }

    @Test
    public void signedInUserSurvivesARestart() throws Exception {
        AppDriver.signIn("teacher1", "abc123");
        String token = AccountManager.getInstance().getToken();
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver.next(splash, MainActivity.class);
        assertEquals(token, AccountManager.getInstance().getToken());
        assertEquals(2001L, AccountManager.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = AppDriver.openLogin();
        AppDriver.type(login, R.id.edit_login_username, "parent1");
        AppDriver.type(login, R.id.edit_login_password, "wrong99");
        AppDriver.click(login, R.id.btn_login);
        AppDriver.waitUntil("login refused", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
