/*
 * Base activity that owns a shared title bar. onCreate binds the bar's views when a root view
 * exists, gives them all one click listener, turns clicking off on all but the close view, then
 * calls the subclass's onInitTitle, which configures the bar through the setters here. Setters
 * show a view and make it clickable; the left icon and left text exclude each other, as do the
 * right icon and right text. Clicks are dispatched by view id to overridable onXxxClick hooks. An
 * enter_type extra of Splash sets fromSplash, which disables swipe-back and makes leaving by back,
 * left or close open the main screen first.
 */
package com.qualatec.cloudcampus.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.ViewUtils;
import com.qualatec.cloudcampus.view.badge.BadgeView;

public abstract class TitleBarActivity extends BaseActivity {

    private ImageButton mLeftBtn;
    private ImageButton mRightBtn;
    private ImageButton mRightBtnTwo;
    private TextView mTitleView;
    private TextView mRightText;
    private TextView mLeftText;
    private TextView mLeftCloseView;
    private ImageButton mRigthBtnThree;

    /**
     * Set in onCreate from the launching intent; when true, exits go through backToMain.
     */
    private boolean fromSplash;

    @Override
    public boolean isEnableBarTint() {
        return true;
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound only when a root view exists; otherwise every field here stays null.
        if (getRootView() != null) {
            mLeftBtn = (ImageButton) findViewById(R.id.titleBar_left_btn);
            mLeftCloseView = (TextView) findViewById(R.id.titleBar_left_close_btn);
            mTitleView = (TextView) findViewById(R.id.titleBar_title);
            mRightBtn = (ImageButton) findViewById(R.id.titleBar_right_btn);
            mRightText = (TextView) findViewById(R.id.titleBar_right_text);
            mLeftText = (TextView) findViewById(R.id.titleBar_left_text);
            mRightBtnTwo = (ImageButton) findViewById(R.id.titleBar_right_btn_two);
            mRigthBtnThree = (ImageButton) findViewById(R.id.titleBar_right_btn_three);

            // One shared listener for every bar view; clickListener dispatches by id.
            mLeftBtn.setOnClickListener(clickListener);
            mLeftCloseView.setOnClickListener(clickListener);
            mTitleView.setOnClickListener(clickListener);
            mRightBtn.setOnClickListener(clickListener);
            mRightText.setOnClickListener(clickListener);
            mLeftText.setOnClickListener(clickListener);
            mRightBtnTwo.setOnClickListener(clickListener);
            mRigthBtnThree.setOnClickListener(clickListener);

            // The close view is left clickable; each setter below re-enables the views a screen
            // uses.
            mLeftBtn.setClickable(false);
            mTitleView.setClickable(false);
            mRightBtn.setClickable(false);
            mRightText.setClickable(false);
            mLeftText.setClickable(false);
            mRightBtnTwo.setClickable(false);
            mRigthBtnThree.setClickable(false);

            // Runs after the views are bound so the setters have targets, and before the
            // enter_type check, so fromSplash is still false during onInitTitle.
            onInitTitle();

            // Only the exact string Splash marks the launch; a missing or null extra leaves
            // fromSplash false.
            if (null != getIntent() && getIntent().hasExtra("enter_type")) {
                String type = getIntent().getStringExtra("enter_type");
                if (type != null && type.equals("Splash")) {
                    fromSplash = true;
                    setSwipeBackEnable(false);
                }
            }
        }
    }

    /**
     * 初始化标题栏
     */
    public abstract void onInitTitle();

    /**
     * Empty default so subclasses override only when needed.
     */
    @Override
    public void onInitView() {
    }

    /**
     * Empty default so subclasses override only when needed.
     */
    @Override
    public void onInitData(Bundle savedInstanceState) {
    }

    public void setTitleID(int title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }


    public void setTitleText(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void enableTitleBtn() {
        if (mTitleView != null) {
            // setCompoundDrawables draws a drawable at its set bounds, so they are sized from its
            // minimum width and height first.
            Drawable top = getResources().getDrawable(R.drawable.ic_grey_expandable_arrow_down);
            if (top != null) {
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            }
            // The arrow goes at the right of the title text, which then becomes clickable.
            mTitleView.setCompoundDrawables(null, null, top, null);
            mTitleView.setBackgroundColor(getResources().getColor(R.color.transparent));
            mTitleView.setClickable(true);
        }

    }


    /**
     * Showing the icon hides the left text and disables its click.
     */
    public void setLeftBtn(int icon) {
        if (mLeftBtn != null) {
            mLeftBtn.setImageResource(icon);
            mLeftBtn.setVisibility(View.VISIBLE);
            mLeftBtn.setClickable(true);
            if (mLeftText != null) {
                mLeftText.setVisibility(View.GONE);
                mLeftText.setClickable(false);
            }
        }
    }

    /**
     * Shows and enables the second right button with the given image.
     */
    public void setRightBtnTwoRes(int res) {
        if (mRightBtnTwo != null) {
            mRightBtnTwo.setImageResource(res);
            mRightBtnTwo.setVisibility(View.VISIBLE);
            mRightBtnTwo.setClickable(true);
        }
    }

    /**
     * Shows and enables the third right button with the given image.
     */
    public void setRigthBtnThree(int res) {
        if (mRigthBtnThree != null) {
            mRigthBtnThree.setImageResource(res);
            mRigthBtnThree.setVisibility(View.VISIBLE);
            mRigthBtnThree.setClickable(true);
        }
    }

    /**
     * Clickable text is drawn in primary, disabled text in text_grey.
     */
    protected void clickableRightText(boolean clickable) {
        if (mRightText != null) {
            mRightText.setClickable(clickable);
            int textColor;
            if (clickable) {
                textColor = getResources().getColor(R.color.primary);
            } else {
                textColor = getResources().getColor(R.color.text_grey);
            }
            mRightText.setTextColor(textColor);
        }
    }

    public void setRightBtnRedot(boolean visible) {
        // Badge x is the button's screen x plus its width plus 20, and y is 10dp; example: button
        // at x 900 and 96 wide gives 1016. The badge is cached in the button's tag, so the
        // position comes from the first call.
        int[] position = new int[2];
        mRightBtn.getLocationOnScreen(position);
        BadgeView badgeView = (BadgeView) mRightBtn.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(this, mRightBtn);
            badgeView.setBadgePosition(position[0] + mRightBtn.getWidth() + 20, DensityUtil.dp2px(10.0f));
            mRightBtn.setTag(badgeView);
        }
        if (visible) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Sets the back icon through setLeftBtn, which also hides left text.
     */
    public void setBackBtn() {
        setLeftBtn(R.drawable.ic_titlebar_back);
    }

    /**
     * Changes visibility only, because the close view stays clickable from onCreate.
     */
    public void setLeftCloseBtn(boolean visible) {
        if (visible) {
            mLeftCloseView.setVisibility(View.VISIBLE);
        } else {
            mLeftCloseView.setVisibility(View.GONE);
        }
    }

    public void setRightBtn(int icon) {
        if (mRightBtn != null) {
            mRightBtn.setImageResource(icon);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setClickable(true);
            // The right icon also gets a touch area widened by expandRightBtnTouchRect.
            expandRightBtnTouchRect(mRightBtn);
            if (mRightText != null) {
                mRightText.setVisibility(View.GONE);
                mRightText.setClickable(false);
            }
        }
    }

    /**
     * 扩展点击事件范围
     */
    private void expandRightBtnTouchRect(View view) {
        // Adds 44dp as the fourth extent passed to expandTouchArea; the same method also widens
        // right and left text.
        ViewUtils.expandTouchArea(view, 0, 0, DensityUtil.dp2px(44.0f), 0);
    }

    /**
     * Resource variant that resolves the text and delegates to setRightText(String).
     */
    public void setRightText(int resid) {
        setRightText(getResources().getText(resid).toString());
    }

    public void setLeftText(int resid) {
        setLeftText(getResources().getText(resid).toString());
    }

    /**
     * Changes visibility only; clickability stays as setRightBtnTwoRes left it.
     */
    public void setRightBtnTwo(boolean visible) {
        mRightBtnTwo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRigthBtnThree(boolean visible) {
        mRigthBtnThree.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike the other visibility toggles, this also sets clickability to match.
     */
    public void setRightBtn(boolean visible) {
        mRightBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        mRightBtn.setClickable(visible);
    }

    /**
     * Showing the text hides the right icon and disables its click.
     */
    public void setRightText(String text) {
        if (mRightText != null) {
            mRightText.setText(text);
            mRightText.setVisibility(View.VISIBLE);
            mRightText.setClickable(true);
            expandRightBtnTouchRect(mRightText);

            if (mRightBtn != null) {
                mRightBtn.setVisibility(View.GONE);
                mRightBtn.setClickable(false);
            }
        }
    }

    /**
     * Showing the text hides the left icon and disables its click.
     */
    public void setLeftText(String text) {
        if (mLeftText != null) {
            mLeftText.setText(text);
            mLeftText.setVisibility(View.VISIBLE);
            mLeftText.setClickable(true);
            expandRightBtnTouchRect(mLeftText);
            if (mLeftBtn != null) {
                mLeftBtn.setVisibility(View.GONE);
                mLeftBtn.setClickable(false);
            }
        }
    }

    public void setRightTextColor(int resColor) {
        mRightText.setTextColor(resColor);
    }

    public void setLeftTextColor(int resColor) {
        mLeftText.setTextColor(resColor);
    }

    public void setTitleTextColor(int resColor) {
        mTitleView.setTextColor(resColor);
    }

    /**
     * When launched from splash, backToMain opens the main screen before finish closes this one.
     */
    public void onLeftClick(View v) {
        if (fromSplash) backToMain();
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back takes the same splash route before default handling.
        if (fromSplash) backToMain();
        super.onBackPressed();
    }

    /**
     * Close button follows the same splash rule as the left button.
     */
    public void onLeftCloseClick(View v) {
        if (fromSplash) backToMain();
        finish();
    }

    /**
     * Empty hook that subclasses override; right icon and right text both end up here.
     */
    public void onRightClick(View v) {
    }

    public void onTitleClick(View v) {
    }

    public void onRightBtnTwoClick(View v) {

    }

    public void onRightBtnThreeClick(View v) {

    }

    /**
     * Visitors skip the config refresh; every caller then opens the main screen at index 0.
     */
    private void backToMain() {
        if (!AccountManager.getInstance().isVisitor()) {
            ConfigUpdateManager.getInstance().refreshAll();
        }
        ActivityNavigator.openMainWithIndex(this, 0);
    }

    /**
     * Left icon and left text share onLeftClick, right icon and right text share onRightClick, and
     * ids not listed are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleBar_left_btn:
                case R.id.titleBar_left_text:
                    onLeftClick(v);
                    break;
                case R.id.titleBar_left_close_btn:
                    onLeftCloseClick(v);
                    break;
                case R.id.titleBar_right_btn:
                case R.id.titleBar_right_text:
                    onRightClick(v);
                    break;
                case R.id.titleBar_right_btn_two:
                    onRightBtnTwoClick(v);
                    break;
                case R.id.titleBar_right_btn_three:
                    onRightBtnThreeClick(v);
                    break;
                case R.id.titleBar_title:
                    onTitleClick(v);
                    break;
            }
        }
    };
}
