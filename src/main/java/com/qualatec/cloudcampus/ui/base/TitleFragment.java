/*
 * Fragment base that puts a shared title bar above a content view supplied by a subclass and
 * routes clicks on the bar to hooks that subclasses can override. onCreateView builds the layout,
 * binds the bar views, turns off clicks on all of them, then calls initViews, initData and
 * setupListeners in that order. The setters make bar views visible and clickable on demand and
 * keep the right button and the right text mutually exclusive; they do nothing while the views are
 * unbound. togglePopup attaches a badge to the left button and reuses it through the button's tag.
 */
package com.qualatec.cloudcampus.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.ViewUtils;
import com.qualatec.cloudcampus.view.badge.BadgeView;

/**
 * 带TitleBarFragment
 */
public abstract class TitleFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.titleBar_left_btn)
    ImageButton mLeftBtn;

    @Bind(R.id.titleBar_title)
    TextView mTitleView;

    @Bind(R.id.titleBar_right_btn)
    ImageButton mRightBtn;

    @Bind(R.id.titleBar_right_text)
    TextView mRightText;

    @Bind(R.id.titleBar_right_btn_two)
    ImageButton mRightBtnTwo;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Returns null because onCreateView is overridden and builds the view itself; subclasses
        // supply their content through createContentView instead.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is inflated first so that it sits at the top of the vertical layout, and
        // the content view added after it fills the remaining space.
        rootView = new LinearLayout(getActivity());
        ((LinearLayout) rootView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.titlebar, (ViewGroup) rootView);
        View contentView = createContentView(inflater);
        ((ViewGroup) rootView).addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ButterKnife.bind(this, rootView);
        // Binding attaches click listeners, and Android marks a view clickable when it gets one.
        // Clicks are therefore switched off again here, after the bind, until a setter enables the
        // view.
        mLeftBtn.setClickable(false);
        mTitleView.setClickable(false);
        mRightBtn.setClickable(false);
        mRightText.setClickable(false);
        mRightBtnTwo.setClickable(false);
        // The three hooks run after binding, so they can already use the bar fields and setters.
        initViews();
        initData(savedInstanceState);
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bar fields are null, which is why the setters check them first.
        ButterKnife.unbind(this);
    }

    /**
     * 创建并返回ContentView，在onCreateView过程中调用。
     * 返回ContentView，不用再使用setContentView或inflater的方式把ContentView添加到rootView中，直接返回View对象即可，Fragment内部会处理View的添加
     */
    protected abstract View createContentView(LayoutInflater inflater);

    public abstract void initViews();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void setupListeners();


    public void setTitleRes(int res) {
        if (mTitleView != null)
            mTitleView.setText(res);
    }

    public void setTitleText(String title) {
        if (mTitleView != null)
            mTitleView.setText(title);
    }

    /**
     * 在标题右侧显示向下的箭头，标题 Clickable
     */
    public void showTitleArrow() {
        if (mTitleView != null) {
            Drawable dr = getResources().getDrawable(R.drawable.ic_arrow_down);
            // setCompoundDrawables draws the drawable at its current bounds, so the bounds are set
            // to its minimum size first; without them the arrow would not appear.
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            mTitleView.setCompoundDrawables(null, null, dr, null);
            mTitleView.setClickable(true);
        }
    }

    protected void hideTitleArrow() {
        if (mTitleView != null) {
            mTitleView.setCompoundDrawables(null, null, null, null);
            mTitleView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * 设置左侧按钮图标，使可按钮可用
     * 没有则传-1,为不可用
     *
     * @param resId resId
     */
    public void setLeftButtonIcon(int resId) {
        if (mLeftBtn != null) {
            // Any value of zero or below, such as -1, hides the button with INVISIBLE, which keeps
            // its space in the bar.
            if (resId > 0) {
                mLeftBtn.setImageResource(resId);
                mLeftBtn.setVisibility(View.VISIBLE);
                mLeftBtn.setClickable(true);
            } else {
                mLeftBtn.setVisibility(View.INVISIBLE);
                mLeftBtn.setClickable(false);
            }
        }
    }

    public void setRightButtonIcon(int resId) {
        if (mRightBtn != null) {
            mRightBtn.setImageResource(resId);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setClickable(true);
            setRightPadding(mRightBtn);
            if (mRightText != null) {
                mRightText.setVisibility(View.GONE);
                mRightText.setClickable(false);
            }
        }
    }

    private void setRightPadding(View v) {
        // Widens the touch area by 44dp, passed as the third of the four offsets that
        // ViewUtils.expandTouchArea takes.
        ViewUtils.expandTouchArea(v, 0, 0, DensityUtil.dp2px(44), 0);
    }

    public void setRightText(String text) {
        if (mRightText != null) {
            mRightText.setText(text);
            mRightText.setVisibility(View.VISIBLE);
            mRightText.setClickable(true);
            setRightPadding(mRightText);
            if (mRightBtn != null) {
                mRightBtn.setVisibility(View.GONE);
                mRightBtn.setClickable(false);
            }
        }
    }

    public void setRightBtnTwoIcon(int resId) {
        if (mRightBtnTwo != null) {
            mRightBtnTwo.setImageResource(resId);
            mRightBtnTwo.setVisibility(View.VISIBLE);
            mRightBtnTwo.setClickable(true);
        }
    }

    public void setRightTextRes(int resId) {
        // getResources needs the fragment to be attached; any styling in the text is dropped by
        // converting it to a plain string.
        String rightText = getResources().getText(resId).toString();
        setRightText(rightText);
    }

    @OnClick({R.id.titleBar_right_btn, R.id.titleBar_title, R.id.titleBar_left_btn, R.id.titleBar_right_text, R.id.titleBar_right_btn_two})
    @Override
    public void onClick(View v) {
        // The right button and the right text both lead to onRightClick, since the setters show
        // only one of them at a time.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.titleBar_left_btn:
                onLeftClick(v);
                break;
            case R.id.titleBar_right_btn:
            case R.id.titleBar_right_text:
                onRightClick(v);
                break;
            case R.id.titleBar_right_btn_two:
                onRightBtnTwoClick(v);
                break;
            case R.id.titleBar_title:
                onTitleClick(v);
                break;
        }
    }

    public void onLeftClick(View v) {

    }

    public void onRightClick(View v) {

    }

    public void onTitleClick(View v) {

    }

    public void onRightBtnTwoClick(View v) {

    }

    /**
     * Requires mLeftBtn to be bound. The badge is created once and cached in the button's tag. Its
     * horizontal margin is the button's screen x plus its width plus 20 px, so x 16 and width 96
     * give 132, and its vertical margin is 10dp.
     */
    public void togglePopup(boolean show) {
        int location[] = new int[2];
        mLeftBtn.getLocationOnScreen(location);
        BadgeView tip = (BadgeView) mLeftBtn.getTag();
        if (tip == null) {
            tip = new BadgeView(activity, mLeftBtn);
            tip.setBadgeMargin(location[0] + mLeftBtn.getWidth() + 20, DensityUtil.dp2px(10));
            mLeftBtn.setTag(tip);
        }
        if (show) {
            tip.show();
        } else {
            tip.hide();
        }


    }
}
