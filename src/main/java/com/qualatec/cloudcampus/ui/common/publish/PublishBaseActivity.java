/*
 * Base for publish screens that split their form into PublishItem handlers, one for each bit set
 * in the mask a subclass returns from getPublishType. Handlers are built in onCreate and then
 * looked up by request code. This routes onActivityResult to the right handler and lets subclasses
 * collect each handler's data through getFlagBundle. Subclasses also name a required subset of
 * bits. The title bar's right action is enabled only while every required handler is valid,
 * rechecked on each RefreshEvent2. hasPendingData reports whether any required handler already
 * holds valid input.
 */
package com.qualatec.cloudcampus.ui.common.publish;

import android.content.Intent;
import android.os.Bundle;

import com.google.common.collect.Lists;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.RefreshEvent2;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.ui.common.publish.feature.PublishItem;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布的Activity基类<BR>
 */

public abstract class PublishBaseActivity extends TitleBarActivity {

    /**
     * Each flag is a distinct bit, so adding flags equals OR-ing them; FLAG_3 + FLAG_5 is 4 + 16 =
     * 20.
     */
    public static final int PUBLISH_FLAG_1 = 0x1;
    public static final int PUBLISH_FLAG_2 = 0x1 << 1;
    public static final int PUBLISH_FLAG_3 = 0x1 << 2;
    public static final int PUBLISH_FLAG_4 = 0x1 << 3;
    public static final int PUBLISH_FLAG_5 = 0x1 << 4;
    public static final int PUBLISH_FLAG_6 = 0x1 << 5;
    public static final int PUBLISH_FLAG_7 = 0x1 << 6;
    public static final int PUBLISH_FLAG_8 = 0x1 << 7;
    public static final int PUBLISH_FLAG_9 = 0x1 << 8;

    /* 被选中的发布类型 */
    private int selectedType = 0;
    /* 所有的处理类 */
    private List<PublishItem> handlers = Lists.newArrayList();

    /**
     * Fixed order of the nine bits; handlers are created in this order, so lower bits come first
     * in handlers.
     */
    private List<Integer> allFlags = Lists.newArrayList(PUBLISH_FLAG_1, PUBLISH_FLAG_2, PUBLISH_FLAG_3,
            PUBLISH_FLAG_4, PUBLISH_FLAG_5, PUBLISH_FLAG_6,
            PUBLISH_FLAG_7, PUBLISH_FLAG_8, PUBLISH_FLAG_9);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandlers();
        // Runs once with a null event so the right action starts in the correct state before any
        // RefreshEvent2 arrives.
        enableRightClick(null);
    }

    private void initHandlers() {
        selectedType = getPublishType();
        // For a type of 276 (bits 4, 16 and 256), three handlers are created, for FLAG_3, FLAG_5
        // and FLAG_9.
        for (int flag : allFlags) {
            if ((selectedType & flag) != 0) {
                handlers.add(PublishItem.create(this, flag));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes double as flag values, so a result started with code 16 reaches the
        // handler whose requestCode is 16; unmatched codes are ignored.
        PublishItem item = findHandler(requestCode);
        if (item != null) {
            item.handleActivityResult(resultCode, data);
        }
    }

    private PublishItem findHandler(int requestCode) {
        for (PublishItem item : handlers) {
            // The first match wins; null is returned when no handler has this code.
            if (item.requestCode == requestCode) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取data
     */
    public Bundle getFlagBundle(int requestCode) {
        PublishItem item = findHandler(requestCode);
        return item != null ? item.collectData() : null;
    }

    /**
     * 用于检测当前的发布方式，{@link #PUBLISH_FLAG_1}的叠加
     */
    public abstract int getPublishType();

    public int getRequiredFlags() {
        return 0;
    }

    /**
     * 此处监听的目的是监测到合法状态则启动右键（PublishItem.isValid）<BR>
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void enableRightClick(RefreshEvent2 event) {
        int flags = getRequiredFlags();
        for (PublishItem item : handlers) {
            // A handler counts as required when its requestCode shares a bit with
            // getRequiredFlags. With the default of 0 none do, so the right action is always
            // enabled.
            if ((item.requestCode & flags) != 0) {
                if (!item.isValid()) {
                    clickableRightText(false);
                    return;
                }
            }
        }
        clickableRightText(true);
    }

    /**
     * 检测是否会输入
     */
    public boolean hasPendingData() {
        int flags = getRequiredFlags();
        for (PublishItem item : handlers) {
            if ((item.requestCode & flags) != 0) {
                // Unlike enableRightClick, a single valid required handler is enough to report
                // pending input.
                if (item.isValid()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.actiity_base_publish;
    }


    /**
     * 输入的提示资源
     */
    public int getInputHintResId() {
        return 0;
    }


    /**
     * 提示文字资源
     */
    public int getTipResId() {
        return 0;
    }

    /**
     * 是否启用eventbus<BR>
     */
    @Override
    public boolean hasEventBus() {
        return true;
    }

}
