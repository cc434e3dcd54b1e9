/*
 * Shows one feed entry, fetched from the network by an id taken from the launching intent.
 * onInitView reads that id, finishes at once when it resolves to 0, and otherwise sends a request
 * whose success callback wraps the returned feed in a one-element FeedBean list. It then sets a
 * ClassFeedAdapter over that list. The adapter's delete override removes that single bean through
 * its controller, posts FeedDeletedEvent with the feed id and closes the screen. menuListener runs
 * the confirm and item dialogs that lead to that delete, and stores the item last chosen in
 * selectedItem.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.FeedDeletedEvent;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.thrift.cloudcampus.GetFeedRsp;
import logging.core.Logger;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailActivity extends TitleBarActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private List<FeedBean> feedBeans;

    /**
     * Written by showOperatorDialog each time an operator dialog opens, before any choice is made.
     */
    private ClassFeedAdapter.CommentMenuListener selectedItem;

    private long feedId = 0;
    /**
     * The dialog callbacks below call back into menuListener itself; the field is already assigned
     * by the time a dialog button is pressed, so the reference is set.
     */
    private FeedMenuListener menuListener = new FeedMenuListener() {
        @Override
        protected void onRelease() {
            DialogUtil.showConfirmDialog(FeedDetailActivity.this, "确定删除吗？", new DialogUtil.DialogCallback() {
                @Override
                public void onConfirm() {
                    Logger.debug("ic_delete feed action");
                    // Reached only from the confirm button; cancelling leaves the feed untouched.
                    menuListener.deleteFeed();
                }

                @Override
                public void onCancel() {
                }
            });
        }

        @Override
        public void showOperatorDialog(final ClassFeedAdapter.CommentMenuListener item, final int position) {
            selectedItem = item;
            // The same position goes to the dialog and, through the item callback, to
            // handleDialogChoice as the list position.
            DialogUtil.showItemsDialog(FeedDetailActivity.this, position, new DialogUtil.DialogItemListener() {
                @Override
                public void onItemClick(CharSequence str, int dialogPosition) {
                    menuListener.handleDialogChoice(item, dialogPosition, position);
                }
            });
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText(getResources().getString(R.string.feed_detail_title));
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onInitView() {
        super.onInitView();

        // getLongExtra returns the default 0 when the extra is absent or was stored with another
        // type, so a string-valued "feedId" ends up at the fallback below.
        Long id = getIntent().getLongExtra("feedId", 0);
        if (id == 0) {
            // feedId 也可能以字符串形式传入
            String idstr = getIntent().getStringExtra("feedId");
            if (idstr != null) {
                // Long.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so "0x1F"
                // yields 31; a non-numeric string throws NumberFormatException, which is not
                // caught here.
                id = Long.decode(idstr);
            }
        }

        // A missing id and a decoded "0" both close the screen before the list or the request is
        // set up.
        if (id == 0) {
            finish();
            return;
        }
        this.feedId = id;

        Logger.debug("feedId  " + feedId);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        NetworkManager.getInstance().sendLongCallbackRequest(new NetworkManager.ResponseCallback<GetFeedRsp>() {
            @Override
            public void onSuccess(GetFeedRsp result) {
                if (StringUtils.isEmpty(result)) {
                    return;
                }

                Logger.debug(result.feed.toString());

                FeedBean feedBean = new FeedBean();
                feedBean.feed = result.feed;
                feedBean.feedId = result.feed.feedId;
                feedBean.time = result.feed.createTime;
                feedBeans = new ArrayList<>();
                // Copied into a final local so the nested delete callback can post it after the
                // response object is out of scope.
                final long id = feedBean.feedId;
                feedBeans.add(feedBean);

                if (StringUtils.isEmpty(feedBeans)) {
                    return;
                }

                recyclerView.setAdapter(new ClassFeedAdapter(FeedDetailActivity.this, R.layout.fragment_class_feed_item, feedBeans, menuListener) {
                    @Override
                    protected void deleteFeed(final ViewHolder holder) {
                        controller.bindData(new TaskCallback() {
                            @Override
                            public void onSuccess(Object... results) {
                                Logger.debug("ic_delete feed success");
                                // Subscribers to FeedDeletedEvent receive the deleted id before
                                // this screen finishes.
                                EventBus.getDefault().post(new FeedDeletedEvent(id));
                                closeActivity();
                            }

                            @Override
                            public void onFailure() {
                                Logger.debug("ic_delete single feed error");
                            }
                        }, feedBeans.get(0));
                    }
                });
            }

            @Override
            public void onError(String msg, int retCode) {
                Logger.debug("onError  retCode" + retCode);
            }
        }, feedId);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_feed_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is requested first, and the event is still passed on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }

        return super.onKeyDown(keyCode, event);
    }

}
