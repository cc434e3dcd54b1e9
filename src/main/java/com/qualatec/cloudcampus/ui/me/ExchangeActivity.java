/*
 * Screen for exchanging a credit balance for an amount of 50, 100 or 200 at a server-supplied
 * scale. onInitData reads the balance from the intent and requests the scale, and the callback
 * calls updatePrompt. updatePrompt shows the largest affordable tier, selects 50 and starts
 * listening to the radio group. exchange sends the selected amount; on success it subtracts the
 * credits the server reports, refreshes the prompt and button, and posts an
 * ExchangePointCardEvent.
 */
package com.qualatec.cloudcampus.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.ExchangePointCardEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.thrift.cloudcampus.ExchangeScaleRsp;
import com.qualatec.thrift.cloudcampus.ExchangeUserCreditRsp;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 积分卡兑换页面
 */
public class ExchangeActivity extends TitleBarActivity {

    private static final String TAG = ExchangeActivity.class.getSimpleName();

    @Bind(R.id.tv_total_credit)
    TextView tvTotalCredit;//积分总额

    @Bind(R.id.tv_exchange_prompt)
    TextView tvExchangePrompt;//兑换是提示

    @Bind(R.id.btn_exchange)
    Button exchangeBtn;//兑换按钮

    /**
     * Starts from the pointCardOfCount intent extra, with -1 turned into 0, and is reduced after
     * each successful exchange.
     */
    private long creditBalance;//余额
    /**
     * Credits needed per unit of amount. A value of 0 makes calculateExchangeLevel return 0 and
     * keeps the button disabled.
     */
    private long exchangeScale;//兑换比例
    private long selectedAmount;//被选中的兑换数额

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_exchange;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        //获取积分余额
        creditBalance = getIntent().getLongExtra("pointCardOfCount",0);
        creditBalance = (-1==creditBalance)?0:creditBalance;
        tvTotalCredit.setText(creditBalance+"");

        //获取兑换比例
        showProgressDialog(R.string.exchange_data_loading);
        NetworkManager.getInstance().exchangeScale(new NetworkManager.ResponseCallback<ExchangeScaleRsp>(){
            @Override
            public void onSuccess(ExchangeScaleRsp response) {
                if(response!=null) {
                   dismissProgressDialog();
                   exchangeScale = response.scale;
                   updatePrompt();
                }
            }
            @Override
            public void onError(String msg, int errorCode) {
                // On error the scale is set to 0, so the prompt shows tier 0 and the button stays
                // disabled.
                dismissProgressDialog();
                ToastUtil.show("");
                exchangeScale = 0;
                updatePrompt();
            }
        });
    }

    private void updatePrompt() {
        // Resets the selection to 50 and only now installs the radio listener, so tier changes
        // made before the scale arrives do not change selectedAmount.
        selectedAmount = 50;
        tvExchangePrompt.setText(String.format(getString(R.string.exchange_how_much_money),calculateExchangeLevel()));
        updateExchangeButton();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RGroup_exchange);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.Rbtn_exchange_50){
                        selectedAmount = 50;
                    }
                    else if (checkedId == R.id.Rbtn_exchange_100){
                        selectedAmount = 100;
                    }
                    else if (checkedId == R.id.Rbtn_exchange_200){
                        selectedAmount = 200;
                    }
                    updateExchangeButton();
            }
        });
    }

    /**
     * Returns the largest tier whose cost fits the balance, or 0 when none fits or the scale is 0.
     * Example: balance 1200 and scale 5 give 200*5 = 1000 ≤ 1200, so the result is 200.
     */
    private int calculateExchangeLevel() {
        int level = 0;
        if (exchangeScale != 0) {
            if (creditBalance >= (200 * exchangeScale)) {
                level = 200;
            } else if (creditBalance >= (100 * exchangeScale)) {
                level = 100;
            } else if (creditBalance >= (50 * exchangeScale)) {
                level = 50;
            }
        }
        return level;
    }

    private void updateExchangeButton() {
        if (exchangeScale != 0) {
            // Integer division is at least 1 exactly when the balance covers
            // selectedAmount*exchangeScale, and the zero-scale check above avoids dividing by
            // zero. Example with balance 700 and scale 5: amount 200 gives 700/1000 = 0, so the
            // button is disabled; amount 100 gives 700/500 = 1, so it is enabled.
            if (creditBalance/(selectedAmount*exchangeScale) >=1) {
                exchangeBtn.setEnabled(true);
            } else {
                exchangeBtn.setEnabled(false);
            }
        }else {
            exchangeBtn.setEnabled(false);
        }
    }

    @OnClick(R.id.btn_exchange)
    public void exchange(View view) {
        showProgressDialog("");
        NetworkManager.getInstance().exchangeUserCredit(new NetworkManager.ResponseCallback<ExchangeUserCreditRsp>() {
            @Override
            public void onSuccess(ExchangeUserCreditRsp exchangeUserCreditRsp) {
                // The isFinishing check keeps the callback from showing dialogs or updating views
                // once the activity is closing.
                if(exchangeUserCreditRsp != null&&!isFinishing()){
                    dismissProgressDialog();
                    boolean state = exchangeUserCreditRsp.state;
                    if(state) {
                        DialogUtil.showMessageDialog( ExchangeActivity.this,null,
                                getString(R.string.exchange_flower_success));
                        // The balance is reduced by nCredits from the response, not by a locally
                        // computed cost.
                        creditBalance -= exchangeUserCreditRsp.nCredits;
                        tvTotalCredit.setText(creditBalance+"");
                        updateExchangeButton();
                        tvExchangePrompt.setText(String.format(getString(R.string.exchange_how_much_money),calculateExchangeLevel()));
                        Logger.info("post ExchangePointCardEvent to PointCardActivity");
                        EventBus.getDefault().post(new ExchangePointCardEvent());
                    }else {
                        DialogUtil.showMessageDialog( ExchangeActivity.this,null,getString(R.string.exchange_flower_failed));
                    }
                }
            }

            @Override
            public void onError(String s, int i) {
                if(!isFinishing()){
                    dismissProgressDialog();
                    DialogUtil.showMessageDialog( ExchangeActivity.this,null,getString(R.string.exchange_flower_error));
                }
            }
        }, selectedAmount);
    }
}
