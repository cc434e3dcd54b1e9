/*
 * Publish form row that only shows the host activity's tip text; it never blocks submission and
 * adds nothing to the collected data.
 */
package com.qualatec.cloudcampus.ui.common.publish.feature;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;

public class HintItem extends PublishItem {

    TextView hintView;

    public HintItem(Activity activity, int requestCode, int stubId) {
        super(activity, requestCode, stubId);
    }

    @Override
    public void initViews() {
        hintView = (TextView) rootView.findViewById(R.id.publish_hint);
        hintView.setText(host.getTipResId());
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public Bundle collectData() {
        // A null bundle means this row contributes no fields.
        return null;
    }

}
