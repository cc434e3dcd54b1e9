package com.qualatec.cloudcampus.ui;

import android.widget.TextView;

import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
