/*
 * Debug screen that shows either the app's own log entries or recent crash logs in one list,
 * switched through a title popup offering the two titles. Each load reads on an io thread and
 * delivers to result and error actions on the main thread. The last subscription is kept in a
 * field so onDestroy can cancel it. reloadByTitle chooses the loader from currentTitle, which the
 * title click updates.
 */
package com.qualatec.cloudcampus.module.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import logging.core.Logger;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.util.PopupHelper;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.FeedListAdapter;
import com.qualatec.cloudcampus.view.listview.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecentLogActivity extends TitleBarActivity {
    static final String TAG = RecentLogActivity.class.getSimpleName();

    @Bind(R.id.log_list)
    XListView mListView;

    @Override
    public void onInitTitle() {
        setTitleText("日志");
        // reloadByTitle matches currentTitle against these exact strings, so the popup entries and
        // this text must stay identical.
        currentTitle = "日志";
        setBackBtn();
        enableTitleBtn();
        titles.add("日志");
        titles.add("最近Crash");
    }

    String currentTitle;
    List<String> titles = new ArrayList<>();

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        // The clicked view's text is saved before the popup opens, so currentTitle holds the title
        // shown at click time.
        currentTitle = ((TextView) v).getText().toString();

        PopupHelper.showListPopup(v, titles, R.layout.item_behavior_check_title_pop_item, new LogTitleSelectListener(this));
    }

    @Override
    public int getContentView() {
        return R.layout.activity_recent_log;
    }

    FeedListAdapter<String> adapter;

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);

        adapter = new LogListAdapter(this, this, R.layout.log_list_item, new ArrayList<String>());

        mListView.setAdapter(adapter);

        // Load-more is off because each load reads the whole log at once.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new LogListViewListener(this));

        loadLocalLogs();
    }

    private Subscription subscription;
    private Observable<List<String>> logObservable;

    /**
     * 读取本地日志
     */
    private void loadLocalLogs() {
        String logs = Logger.readLogs();
        // With no log text nothing is loaded and the list keeps its current rows.
        if (logs != null) {
            // The subscribeOn(io) next to the source decides where the log is parsed; the later
            // subscribeOn(mainThread) makes the doOnSubscribe action run on the main thread.
            subscription = Observable.create(new LocalLogOnSubscribe(this, logs))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new LocalLogSubscribeAction(this))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LocalLogResultAction(this), new LocalLogErrorAction(this));
        }
    }

    /**
     * 读取crash日志
     */
    private void loadCrashLogs() {
        subscription = Observable.create(new CrashLogOnSubscribe(this))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new CrashLogSubscribeAction(this))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashLogResultAction(this), new CrashLogErrorAction(this));
    }

    final void reloadByTitle() {
        if (currentTitle.equals("日志")) {
            loadLocalLogs();
        } else if (currentTitle.equals("最近Crash")) {
            loadCrashLogs();
        }
    }

    public List<String> splitLogs(String origin) {
        // The marker is matched literally. "A*log_B*log_C" splits to [A, B, C], is reversed to [C,
        // B, A], and the last element, the text before the first marker, is dropped, giving [C,
        // B]. Text without any marker yields an empty list.
        List<String> logs = Arrays.asList(origin.split("\\*log_"));
        Collections.reverse(logs);

        return logs.subList(0, logs.size() - 1);
    }

    public int colorForLevel(String level) {
        // Any level starting with "E" is red and all others green, so "W" and "I" both come out
        // green.
        return level.startsWith("E") ? R.color.red : R.color.green;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the latest load is cancelled, because each load overwrites this field.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
