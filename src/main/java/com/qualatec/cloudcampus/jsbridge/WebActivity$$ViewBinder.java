/*
 * Binds six views of the web screen's layout to fields of a WebActivity, and clears them again.
 * bind looks up each id, which fails if the view is absent, and casts it to the field's type.
 * unbind nulls the same six fields.
 */
package com.qualatec.cloudcampus.jsbridge;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;

// Generated code from Butter Knife. Do not modify!
public class WebActivity$$ViewBinder<T extends WebActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so the error raised for a missing id or a
    // failed cast says which field was being bound.
    view = finder.findRequiredView(source, R.id.webview_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.webview_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.webview_error_view, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.webview_error_view, "field 'mErrorView'");
    view = finder.findRequiredView(source, R.id.webview_retry_btn, "field 'retryBtn'");
    target.retryBtn = finder.castView(view, R.id.webview_retry_btn, "field 'retryBtn'");
    view = finder.findRequiredView(source, R.id.webview_error_wifi_icon, "field 'errorWifiIcon'");
    target.errorWifiIcon = finder.castView(view, R.id.webview_error_wifi_icon, "field 'errorWifiIcon'");
    view = finder.findRequiredView(source, R.id.webview_error_notice_text, "field 'errorNoticeText'");
    target.errorNoticeText = finder.castView(view, R.id.webview_error_notice_text, "field 'errorNoticeText'");
  }

  /**
   * After this runs, any code in the target that reads these fields sees null.
   */
  @Override public void unbind(T target) {
    target.mContainer = null;
    target.mWebView = null;
    target.mErrorView = null;
    target.retryBtn = null;
    target.errorWifiIcon = null;
    target.errorNoticeText = null;
  }
}
