/*
 * A screen that reuses the shared empty-view layout to tell the user a plugin is not supported,
 * shows an update button that opens the app update dialog, and titles itself with the plugin name
 * passed in the intent.
 */
package com.qualatec.cloudcampus.module.plugin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.player.ShareManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;

public class PluginIncompatibleActivity extends TitleBarActivity {

    /**
     * Intent extra key for the plugin name that is shown as the title.
     */
    public static final String EXTRA_PLUGIN_NAME = "plugin_name";

    private String pluginName;

    @Bind(R.id.empty_view_btn)
    Button btnEmpty;
    @Bind(R.id.empty_view_ico_tv)
    TextView tvEmptyTip;

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // getStringExtra gives null when the extra is absent, which onInitTitle handles with a
        // fallback title.
        pluginName = getIntent().getStringExtra(EXTRA_PLUGIN_NAME);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        tvEmptyTip.setText(R.string.plugin_incompatible_tip);
        btnEmpty.setVisibility(View.VISIBLE);
        // The layout's button is turned into an update button for this screen.
        btnEmpty.setText(R.string.update_right_now);
    }

    @Override
    public void onInitTitle() {
        // An absent or empty name falls back to a generic prompt title.
        setTitleText(StringUtils.isNotEmpty(pluginName) ? pluginName : "提示");
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.base_empty_view;
    }

    @OnClick(R.id.empty_view_btn)
    public void updateApp() {
        ShareManager.getInstance().showUpdateDialog((Context) this);
    }
}
