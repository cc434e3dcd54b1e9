/*
 * Base for the rows of a publish form: a factory maps a code to a row type, each row inflates its
 * own ViewStub from the host activity and wires its views, and the host later asks each row
 * whether it is valid and for its data as a Bundle. Activity results reach a row through
 * handleActivityResult, matched by the requestCode the row keeps.
 */
package com.qualatec.cloudcampus.ui.common.publish.feature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.common.publish.PublishBaseActivity;

/**
 * 发布控件
 */
public abstract class PublishItem {

    View rootView;
    PublishBaseActivity host;
    public int requestCode = 0;
    public int stubId = 0;

    public PublishItem(Activity activity, int requestCode,
                       int stubId) {
        // The cast means every activity passed in must be a PublishBaseActivity.
        this.host = (PublishBaseActivity) activity;
        this.requestCode = requestCode;
        this.stubId = stubId;
        View v = activity.findViewById(stubId);
        ViewStub stub = (ViewStub) v;
        // If no view has this id, rootView stays null and initViews is not called.
        if (stub != null) {
            View view = stub.inflate();
            if (view != null) {
                this.rootView = view;
                ButterKnife.bind(activity, view);
                ButterKnife.bind(view);
                // initViews runs inside the superclass constructor, before subclass field
                // initializers, so fields set in initViews must not have initializers in the
                // subclass.
                initViews();
            }
        }
    }

    public void handleActivityResult(int requestCode, Intent data) {

    }

    public abstract void initViews();

    public abstract boolean isValid();

    public abstract Bundle collectData();

    public static PublishItem create(Activity activity, int value) {
        PublishItem item = null;
        // Codes 256, 4 and 16 give hint, text and record rows; any other code returns null. The
        // code also becomes the row's request code.
        switch (value) {
            case 256:
                item = new HintItem(activity, value, R.id.stub_hint);
                break;
            case 4:
                item = new TextItem(activity, value, R.id.stub_text);
                break;
            case 16:
                item = new RecordItem(activity,value, R.id.stub_record);
                break;
            default:
                break;
        }
        return item;
    }
}
