package com.qualatec.cloudcampus.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.plugin.PluginKeys;
import com.qualatec.cloudcampus.module.splash.SplashScreenActivity;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.LoginActivity;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.me.BindingPhoneNumberActivity;
import com.qualatec.cloudcampus.ui.me.ChangePhoneNumberActivity;
import com.qualatec.cloudcampus.ui.me.ChangePswActivity;
import com.qualatec.cloudcampus.ui.me.ForgetPasswordActivity;
import com.qualatec.cloudcampus.ui.me.JoinRegisterActivity;
import com.qualatec.cloudcampus.ui.me.RegisterActivty;
import com.qualatec.cloudcampus.ui.me.SettingAccountNameActivity;
import com.qualatec.cloudcampus.ui.me.SettingPasswordAcivity;
import com.qualatec.cloudcampus.ui.me.SettingRealNameActivity;
import com.qualatec.cloudcampus.ui.me.SwitchUserActivity;
import com.qualatec.cloudcampus.ui.me.UploadAvatarActivity;
import com.qualatec.cloudcampus.ui.me.UserDetailsActivity;
import com.qualatec.thrift.cloudcampus.SystemNotice;
import com.qualatec.twlogin.TWLoginManager;
import com.qualatec.twlogin.listener.CommonListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.qualatec.cloudcampus.AppDriver.click;
import static com.qualatec.cloudcampus.AppDriver.type;
import static com.qualatec.cloudcampus.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * With no toast shown yet, getTextOfLatestToast gives null and String.valueOf makes it "null",
     * so a comparison fails instead of throwing.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns "" when the latest dialog is missing or is not a MaterialDialog, so callers can
     * compare without a null check.
     */
    private static String dialogText() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                ? ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString() : "";
    }

    /**
     * Polls because the toast text often comes from a server answer, which arrives only after the
     * looper has run for a while.
     */
    private static void waitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    /**
     * Builds an 11-digit number that changes on each call: for example, a nanoTime of 123456789012
     * leaves 56789012 after % 100000000, which gives "13656789012". A small remainder such as 42
     * is zero-padded to "00000042".
     */
    private static String newPhone() {
        return "136" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static String phone() {
        return AccountManager.getInstance().getCurrentUserInfo().getMobilePhone();
    }

    /** Waits until the backend stand-in has sent an SMS code to the phone. */
    private static String smsCode(String phone, String old) {
        // Waits for a code that differs from old. With old null, any code counts. Passing the
        // earlier code makes the wait hold until the new request has been served, not just until a
        // previous one is found.
        waitUntil("sms code", () -> {
            String code = AppDriver.backend().getStore().smsCode(phone);
            return code != null && !code.equals(old);
        });
        // Read again after the wait, since the lambda cannot hand its value out.
        return AppDriver.backend().getStore().smsCode(phone);
    }

    /** Puts a seed account's password back for the other tests. */
    private static void restorePassword(String account, String current) {
        // Both callbacks set the flag, so the wait ends on success or failure alike, and the
        // outcome is not checked. The new password is always the seed "abc123".
        boolean[] done = {false};
        TWLoginManager.changePwd(new CommonListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String message) {
                done[0] = true;
            }
        }, account, current, "abc123", "");
        waitUntil("password restored", () -> done[0]);
    }

    /**
     * In the screens used here, the title bar's right text serves as the submit button.
     */
    private static void clickRight(Activity activity) {
        click(activity, R.id.titleBar_right_text);
    }

    @Test
    public void emptyUserNameShowsTheMessage() {
        // The toast is asserted right after the click, without waiting, so the empty name has to
        // be refused before any request is made.
        LoginActivity login = AppDriver.openLogin();
        type(login, R.id.edit_login_username, "");
        type(login, R.id.edit_login_password, "abc123");
        click(login, R.id.btn_login);
        assertEquals(string(R.string.login_no_username), toast());
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void registerThenSignInWithTheNewAccount() {
        LoginActivity login = AppDriver.openLogin();
        click(login, R.id.tv_login_register);
        RegisterActivty register = AppDriver.next(login, RegisterActivty.class);
        // A 7-digit number is refused on the spot with the invalid-phone toast.
        type(register, R.id.edit_register_phoneNumber, "1380000");
        click(register, R.id.btn_register_getauth);
        assertEquals(string(R.string.invalidate_phone), toast());

        type(register, R.id.edit_register_phoneNumber, "13800000003");
        click(register, R.id.btn_register_getauth);
        // With old null, the first code the store holds for this number is accepted.
        type(register, R.id.edit_register_authnumber, smsCode("13800000003", null));
        type(register, R.id.edit_register_password, "new2024");
        type(register, R.id.edit_register_nickname, "Amy's mum");
        click(register, R.id.btn_register_next);
        // A finished registration goes on to the splash screen, not straight to the main screen.
        AppDriver.next(register, SplashScreenActivity.class);

        AppDriver.signIn("13800000003", "new2024");
        assertEquals(1003L, AccountManager.getInstance().getUserId());
        assertEquals("Amy's mum", AccountManager.getInstance().getNickName());
    }

    @Test
    public void resetForgottenPasswordBySmsCode() {
        AppDriver.signIn("parent2", "abc123");
        String phone = phone();
        LoginActivity login = AppDriver.openLogin();
        click(login, R.id.tv_login_forget);
        ForgetPasswordActivity forget = AppDriver.next(login, ForgetPasswordActivity.class);
        type(forget, R.id.edit_auth_phoneNumber, phone);
        // This phone may already hold a code from an earlier request, so it is kept to make
        // smsCode wait for the fresh one.
        String old = AppDriver.backend().getStore().smsCode(phone);
        click(forget, R.id.btn_auth_getauth);
        String code = smsCode(phone, old);
        type(forget, R.id.edit_pwd, "reset777");
        type(forget, R.id.edit_authnumber, "000");
        click(forget, R.id.btn_auth_next);
        waitToast("wrong sms code");

        type(forget, R.id.edit_authnumber, code);
        click(forget, R.id.btn_auth_next);
        AppDriver.next(forget, LoginActivity.class);
        // The finally block puts "abc123" back even when an assertion fails.
        try {
            LoginActivity again = AppDriver.openLogin();
            type(again, R.id.edit_login_username, "parent2");
            type(again, R.id.edit_login_password, "abc123");
            click(again, R.id.btn_login);
            // The old password is now refused by the server.
            waitToast("wrong password: 10");
            AppDriver.signIn("parent2", "reset777");
            assertEquals(1002L, AccountManager.getInstance().getUserId());
        } finally {
            restorePassword("parent2", "reset777");
        }
    }

    @Test
    public void changePasswordThenSignInAgain() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        ChangePswActivity psw = AppDriver.start(ChangePswActivity.class, new Intent(main, ChangePswActivity.class));
        click(psw, R.id.img_validateCode);
        // A tap on the captcha image loads a picture. The wait holds until the image has a
        // drawable.
        waitUntil("captcha", () -> ((ImageView) psw.findViewById(R.id.img_validateCode)).getDrawable() != null);

        type(psw, R.id.old_psw, "wrong11");
        type(psw, R.id.newpsw, "change88");
        click(psw, R.id.confirm_psw);
        // After a refusal the screen clears the old-password field, which the test takes as its
        // signal before it reads the dialog.
        waitUntil("refusal", () -> ((EditText) psw.findViewById(R.id.old_psw)).length() == 0);
        assertEquals("wrong password", dialogText());

        type(psw, R.id.old_psw, "abc123");
        click(psw, R.id.confirm_psw);
        // A changed password signs the user out and leads to the login screen.
        AppDriver.next(psw, LoginActivity.class);
        try {
            assertFalse(AccountManager.getInstance().isLogin());
            AppDriver.signIn("parent2", "change88");
            assertEquals(1002L, AccountManager.getInstance().getUserId());
        } finally {
            restorePassword("parent2", "change88");
        }
    }

    @Test
    public void setPasswordAtFirstLoginOrSkip() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        // These extras make the screen act as the first-login step, with the current password
        // passed along.
        Intent intent = new Intent(main, SettingPasswordAcivity.class)
                .putExtra("password", "abc123").putExtra("isFirstLogin", true);
        SettingPasswordAcivity set = AppDriver.start(SettingPasswordAcivity.class, intent);
        // Skipping also leads on to the avatar upload. The test then keeps using the same screen
        // to try setting a password.
        clickRight(set);
        AppDriver.next(set, UploadAvatarActivity.class);

        // "first-1" is refused locally with the format message, while "first11" is accepted.
        type(set, R.id.edit_set_password, "first-1");
        click(set, R.id.btn_sure);
        assertEquals(string(R.string.format_dialog_txt), toast());

        type(set, R.id.edit_set_password, "first11");
        click(set, R.id.btn_sure);
        AppDriver.next(set, UploadAvatarActivity.class);
        try {
            AppDriver.signIn("parent2", "first11");
        } finally {
            restorePassword("parent2", "first11");
        }
    }

    @Test
    public void bindPhoneNumberBySmsCode() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        ActivityNavigator.openBindingPhone(main, true, false, null);
        BindingPhoneNumberActivity bind = AppDriver.next(main, BindingPhoneNumberActivity.class);
        // "2345" is refused locally as an invalid phone.
        type(bind, R.id.edit_bind_phoneNumber, "2345");
        click(bind, R.id.btn_bind_getauth);
        assertEquals(string(R.string.invalidate_phone), toast());

        String phone = newPhone();
        type(bind, R.id.edit_bind_phoneNumber, phone);
        click(bind, R.id.btn_bind_getauth);
        // The code is read only after the toast that reports the SMS request has been sent.
        waitToast("请等待短信...");
        type(bind, R.id.edit_bind_number, AppDriver.backend().getStore().smsCode(phone));
        click(bind, R.id.btn_bind_next);
        // A finished screen means the binding succeeded, after which the profile holds the new
        // number.
        waitUntil("bound", bind::isFinishing);
        assertEquals(phone, phone());

        // The bound number now signs in to the same user, 1002.
        AppDriver.signIn(phone, "abc123");
        assertEquals(1002L, AccountManager.getInstance().getUserId());
    }

    @Test
    public void changePhoneNumberFromUserDetails() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        UserDetailsActivity details = AppDriver.start(UserDetailsActivity.class, new Intent(main, UserDetailsActivity.class));
        click(details, R.id.user_details_phone);
        ChangePhoneNumberActivity change = AppDriver.next(details, ChangePhoneNumberActivity.class);
        String phone = newPhone();
        type(change, R.id.phone_number_edit_text, phone);
        click(change, R.id.btn_auth_getauth);
        waitToast("发送成功");
        type(change, R.id.validate_code_edit_text, AppDriver.backend().getStore().smsCode(phone));
        type(change, R.id.login_pwd_edit_text, "wrong1");
        // A valid code is entered first. Then a two-digit number checks that the phone format is
        // refused locally before the password is tried.
        type(change, R.id.phone_number_edit_text, "13");
        clickRight(change);
        assertEquals("请输入正确的手机号码!", toast());

        type(change, R.id.phone_number_edit_text, phone);
        clickRight(change);
        // A wrong login password keeps the screen open. Only the right one finishes it.
        waitToast("wrong password");
        assertFalse(change.isFinishing());
        type(change, R.id.login_pwd_edit_text, "abc123");
        clickRight(change);
        waitUntil("changed", change::isFinishing);
        assertEquals(phone, phone());
        AppDriver.signIn(phone, "abc123");
        assertEquals(1002L, AccountManager.getInstance().getUserId());
    }

    @Test
    public void setRealNameThenMain() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        SettingRealNameActivity name = AppDriver.start(SettingRealNameActivity.class, new Intent(main, SettingRealNameActivity.class));
        // The toast is asserted right after typing, with no click, so the check runs as the text
        // changes.
        type(name, R.id.edit_setName_realName, "Tom 2");
        assertEquals("联系人中不能包含数字", toast());

        // Base 36 of nanoTime, with every digit replaced by "x", gives a name without digits that
        // changes per run. For example "3f9k2a1" becomes "xfxkxax", so the name is "Wang xfxkxax"
        // and its first 10 characters are "Wang xfxkx".
        String realName = "Wang " + Long.toString(System.nanoTime(), 36).replaceAll("\\d", "x");
        type(name, R.id.edit_setName_realName, realName.substring(0, 10));
        click(name, R.id.btn_setName_sure);
        AppDriver.next(name, MainActivity.class);
        assertEquals(realName.substring(0, 10), AccountManager.getInstance().getNickName());
        // A fresh sign-in shows that the name came back from the server, not just from the local
        // cache.
        AppDriver.signIn("parent2", "abc123");
        assertEquals(realName.substring(0, 10), AccountManager.getInstance().getNickName());
    }

    @Test
    public void setAccountNameThenSignInWithIt() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        UserDetailsActivity details = AppDriver.start(UserDetailsActivity.class, new Intent(main, UserDetailsActivity.class));
        click(details, R.id.user_details_account);
        SettingAccountNameActivity set = AppDriver.next(details, SettingAccountNameActivity.class);
        // "abc12", five characters, is refused as an account name of invalid length.
        type(set, R.id.edit_account_name, "abc12");
        clickRight(set);
        assertEquals("帐号长度不合法", toast());

        String name = "acct" + Long.toString(System.nanoTime(), 36);
        type(set, R.id.edit_account_name, name);
        clickRight(set);
        waitUntil("saved", set::isFinishing);
        // The account name is kept as the user's custom id, and the next line signs in with it.
        assertEquals(name, AccountManager.getInstance().getCustomId());
        MainActivity again = AppDriver.signIn(name, "abc123");
        assertEquals(1002L, AccountManager.getInstance().getUserId());

        // the seed name again, for the other tests
        SettingAccountNameActivity back = AppDriver.start(SettingAccountNameActivity.class, new Intent(again, SettingAccountNameActivity.class));
        // Puts back the seed account name that the other tests sign in with.
        type(back, R.id.edit_account_name, "parent2");
        clickRight(back);
        waitUntil("restored", back::isFinishing);
    }

    @Test
    public void leaderSwitchesToTheOtherRole() {
        // "leader" signs in as user 3001, and the role list shows two entries.
        MainActivity main = AppDriver.signIn("leader", "abc123");
        assertEquals(3001L, AccountManager.getInstance().getUserId());
        Fragment me = main.getSupportFragmentManager().findFragmentByTag(PluginKeys.PROFILE);
        me.getView().findViewById(R.id.titleBar_right_text).performClick();
        SwitchUserActivity sw = AppDriver.next(main, SwitchUserActivity.class);
        RecyclerView list = sw.findViewById(R.id.recycler_view_switch);
        // Rows appear only once the role list has loaded.
        waitUntil("roles", () -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView role = list.getChildAt(i).findViewById(R.id.tv_choose_class);
            // Picks the entry labelled "(admin)", which switches the session to user 3002.
            if (role.getText().toString().contains("(admin)")) {
                list.getChildAt(i).performClick();
            }
        }
        MainActivity next = AppDriver.next(sw, MainActivity.class);
        assertEquals(3002L, AccountManager.getInstance().getUserId());
        // After the switch, the main screen opens with tab index 3.
        assertEquals(3, next.getIntent().getIntExtra("index", -1));
    }

    @Test
    public void expiredSessionLogsOutToLogin() {
        MainActivity main = AppDriver.signIn("teacher2", "abc123");
        // The store drops user 2002's sessions. The tab click then sends a request that gets the
        // expiry answer.
        AppDriver.backend().getStore().expireSessions(2002L);
        ((android.widget.LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        waitUntil("expiry dialog", () -> string(R.string.error_account_expire).equals(dialogText()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the expiry dialog signs the user out and opens the login screen.
        AppDriver.next(main, LoginActivity.class);
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void signInByAccountId() {
        AppDriver.openLogin();
        boolean[] done = {false};
        // The callback's argument is ignored, because only the completion matters here.
        AccountManager.getInstance().loginByAccountId(first -> done[0] = true, 1002L);
        waitUntil("login by id", () -> done[0]);
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals(1002L, AccountManager.getInstance().getUserId());
    }

    @Test
    public void systemNoticeOnTheLoginScreen() {
        String title = "Notice " + System.nanoTime();
        // A unique title tells this notice apart from any earlier dialog. The finally block clears
        // it so later logins show none.
        AppDriver.backend().getStore().systemNotice = new SystemNotice(System.nanoTime(), title, "School is closed on Monday");
        try {
            AppDriver.openLogin();
            // The notice comes from a request made by the login screen, so the test waits for a
            // MaterialDialog with this exact title.
            waitUntil("notice", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        } finally {
            AppDriver.backend().getStore().systemNotice = null;
        }
    }

    @Test
    public void askForSchoolCooperation() {
        LoginActivity login = AppDriver.openLogin();
        click(login, R.id.tv_login_join);
        JoinRegisterActivity join = AppDriver.next(login, JoinRegisterActivity.class);
        String school = "School " + System.nanoTime();
        type(join, R.id.edit_join_schoolName, school);
        // A contact name with a digit is refused with a toast, and the screen stays open.
        type(join, R.id.edit_join_contactName, "Ms 7");
        type(join, R.id.edit_join_phoneNumber, "13512345678");
        click(join, R.id.ll_join_student);
        click(join, R.id.btn_join_sure);
        assertEquals("联系人不能包含数字", toast());

        type(join, R.id.edit_join_contactName, "Ms Gao");
        click(join, R.id.btn_join_sure);
        assertEquals(string(R.string.submitSuccess), toast());
        assertTrue(join.isFinishing());
        // Passes only if some entry's k text holds both the unique school name and the contact
        // name.
        boolean sent = false;
        for (com.umeng.fb.f.b_2 reply : new com.umeng.fb.a_2(join).b().a()) {
            sent |= reply.k.contains(school) && reply.k.contains("Ms Gao");
        }
        assertTrue(sent);
    }
}
