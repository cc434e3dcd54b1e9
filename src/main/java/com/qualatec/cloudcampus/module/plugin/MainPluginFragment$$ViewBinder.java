/*
 * Fills a MainPluginFragment's view fields from its inflated layout and clears them again,
 * building on the title fragment's binder so the inherited views are handled first. bind needs the
 * layout to exist already, and unbind drops the references.
 */
package com.qualatec.cloudcampus.module.plugin;

import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.jsbridge.YXYWebView;
import com.qualatec.cloudcampus.ui.base.TitleFragment$$ViewBinder;

public class MainPluginFragment$$ViewBinder<T extends MainPluginFragment> extends TitleFragment$$ViewBinder<T> {


    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Parent fields are bound before this class's own five fields.
        super.bind(finder, target, source);

        // findRequiredView throws, naming the field, when the id is missing, so a layout without
        // any of these ids fails here.
        target.containerView = finder.castView((FrameLayout)finder.findRequiredView(source, R.id.layout_plugin, "field 'containerView'"), R.id.layout_plugin, "field 'containerView'");
        target.emptyView = finder.findRequiredView(source, R.id.empty_view_fl, "field 'emptyView'");
        target.mainView = finder.findRequiredView(source, R.id.main_view, "field 'mainView'");
        target.webView = finder.castView((YXYWebView)finder.findRequiredView(source, R.id.yxy_webview, "field 'webView'"), R.id.yxy_webview, "field 'webView'");
        target.noNetView = finder.findRequiredView(source, R.id.uncheck_count_number_layout, "field 'noNetView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);


        // Nulling lets the detached views be garbage-collected.
        target.containerView = null;
        target.emptyView = null;
        target.mainView = null;
        target.webView = null;
        target.noNetView = null;
    }
}
