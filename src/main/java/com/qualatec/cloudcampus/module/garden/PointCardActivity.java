/*
 * Shows the user's credit balance and change history with a cache-then-network load, and opens
 * ExchangeActivity with the last known balance. loadCredits sets the balance, swaps the cached
 * records for fresh ones and refills the adapter's list in place. It runs on start and again on
 * the main thread whenever an ExchangePointCardEvent arrives.
 */
package com.qualatec.cloudcampus.module.garden;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.event.ExchangePointCardEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.ui.me.ExchangeActivity;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.thrift.cloudcampus.GetUserCreditOperationListRsp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分卡：积分余额和积分变更记录，可进入兑换
 */
public class PointCardActivity extends TitleBarActivity {

    @Bind(R.id.point_card_total)
    TextView mTotalView;
    @Bind(R.id.point_card_list)
    ListView mListView;

    /**
     * Records are written in server order, and queryForAll reads them back without an explicit
     * sort.
     */
    private BaseDao<CreditBean, Long> creditDao = new BaseDao<>(CreditBean.class);
    private List<CreditBean> credits = new ArrayList<>();
    private BaseListAdapter2<CreditBean> adapter;
    /** -1 表示余额未知，兑换页按0处理 */
    private long totalCredit = -1;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("积分卡");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_point_card;
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void onInitView() {
        adapter = new BaseListAdapter2<CreditBean>(this, R.layout.item_point_card, credits) {
            @Override
            protected void convert(ViewHolder holder, CreditBean item) {
                holder.setText(R.id.item_point_card_title, item.title);
                holder.setText(R.id.item_point_card_time, DateUtils.formatDateTime(item.time));
                // Positive amounts get a plus sign, and negatives already carry a minus: 5 shows
                // as +5, -20 as -20 and 0 as 0.
                holder.setText(R.id.item_point_card_credit, (item.credit > 0 ? "+" : "") + item.credit);
            }
        };
        mListView.setAdapter(adapter);
        // 先显示缓存的记录，再从网络刷新
        showCredits(creditDao.queryForAll());
        loadCredits();
    }

    /** 第一页：不带分页上下文 */
    private void loadCredits() {
        NetworkManager.getInstance().fetchUserCreditOperationList(new NetworkManager.ResponseCallback<GetUserCreditOperationListRsp>() {
            @Override
            public void onSuccess(GetUserCreditOperationListRsp rsp) {
                // Until this first success, totalCredit stays -1; the balance view is only set
                // here.
                totalCredit = rsp.getTotalCredit();
                mTotalView.setText(String.valueOf(totalCredit));
                List<CreditBean> list = CreditBean.fromRsp(rsp);
                // Deleting first leaves the table with just this response's records.
                creditDao.deleteAll();
                creditDao.createAll(list);
                showCredits(list);
            }

            @Override
            public void onError(String msg, int code) {
            }
        }, null);
    }

    private void showCredits(List<CreditBean> list) {
        // Refilling in place keeps the list object the adapter was built with.
        credits.clear();
        credits.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.point_card_exchange)
    public void exchange() {
        Intent intent = new Intent(this, ExchangeActivity.class);
        // Passes -1 if the balance has not loaded yet.
        intent.putExtra("pointCardOfCount", totalCredit);
        startActivity(intent);
    }

    /** 兑换成功后刷新余额和记录 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExchangePointCardEvent event) {
        loadCredits();
    }
}
