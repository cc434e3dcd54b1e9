/*
 * Shows the recent-call list on the address book's second tab. initView binds the list and empty
 * views, gives the adapter a list that this page fills, and then calls loadContacts. That method
 * subscribes to the ContactsManager query and either swaps the rows in or, on error, hides the
 * list behind the empty view. Each row shows a name and call time. Tapping the icon passes the
 * matching address-book person to ContactsManager.addContact and then dials the number; tapping
 * the row opens the user's profile.
 */
package com.qualatec.cloudcampus.ui.address;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.module.behavior.pager.BasePage;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.address.bean.ContactsBean;
import com.qualatec.cloudcampus.ui.address.service.ContactsManager;
import com.qualatec.cloudcampus.util.PhoneDialer;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import rx.functions.Action1;

/**
 * 联系人（最近呼叫）
 */
public class ContactsPage extends BasePage<AddressHomeActivity> {
    private  static final String TAG = ContactsPage.class.getSimpleName();

    private XListView listView;
    private ContactsAdapter adapter;

    private TextView emptyView;
    private ArrayList<ContactsBean> contacts;

    public ContactsPage(Context typedContext, int position) {
        super(typedContext, position);
    }

    @Override
    public View createView() {
        return View.inflate(typedContext, R.layout.address_contacts_record, null);
    }

    @Override
    public void initView() {
        // The adapter holds this same list, so showContacts changes it in place instead of
        // replacing the reference.
        contacts = new ArrayList<>();
        listView = (XListView) view.findViewById(R.id.contacts_list);
        emptyView = (TextView) view.findViewById(R.id.contacts_empty_image_view);

        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new ContactsAdapter(typedContext, R.layout.item_contacts_layout, contacts);
        listView.setAdapter(adapter);

        loadContacts();
    }


    /**
     * Called from initView and from AddressHomeActivity.onResume, so it can run many times; each
     * result replaces the whole list.
     */
    public void loadContacts(){
        ContactsManager.getInstance().queryAllContacts().subscribe(new Action1<List<ContactsBean>>() {
            @Override
            public void call(List<ContactsBean> contactsBeen) {
                showContacts(contactsBeen);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showEmptyView();
            }
        });
    }
    /**
     * 展示列表
     */
    protected void showContacts(List<ContactsBean> contacts){
        // Clearing and then adding keeps the adapter's list instance. An empty result still shows
        // the list rather than the empty view, since only an error reaches showEmptyView.
        this.contacts.clear();
        this.contacts.addAll(contacts);

        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        Logger.debug("showEmptyView");
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }


    //列表适配器
    protected class ContactsAdapter extends BaseListAdapter2<ContactsBean> {

        public ContactsAdapter(Context context, int layoutId, List<ContactsBean> data) {
            super(context, layoutId, data);
        }

        @Override
        protected void convert(ViewHolder holder, final ContactsBean contact) {
            holder.setText(R.id.item_contacts_user_name, contact.userName);
            // The stored time is divided by 1000 before formatting, so 1500000 becomes 1500;
            // integer division drops any remainder.
            holder.setText(R.id.item_contacts_call_time, DateUtils.formatTime(contact.time / 1000L));
            //打电话
            holder.setOnClickListener(R.id.item_contact_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查询并添加到联系人
                    ContactsManager.getInstance().addContact(AddressBookCache.getInstance().findPerson(String.valueOf(contact.userId)));
                    Logger.debug("userId : " + contact.userId);
                    // phoneNumber must be non-null here, or trim throws; surrounding whitespace is
                    // stripped before dialing.
                    PhoneDialer.dial(typedContext, contact.phoneNumber.trim());
                }
            });

            //查看信息
            holder.setOnClickListener(R.id.item_contact_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // userId is converted to a String because openUserProfile passes the id as a
                    // String extra.
                    ActivityNavigator.openUserProfile(typedContext, String.valueOf(contact.userId));
                }
            });
        }
    }
}
