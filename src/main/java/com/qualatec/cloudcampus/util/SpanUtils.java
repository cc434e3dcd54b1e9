/*
 * Builds styled text. It colors a whole string or a range, makes user names clickable and
 * highlights the bracketed part of a LinkText. It also linkifies a TextView in place, rewriting
 * detected web addresses so they open WebActivity. The linkify, addLinks and applySpans entry
 * points all end in linkifyWithColor, which defaults to the cyan link color and
 * CustomMovementMethod. Three span classes carry the click behavior: UrlClickSpan for detected
 * addresses, UserClickSpan for user profiles and LinkClickSpan for routed page links.
 */
package com.qualatec.cloudcampus.util;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.view.text.CustomMovementMethod;
import com.qualatec.thrift.cloudcampus.LinkText;

import logging.core.Logger;

public class SpanUtils {

    public static SpannableStringBuilder redHighlight(String s1) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(s1);
        ForegroundColorSpan fc = new ForegroundColorSpan(MainApplication.getContext().getResources().getColor(R.color.garden_red_bg));
        // Colors the whole string; an empty string gives an empty span that paints nothing.
        ssb.setSpan(fc, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public static SpannableStringBuilder highlight(String s1) {
        return redHighlight(s1);
    }

    /**
     * color is a color resource id, resolved here; start and end must lie within s1 with start not
     * after end, or setSpan throws.
     */
    public static SpannableStringBuilder colorRange(String s1,int start,int end, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(s1);
        ForegroundColorSpan fc = new ForegroundColorSpan(MainApplication.getContext().getResources().getColor(color));
        ssb.setSpan(fc, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }


    public static void linkify(final TextView textView, boolean isCustomMovementMethod){
        linkifyWithColor(textView, R.color.classGroup_tv_cyan, isCustomMovementMethod);
    }

    public static void linkify(final TextView textView) {
        linkify(textView, true);
    }

    /**
     * Behaves exactly like linkify(textView): cyan links with CustomMovementMethod.
     */
    public static void addLinks(TextView textView) {
        linkify(textView);
    }

    public static void applySpans(TextView textView) {
        linkify(textView);
    }

    public static void linkify(final TextView textView, int color) {
        linkifyWithColor(textView, color, true);
    }

    private static void linkifyWithColor(final TextView textView, int linkColorStyle, boolean isCustomMovementMethod) {
        final Context context = textView.getContext();
        // Linkify first marks the web addresses in the view's text with URLSpans; a copy of that
        // text is then edited and set back on the view.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        final Spannable spannable = new SpannableString(textView.getText());
        //将识别出的网址替换为自定义点击的链接
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // Each URLSpan is swapped for a UrlClickSpan over the same range, so a tap opens
        // WebActivity with that address instead of running the default URLSpan action, and the
        // link loses its underline.
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new UrlClickSpan(span.getURL());
            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        // Resolved from a color resource id; this tints every link in the view.
        textView.setLinkTextColor(context.getResources().getColor(linkColorStyle));

        // Without the flag the view keeps whatever movement method it has after Linkify.
        if(isCustomMovementMethod) {
            textView.setMovementMethod(CustomMovementMethod.getInstance());
        }
    }

    /**
     * The whole string becomes a cyan link that opens the profile of the given user id when
     * tapped.
     */
    public static SpannableStringBuilder makeUserClickable(Context context, String s1, long id) {
        SpannableStringBuilder ssbl = new SpannableStringBuilder(s1);
        UserClickSpan clickSpan = new UserClickSpan(context, id);
        ssbl.setSpan(clickSpan, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fc = new ForegroundColorSpan(context.getResources().getColor(R.color.classGroup_tv_cyan));
        ssbl.setSpan(fc, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssbl;
    }

    /**
     * Keeps its own copy of the address and opens it in WebActivity using the tapped view's
     * context.
     */
    private static class UrlClickSpan extends URLSpan {

        private String url;

        public UrlClickSpan(String url) {
            super(url);
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();
            WebActivity.start(context, url);
        }
    }

    /**
     * Opens the profile of userId, passed as a string; the click uses the tapped view's context,
     * not the stored one.
     */
    public static class UserClickSpan extends ClickableSpan {
        private static final String TAG = UserClickSpan.class.getSimpleName();
        private long userId;
        private Context context;

        public UserClickSpan(Context context, long userId) {
            this.userId = userId;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Logger.d("onClick  userId= "+userId);
            ActivityNavigator.openUserProfile(widget.getContext(),String.valueOf(userId));
        }
    }

    public static class LinkClickSpan extends ClickableSpan {

        private Activity activity;

        private String url;

        public LinkClickSpan(Activity activity, String url) {
            this.url = url;
            this.activity = activity;
        }

        /**
         * super is not called, so this span neither applies the link color nor underlines; the
         * text keeps colors from other spans, such as the cyan one in buildLinkText.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

            // Adds enter_type=scope_link to the page URL and lets UrlRouter open it from the
            // stored activity.
            PageUrl pageUrl = new PageUrl(url);
            pageUrl.addParam("enter_type", "scope_link");
            UrlRouter.getInstance().open(activity, pageUrl);

        }
    }

    /**
     *
     * @param context which Context used to start
     * @param linkText linkText to build from
     * @param size text size in dp of the highlighted range
     * @return SpannableStringBuilder as style to use in TextView
     */
    public static SpannableStringBuilder buildLinkText(Context context, LinkText linkText,int size) {

        // If StringUtils.isEmpty judges either argument empty, the result is an empty builder.
        if( StringUtils.isEmpty(linkText) || StringUtils.isEmpty(context)){
            return new SpannableStringBuilder();
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(linkText.text);
        // The highlight runs from the first 「 to the last 」, brackets included; e.g. "See 「Notice」
        // now" gives s = 4 and e = 12. If a bracket is missing or they are out of order, the text
        // comes back unstyled.
        int s = linkText.text.indexOf("「");
        int e = linkText.text.lastIndexOf("」") + 1;
        if (s < 0 || e <= s || e > ssb.length()) {
            return ssb;
        }
        ForegroundColorSpan fc = new ForegroundColorSpan(context.getResources().getColor(R.color.classGroup_tv_cyan));
        ssb.setSpan(fc, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // size is in dp and is converted to pixels for the highlighted range only.
        AbsoluteSizeSpan as = new AbsoluteSizeSpan(DensityUtil.dp2px((float)size));
        ssb.setSpan(as, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without links, or when context is not an Activity, the range stays colored and resized
        // but is not clickable.
        if (!StringUtils.isNotEmpty(linkText.getLinks()) || !(context instanceof Activity)) {
            return ssb;
        }

        // Only the first link is used, and it covers the whole bracketed range.
        String url = linkText.getLinks().get(0).link;
        LinkClickSpan linkClickSpan = new LinkClickSpan((Activity) context, url);
        ssb.setSpan(linkClickSpan, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

}
