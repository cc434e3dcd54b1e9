/*
 * Shows the school's teacher credit ranking. Cached rows ordered by rank appear first, then a
 * network request replaces both the cache and the list. The adapter keeps a reference to ranks,
 * and showRanks refills that same list in place, so new rows appear after notifyDataSetChanged.
 * The empty view shows while the list has no rows.
 */
package com.qualatec.cloudcampus.module.garden;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.thrift.cloudcampus.GetSchoolTeacherCreditRankRsp;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 云花园：本校老师积分排行榜
 */
public class GardenerRankListActivity extends TitleBarActivity {

    @Bind(R.id.gardener_rank_list)
    ListView mListView;
    @Bind(R.id.gardener_rank_empty)
    TextView mEmptyView;

    private BaseDao<CreditRankBean, Long> rankDao = new BaseDao<>(CreditRankBean.class);
    private List<CreditRankBean> ranks = new ArrayList<>();
    private BaseListAdapter2<CreditRankBean> adapter;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.school_ranking);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_gardener_rank_list;
    }

    @Override
    public void onInitView() {
        adapter = new BaseListAdapter2<CreditRankBean>(this, R.layout.item_gardener_rank, ranks) {
            @Override
            protected void convert(ViewHolder holder, CreditRankBean item) {
                holder.setText(R.id.item_gardener_rank_num, String.valueOf(item.rank));
                holder.setText(R.id.item_gardener_rank_name, item.name);
                holder.setText(R.id.item_gardener_rank_credit, String.valueOf(item.credit));
                ImageLoaderUtils.displayAvatar(item.avatarUrl, (ImageView) holder.getView(R.id.item_gardener_rank_avatar));
            }
        };
        mListView.setAdapter(adapter);
        mListView.setEmptyView(mEmptyView);
        // 先显示缓存的排行，再从网络刷新
        showRanks(rankDao.queryByOrder("ranking"));
        NetworkManager.getInstance().getSchoolTeacherCreditRank().subscribe(new Action1<GetSchoolTeacherCreditRankRsp>() {
            @Override
            public void call(GetSchoolTeacherCreditRankRsp rsp) {
                List<CreditRankBean> list = CreditRankBean.fromRsp(rsp);
                // The old cache is cleared before the new rows are written, so the table holds
                // only the latest ranking, in server order.
                rankDao.deleteAll();
                rankDao.createAll(list);
                showRanks(list);
            }
        }, new Action1<Throwable>() {
            // A failed request changes nothing, so the cached ranking stays on screen.
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    private void showRanks(List<CreditRankBean> list) {
        // Clearing and refilling keeps the same list object the adapter was built with; assigning
        // a new list would leave the adapter on the old one.
        ranks.clear();
        ranks.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
