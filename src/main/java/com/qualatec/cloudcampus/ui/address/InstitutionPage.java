/*
 * Lists address-book group names on the first address tab and opens a group's address-book page
 * when a row is tapped. initView builds the views and adds a phone-binding header only when the
 * account has no mobile number. It then loads group names from AddressBookCache and asks
 * ConfigUpdateManager to refresh the address-book config, loading again on success. Results go
 * into a list the adapter shares, and a load error replaces the list with the empty view.
 */
package com.qualatec.cloudcampus.ui.address;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateCallback;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.module.behavior.pager.BasePage;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.listview.XListView;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import rx.functions.Action1;

public class InstitutionPage extends BasePage<AddressHomeActivity> {
    private  static final String TAG = InstitutionPage.class.getSimpleName();

    private XListView listView;
    private InstitutionAdapter adapter;

    private TextView emptyView;
    private List<String> institutions;

    public InstitutionPage(Context typedContext, int position) {
        super(typedContext, position);
    }

    @Override
    public View createView() {
        return View.inflate(typedContext, R.layout.address_contacts_record, null);
    }

    @Override
    public void initView() {
        institutions = new ArrayList<>();
        listView = (XListView) view.findViewById(R.id.contacts_list);
        emptyView = (TextView)view.findViewById(R.id.contacts_empty_image_view);
        // This page reuses the contacts layout, so the empty text is set here to the no-contacts
        // string.
        emptyView.setText(context.getString(R.string.no_contacts));
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new InstitutionAdapter(typedContext, R.layout.item_address_book_institution, institutions);

        //绑定手机号
        if (!AccountManager.getInstance().hasMobilePhone()) {
            // The header is added before the adapter is set below, so it sits above the group
            // rows.
            View bindPhoneHead = View.inflate(typedContext, R.layout.unbind_phone_bar, null);
            listView.addHeaderView(bindPhoneHead);
            bindPhoneHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the back button, no right button, and a null target class, so the
                    // binding screen gets a null toActivityClazz extra.
                    ActivityNavigator.openBindingPhone(typedContext, true, false, null);
                }
            });
        }
        listView.setAdapter(adapter);

        // Shows the cached group names right away; the refresh below may load them a second time.
        loadInstitutions();
        // 更新配置
        ConfigUpdateManager.getInstance().refreshConfig(UpdateType.UpdateAddressBook, new ConfigUpdateCallback() {
            @Override
            public void onSuccess() {
                // Reloads on success so the newly fetched groups replace the first result; failure
                // does nothing and leaves the current list in place.
                loadInstitutions();
            }

            @Override
            public void onFailure() {

            }
        });

    }
    public void loadInstitutions(){
        AddressBookCache.getInstance().observeGroupNames().subscribe(new Action1<List<String>>() {
            @Override
            public void call(List<String> strings) {
                showInstitutions(strings);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showEmptyView();
            }
        });
    }

    private void showInstitutions(List<String> groupNames){
        // An empty group list still shows the list with no rows; only an error reaches
        // showEmptyView.
        emptyView.setVisibility(View.GONE);
        institutions.clear();
        institutions.addAll(groupNames);
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void showEmptyView(){
        Logger.debug("showEmptyView");
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    //适配器
    protected class InstitutionAdapter extends BaseListAdapter2<String>{

        public InstitutionAdapter(Context context, int layoutId, List<String> data) {
            super(context, layoutId, data);
        }

        @Override
        protected void convert(ViewHolder holder, final String institution) {
            holder.setText(R.id.item_institution_name, institution);
            //点击进入到通话机构详情
            holder.setOnClickListener(R.id.item_institution_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the router-based address-book page with this group name as its
                    // groupName query parameter.
                    ActivityNavigator.openAddressBook(typedContext, institution);
                }
            });
        }
    }
}
