/*
 * Free-text form row: it shows the host's input hint when one is given, posts RefreshEvent2 after
 * every edit, is valid once any character is entered and returns the text under the key text.
 */
package com.qualatec.cloudcampus.ui.common.publish.feature;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.RefreshEvent2;

import org.greenrobot.eventbus.EventBus;

public class TextItem extends PublishItem {

    EditText textInput;

    public TextItem(Activity activity, int requestCode, int stubId) {
        super(activity, requestCode, stubId);
    }

    @Override
    public void initViews() {
        textInput = (EditText) rootView.findViewById(R.id.publish_text);
        // A resource id of 0 or less means no hint, so the layout's own hint stays.
        if (host.getInputHintResId() > 0) {
            textInput.setHint(host.getInputHintResId());
        }
        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posted after each change, including clearing the field, because validity can
                // flip in both directions.
                EventBus.getDefault().post(new RefreshEvent2());
            }
        });
    }

    @Override
    public boolean isValid() {
        return textInput.getText().length() > 0;
    }

    @Override
    public Bundle collectData() {
        Bundle b = new Bundle();
        // String.valueOf turns the Editable into a plain String; an empty field yields an empty
        // string.
        b.putString("text", String.valueOf(textInput.getText()));
        return b;
    }
}
