/*
 * Lists the account's user profiles and switches the active one. onInitData builds a
 * RecyclerAdapter over AccountManager's profile list. Each row shows nickname, tag and school,
 * with a green tick on the row whose userId equals the current user id. convert adds every row
 * TextView it binds to the shared tickViews set, which a row's click handler walks to move the
 * tick before calling switchUser. The progress dialog shown on click is dismissed in both
 * AccountObserver callbacks. Success notifies through EventBus, reopens the main screen and
 * finishes, while failure rebinds the rows so the ticks follow the user still active.
 */
package com.qualatec.cloudcampus.ui.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.AccountObserver;
import com.qualatec.cloudcampus.account.bean.UserProfile;
import com.qualatec.cloudcampus.event.AccountEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 角色说明（切换角色）
 */

public class SwitchUserActivity extends TitleBarActivity {

    public static final String TAG = SwitchUserActivity.class.getSimpleName();

    @Bind(R.id.recycler_view_switch)
    RecyclerView mRecyclerView;

    /**
     * Stays null when the profile list is null; then no rows exist, so switchUser, which refreshes
     * the adapter on failure, cannot be reached from this screen.
     */
    private RecyclerAdapter adapter;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("角色切换");
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);

        List<UserProfile> userInfoBeanList = AccountManager.getInstance().getUserInfoBeanList();
        // Filled by convert and read by click handlers; as a HashSet, a TextView rebound by
        // recycling is held once.
        final Set<TextView> tickViews = new HashSet<TextView>();
        if(userInfoBeanList != null) {
            adapter = new RecyclerAdapter<UserProfile>(AppContext.getContext(), R.layout.sticth_user_item, userInfoBeanList) {

                @Override
                protected void convert(RecyclerViewHolder holder, final UserProfile userProfile) {

                    final TextView view = (TextView) holder.getView(R.id.tv_choose_class);

                    // Tag defaults to an empty string, so a missing or empty tag adds nothing.
                    String tag = "";
                    if(StringUtils.isNotEmpty(userProfile.userInfo.getTag())){
                        tag = userProfile.userInfo.getTag();
                    }
                    // For example, nickname "Li", tag "T" and school "X" display as "LiT（X）".
                    view.setText(userProfile.userInfo.getNickName()+tag+"（"+userProfile.userInfo.schoolName +"）");

                    // Rows are matched to the active user by comparing userId with getUserId().
                    if (userProfile.userInfo.userId == AccountManager.getInstance().getUserId()) {
                        // Clickability is set on the TextView, while the click handler below is
                        // attached to the row container R.id.ll_item_choose_class.
                        view.setClickable(true);
                        markSelected(view);
                    } else {
                        view.setClickable(false);
                        markUnselected(view);
                    }
                    tickViews.add(view);

                    holder.setOnClickListener(R.id.ll_item_choose_class, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tick moves before the server answers. onFailure rebinds the rows
                            // so the ticks match the user still active.
                            for (TextView tickView : tickViews) {
                                // Reference comparison, so only the TextView of the tapped row
                                // gets the tick.
                                if (tickView == view) {
                                    markSelected(tickView);
                                } else {
                                    markUnselected(tickView);
                                }
                            }
                            // Dismissed in both onSuccess and onFailure of switchUser.
                            SwitchUserActivity.this.showProgressDialog("角色切换中");
                            Logger.d("nickName : "+ userProfile.userInfo.nickName+"  userId: "+userProfile.userInfo.userId);
                            // Switches to the tapped profile's userId.
                            switchUser(userProfile.userInfo.userId);
                        }
                    });
                }

                // setCompoundDrawables draws with the drawable's own bounds, not its intrinsic
                // size, which is why bounds are set before attaching.
                private void markSelected(TextView textView) {
                    textView.setTextColor(SwitchUserActivity.this.getResources().getColor(R.color.green));
                    Drawable drawable = SwitchUserActivity.this.getResources().getDrawable(R.drawable.ic_tick_green);
                    if (drawable != null) {
                        /// 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    textView.setCompoundDrawables(null, null, drawable, null);
                }

                // Black text and all four compound drawables cleared, which removes the tick.
                private void markUnselected(TextView textView) {
                    textView.setTextColor(SwitchUserActivity.this.getResources().getColor(R.color.black));
                    Drawable drawable = SwitchUserActivity.this.getResources().getDrawable(R.drawable.ic_tick_green);
                    if (drawable != null) {
                        /// 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    textView.setCompoundDrawables(null, null, null, null);
                }
            };
            mRecyclerView.setLayoutManager(new XLinearLayoutManager(this));
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_switch_user;
    }

    private void switchUser(long userid) {
        AccountManager.getInstance().switchUser(new AccountObserver() {
            @Override
            public void onSuccess(boolean newUser) {
                // On success the dismiss is skipped once the activity is finishing; onFailure
                // dismisses unconditionally.
                if (!isFinishing()) {
                    dismissProgressDialog();
                }
                // Order on success: post an AccountEvent, open the main screen at index 3, cancel
                // pending network requests, then finish this screen.
                EventBus.getDefault().post(new AccountEvent());
                ActivityNavigator.openMainWithIndex(SwitchUserActivity.this, 3);
                NetworkManager.getInstance().cancelPendingRequests();
                finish();
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                dismissProgressDialog();
                DialogUtil.showDialog(SwitchUserActivity.this, null, "切换用户失败");
                // Rebinding runs convert again, which puts the tick back on the row matching the
                // current user id.
                adapter.refresh();
            }
        }, userid);
    }


}
