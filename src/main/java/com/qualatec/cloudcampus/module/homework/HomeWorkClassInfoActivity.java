/*
 * Shows a list of classes with their homework assignment counts. Tapping a class opens that
 * class's homework details. loadData merges a cached response with a fresh network response, and
 * both are delivered on the main thread. Each non-null response replaces the list and is saved
 * back to the cache for one day. An error ends in updateEmptyState.
 */
package com.qualatec.cloudcampus.module.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountListRsp;
import com.qualatec.thrift.cloudcampus.HomeworkCountListItem;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HomeWorkClassInfoActivity extends ClassInfoListActivity<HomeworkCountListItem> {

    @Override
    protected String getStateDescription() {
        return "作业布置量";
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
    }


    @Override
    protected void bindItem(ViewHolder holder, final HomeworkCountListItem item) {
        holder.setText(R.id.class_name, item.getClassName());
        // The count arrives as a string. Exactly "0" is shown as 无新增, and any other value is shown
        // as-is.
        if ("0".equals(item.getHomeworkCount())) {
            holder.setText(R.id.use_count, "无新增");

        } else {
            holder.setText(R.id.use_count, item.getHomeworkCount());
        }
        holder.setOnClickListener(R.id.item_class_infos_layout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeWorkClassInfoActivity.this, SingleClassHomeworkDetailsActivity.class);
                // SingleClassHomeworkDetailsActivity receives the class under the extras "classId"
                // and "className".
                intent.putExtra("classId", item.classId);
                intent.putExtra("className", item.className);
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData(List<HomeworkCountListItem> dataList) {
        // mergeDelayError emits both sources, so cached rows can appear first and the network
        // result then replaces them. An error from one source is held until the other completes,
        // so cached data still shows when the network fails. A null cached value passes through
        // handleResult without changing anything.
        Observable.mergeDelayError(loadCachedRsp().observeOn(AndroidSchedulers.mainThread()),
                NetworkManager.getInstance().getHomeworkCountList(null).observeOn(AndroidSchedulers.mainThread()))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((GetHomeworkCountListRsp) o);
                    }

                    void handleResult(GetHomeworkCountListRsp rsp) {
                        if (rsp != null) {
                            updateList(rsp);
                            saveCachedRsp(rsp);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    void handleError(Throwable t) {
                        updateEmptyState();
                    }
                });
    }

    private Observable<GetHomeworkCountListRsp> loadCachedRsp() {
        // The cache lookup runs when loadData builds the stream, not when it is subscribed. The
        // key is the activity's simple class name plus cacheKey.
        return Observable.just(CacheHelper.get(this, this.getClass().getSimpleName() + cacheKey, GetHomeworkCountListRsp.class));
    }

    private void saveCachedRsp(GetHomeworkCountListRsp rsp) {
        CacheHelper.put(this, this.getClass().getSimpleName() + cacheKey, rsp, 1 * 24 * 3600);//缓存一天
    }

    // 更新卡片界面
    private void updateList(GetHomeworkCountListRsp rsp) {
        // dataList is replaced wholesale only when the response's list passes
        // StringUtils.isNotEmpty. Otherwise the current rows and empty state are left unchanged.
        if (StringUtils.isNotEmpty(rsp.getHomeworkCountList())) {
            dataList.clear();
            dataList.addAll(rsp.getHomeworkCountList());
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }
    }
}
