/*
 * Abstract base for paged lists of unfinished items, showing a pull-to-refresh recycler whose
 * paging is driven by a PageLoader that uses this activity as its data source. onInitData must run
 * before onInitView, because onInitView hands dataList to the loader and starts the first load.
 * The subclass supplies the adapter. When there is nothing to show, an empty view appears, with a
 * homework button for teachers only. On finish, the unchecked count is handed back to the caller
 * in the result intent. The local-storage data-source hooks report no items and store nothing.
 */
package com.qualatec.cloudcampus.module.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.module.homework.HomeUnCheckedActivity;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

public abstract class NotFinishedFeedActivity<T> extends TitleBarActivity implements PageLoader.DataSource<T> {
    protected static final String TAG = NotFinishedFeedActivity.class.getSimpleName();

    protected String searchKey;

    protected RecyclerAdapter<T> adapter;

    @Bind(R.id.pull_recycler_view)
    protected PullRecyclerView mPullRecycler;

    /**
     * The same list instance is shared with the PageLoader, and updateEmptyView checks it to
     * decide emptiness.
     */
    protected List<T> dataList;

    protected PageLoader pullController;

    protected CommonPageContext pageContext = null;

    protected RelativeLayout emptyView;

    /**
     * Of these request codes and keys, only the HOME pair is used by this class, in finish.
     */
    public static final int HOME_REQUEST_CODE = 2;
    public static final String HOME_COUNT_KEY = "homecount";

    public static final int NOTICE_REQUEST_CODE = 3;
    public static final String NOTICE_COUNT_KEY = "noticecount";

    public static final int CLASS_NOTICE_REQUEST_CODE = 4;

    public static final String CLASS_NOTICE_COUNT_KEY = "classnoticecount";
    /**
     * Read from the launching intent, with 0 as the default, and returned unchanged as the result
     * extra in finish.
     */
    protected int uncheckCount;

    public static final String UNCHECK_COUNT_KEY = "uncheckcount";

    @Override
    public int getContentView() {
        return R.layout.activity_homework;
    }

    @Bind(R.id.homework_btn)
    Button mHomeworkBtn;


    @Override
    public void onInitData(Bundle savedInstanceState) {
        // The list must exist before onInitView passes it to the PageLoader.
        dataList = new ArrayList<>();
        emptyView = (RelativeLayout) findViewById(R.id.empty_view_fl);
        emptyView.setVisibility(View.GONE);
        uncheckCount = getIntent().getIntExtra(UNCHECK_COUNT_KEY, 0);
    }

    @Override
    public void onInitView() {
        mPullRecycler.setLayoutManager(new XLinearLayoutManager(this));
        adapter = createAdapter();
        mPullRecycler.setAdapter(adapter);
        mPullRecycler.setLoadMoreEnabled(true);
        // The loader gets the shared adapter and dataList; startLoad triggers the first page
        // request.
        pullController = new PageLoader<T, CommonPageContext>(this, mPullRecycler, adapter, dataList);
        pullController.startLoad();
    }

    /**
     * Called once from onInitView, before the adapter is attached to the recycler.
     */
    protected abstract RecyclerAdapter createAdapter();

    protected void updateEmptyView() {
        if (StringUtils.isEmpty(dataList)) {
            emptyView.setVisibility(View.VISIBLE);
            // The homework button appears in the empty state only for the teacher role.
            if (UserRole.Teacher.equals(AccountManager.getInstance().getRole())) {
                mHomeworkBtn.setVisibility(View.VISIBLE);
            } else {
                mHomeworkBtn.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the saved page context for the current user. Only HomeUnCheckedActivity has a named
     * context type ("unCheckHomework").
     */
    protected CommonPageContext loadPageContext() {
        String pageContextType = "";
        long userId = AccountManager.getInstance().getUserId();
        if (this instanceof HomeUnCheckedActivity) {
            pageContextType = "unCheckHomework";
        }
        // restorePageContext is called twice, once for the null check and once to read its
        // context.
        return CommonPageContextBean.restorePageContext(pageContextType, userId) == null ? null : CommonPageContextBean.restorePageContext(pageContextType, userId).context;
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        // For subclasses other than HomeUnCheckedActivity, the result code stays -1 and the extra
        // key stays empty.
        int requestCode = -1;
        String key = "";
        if (this instanceof HomeUnCheckedActivity) {
            requestCode = HOME_REQUEST_CODE;
            key = HOME_COUNT_KEY;
        }
        // putExtra adds the count to the launching intent itself and returns it, so that intent
        // becomes the result data.
        setResult(requestCode, intent.putExtra(key, uncheckCount));
        super.finish();
    }

    /**
     * The local-storage hooks of the data source return no count and no items here, and the two
     * save hooks below do nothing.
     */
    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public List<T> queryItems(long fromId, long limit) {
        return null;
    }

    @Override
    public void replaceAll(List<T> data) {

    }

    @Override
    public void saveItems(List<T> data) {

    }
}
