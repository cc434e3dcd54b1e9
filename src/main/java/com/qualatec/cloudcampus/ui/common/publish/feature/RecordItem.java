/*
 * Form row for an audio recording: tapping the label opens RecorderActivity to record, or to
 * replay when a file is already held, and the result fills filePath and duration. Deleting after
 * confirmation clears both. Each change redraws the label and delete button and posts
 * RefreshEvent2 on the default EventBus, and the row is valid only while a file path is held.
 */
package com.qualatec.cloudcampus.ui.common.publish.feature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.RefreshEvent2;
import com.qualatec.cloudcampus.media.RecorderActivity;

import org.greenrobot.eventbus.EventBus;

import logging.core.Logger;

public class RecordItem extends PublishItem {

    TextView recordText;
    View deleteButton;
    String filePath;
    int duration;

    public RecordItem(Activity activity, int requestCode, int stubId) {
        super(activity, requestCode, stubId);
    }

    @Override
    public void initViews() {
        recordText = (TextView) rootView.findViewById(R.id.publish_record);
        recordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no file yet the recorder opens plainly; otherwise it also gets the current
                // path and duration so it can play them back.
                if (StringUtils.isEmpty(filePath)) {
                    Intent intent = new Intent(host, RecorderActivity.class);
                    host.startActivityForResult(intent, requestCode);
                } else {
                    Intent intent = new Intent(host, RecorderActivity.class);
                    intent.putExtra("Test_Listening", true);
                    intent.putExtra("file_path", filePath);
                    intent.putExtra("audio_time", duration);
                    host.startActivityForResult(intent, requestCode);
                }
            }
        });

        deleteButton = rootView.findViewById(R.id.publish_record_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.showConfirmDialog(host, "是否确认删除？", new DialogUtil.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Clearing to an empty string makes isValid false and lets refreshView
                        // restore the default label and hide the delete button.
                        filePath = "";
                        duration = 0;
                        refreshView();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

    }

    @Override
    public void handleActivityResult(int requestCode, Intent data) {
        Logger.debug("onActivityResult:" + requestCode + "," + data);
        if (requestCode == Activity.RESULT_OK) {
            filePath = data.getStringExtra("Recorder_File_Path");
            // A missing duration extra falls back to 0, which leaves the label text unchanged in
            // refreshView.
            duration = data.getIntExtra("Recorder_Time", 0);
            refreshView();
        } else {
            host.finish();
        }
    }

    @Override
    public boolean isValid() {
        return StringUtils.isNotEmpty(filePath);
    }

    @Override
    public Bundle collectData() {
        Bundle b = new Bundle();
        b.putString("filePath", filePath);
        b.putInt("during", duration);
        return b;
    }


    private void refreshView() {
        if (StringUtils.isNotEmpty(filePath)) {
            // When duration is 0 the label keeps its previous text while the delete button still
            // shows.
            if (duration > 0)
                recordText.setText(formatDuration(duration));
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            recordText.setText(R.string.recorder);
            deleteButton.setVisibility(View.GONE);
        }
        // Posted on every refresh, including after a delete, since validity can change either way.
        EventBus.getDefault().post(new RefreshEvent2());
    }

    private String formatDuration(int during) {
        // Minutes appear only when nonzero: 75 gives 1'15'' and 45 gives 45''.
        return (during / 60 > 0 ? during / 60 + "'" : "") + (during % 60) + "''";
    }

}
