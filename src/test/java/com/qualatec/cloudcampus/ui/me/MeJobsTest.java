package com.qualatec.cloudcampus.ui.me;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.garden.GardenerRankListActivity;
import com.qualatec.cloudcampus.module.garden.PointCardActivity;
import com.qualatec.cloudcampus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a list dialog's item by index through the dialog's own list callback. */
    private static void pickItem(int index) throws Exception {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        Field f = MaterialDialog.Builder.class.getDeclaredField("listCallback");
        f.setAccessible(true);
        ((MaterialDialog.ListCallback) f.get(dialog.getBuilder())).onSelection(dialog, null, index, null);
    }

    @Test
    public void changedDetailsShowAfterReopening() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        AppDriver.click(main, R.id.user_info);
        UserDetailsActivity details = AppDriver.next(main, UserDetailsActivity.class);
        int day = 1 + (int) (System.nanoTime() % 28);
        String birthday = String.format("2012-05-%02d", day);
        AppDriver.click(details, R.id.user_details_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2012, 4, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.click(details, R.id.user_details_account);
        SettingAccountNameActivity account = AppDriver.next(details, SettingAccountNameActivity.class);
        String name = "mom" + System.currentTimeMillis() % 100000000;
        AppDriver.type(account, R.id.edit_account_name, name);
        AppDriver.click(account, R.id.titleBar_right_text);
        AppDriver.waitUntil("account name saved", account::isFinishing);

        AppDriver.click(main, R.id.user_info);
        UserDetailsActivity reopened = AppDriver.next(main, UserDetailsActivity.class);
        AppDriver.waitUntil("birthday shown", () -> birthday.equals(text(reopened, R.id.user_details_birthday)));
        assertEquals(name, text(reopened, R.id.user_details_account));
    }

    @Test
    public void tooShortAccountNameIsRefused() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        AppDriver.click(main, R.id.user_info);
        UserDetailsActivity details = AppDriver.next(main, UserDetailsActivity.class);
        AppDriver.click(details, R.id.user_details_account);
        SettingAccountNameActivity account = AppDriver.next(details, SettingAccountNameActivity.class);
        AppDriver.type(account, R.id.edit_account_name, "abc12");
        AppDriver.click(account, R.id.titleBar_right_text);
        assertEquals("帐号长度不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());
    }

    @Test
    public void exchangeLowersTheBalanceByItsAmount() {
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        AppDriver.click(main, R.id.rl_mine_point);
        PointCardActivity card = AppDriver.next(main, PointCardActivity.class);
        AppDriver.waitUntil("balance", () -> !text(card, R.id.point_card_total).isEmpty());
        long balance = Long.parseLong(text(card, R.id.point_card_total));
        AppDriver.click(card, R.id.point_card_exchange);
        ExchangeActivity exchange = AppDriver.next(card, ExchangeActivity.class);
        AppDriver.waitUntil("exchange enabled", () -> exchange.findViewById(R.id.btn_exchange).isEnabled());
        AppDriver.click(exchange, R.id.btn_exchange);
        AppDriver.waitUntil("new balance", () -> text(exchange, R.id.tv_total_credit).equals(String.valueOf(balance - 50)));
        AppDriver.waitUntil("point card refreshed", () -> text(card, R.id.point_card_total).equals(String.valueOf(balance - 50)));
        assertTrue(((ListView) card.findViewById(R.id.point_card_list)).getAdapter().getCount() > 0);
    }

    @Test
    public void exchangeAboveTheBalanceIsNotOffered() {
        MainActivity main = AppDriver.signIn("teacher2", "abc123");
        AppDriver.click(main, R.id.rl_mine_point);
        PointCardActivity card = AppDriver.next(main, PointCardActivity.class);
        AppDriver.waitUntil("balance", () -> !text(card, R.id.point_card_total).isEmpty());
        AppDriver.click(card, R.id.point_card_exchange);
        ExchangeActivity exchange = AppDriver.next(card, ExchangeActivity.class);
        AppDriver.waitUntil("scale loaded", () -> !text(exchange, R.id.tv_exchange_prompt).isEmpty());
        AppDriver.click(exchange, R.id.Rbtn_exchange_200);
        assertFalse(exchange.findViewById(R.id.btn_exchange).isEnabled());
    }

    @Test
    public void staffSeeTheTeacherCreditRanking() {
        MainActivity main = AppDriver.signIn("leader", "abc123");
        AppDriver.click(main, R.id.rl_mine_point);
        GardenerRankListActivity rank = AppDriver.next(main, GardenerRankListActivity.class);
        ListView list = rank.findViewById(R.id.gardener_rank_list);
        AppDriver.waitUntil("ranking", () -> list.getAdapter().getCount() >= 2);
        long first = ((com.qualatec.cloudcampus.module.garden.CreditRankBean) list.getAdapter().getItem(0)).credit;
        long second = ((com.qualatec.cloudcampus.module.garden.CreditRankBean) list.getAdapter().getItem(1)).credit;
        assertTrue(first >= second);
    }
}
