/*
 * Shows the contacts of one address-book group, named by the groupName extra, as an alphabetical
 * list with a letter header row before each run of names. buildSections sorts the group's people
 * by spell, drops entries without a name and inserts header entries into the same persons list,
 * recording their indexes in sectionPositions. The adapter and index bar hold these same lists, so
 * they are refilled in place. Tapping a name opens that user's profile and tapping the phone icon
 * dials the number.
 */
package com.qualatec.cloudcampus.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.account.config.type.PersonBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.address.service.ContactsManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.PhoneDialer;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.listfilter.IndexBarView;
import com.qualatec.cloudcampus.view.listfilter.PinnedHeaderListView;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import logging.core.Logger;

/**
 * 通讯录列表
 */
public class AddressListActivity extends TitleBarActivity {

    private final static String TAG = AddressListActivity.class.getSimpleName();

    @Bind(R.id.list_address)
    PinnedHeaderListView mPinnedList;
    @Bind(R.id.ll_address_isEmpty)
    View emptyView;

    private ContactAdapter adapter;
    /**
     * Holds real contacts and inserted header entries together, in display order.
     */
    private ArrayList<PersonBean> persons;//所有数据
    /**
     * Indexes in persons of the header entries, added in ascending order by buildSections.
     */
    private ArrayList<Integer> sectionPositions;//区段位置

    private IndexBarView indexBar;
    /**
     * Text for each row, parallel to persons on the first build, read by the index bar.
     */
    private ArrayList<String> sectionTitles;
    private String groupName;

    @Override
    public void onInitData(Bundle savedInstanceState) {
        sectionPositions = new ArrayList<>();
        persons = new ArrayList<>();
        sectionTitles = new ArrayList<>();
        // With no groupName extra, onInitView builds nothing and the list stays empty.
        groupName = getIntent().getStringExtra("groupName");
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText(groupName);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_address;
    }

    @Override
    public void onInitView() {

        // Must run before buildSections, which calls notifyDataSetChanged on the adapter created
        // here.
        setupListView();

        if(groupName != null) {
            List<PersonBean> groupPerson = AddressBookCache.getInstance().getGroupPersons(groupName);
            Logger.debug(groupPerson.toString());
            buildSections(groupPerson);
        }
    }

    /**
     * 将所有数据进行排序,然后添加字母分类的 　　
     */
    public void buildSections(List<PersonBean> personList) {
        int size = 0, pos = 0;
        String firstLetter = "";
        String currentLetter = "";
        String lastLetter = "";

        // The lists are cleared and refilled rather than replaced because the adapter and index
        // bar keep references to these exact objects.
        persons.clear();
        sectionPositions.clear();
        persons.addAll(personList);
        Collections.sort(persons, new PinyinComparator());

        // Removing shifts the next entry into slot i, so i-- makes the loop check that entry too.
        for(int i = 0;i<persons.size() ; i++) {
            if(persons.get(i).name == null || "".equals(persons.get(i).name)) {
                persons.remove(i);
                i--;
            }
        }
        size = persons.size();
        // i counts real contacts only and pos counts headers inserted so far, so i + pos is the
        // contact's current index. Example: sorted spells an, bai, bo give header A at 0 (pos 1),
        // then bai at index 2 gets B before it (pos 2), then bo at index 4 needs none, ending as
        // A, an, B, bai, bo with sectionPositions 0 and 2.
        for (int i = 0; i < size; i++) {

            firstLetter = persons.get(i + pos).pinYinName;
            currentLetter = "";
            // An empty pinyin gives an empty letter, which matches the starting lastLetter, so
            // such leading entries get no header.
            if (firstLetter.length() > 0) {
                currentLetter = firstLetter.substring(0, 1).toUpperCase(Locale.US);
            }
            sectionTitles.add(persons.get(i + pos).name);

            // 如果当前字母与上一字母不同，则增加一个字母索引项
            if (!lastLetter.equals(currentLetter)) {
                // A header is a PersonBean whose name and pinYinName are both the letter.
                PersonBean item = new PersonBean();
                item.name = currentLetter;
                item.pinYinName = currentLetter;
                persons.add(i + pos, item);
                sectionPositions.add(persons.indexOf(item));
                sectionTitles.add(i + pos, item.name);
                ++pos;
            }
            lastLetter = currentLetter;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 设置ListView
     */
    private void setupListView() {
        adapter = new ContactAdapter(this, persons, sectionPositions);
        mPinnedList.setAdapter(adapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // header view
        View view = inflater.inflate(R.layout.pager_behavior_nav, mPinnedList, false);
        mPinnedList.setPinnedHeaderView(view);

        // indexBarView
        indexBar = (IndexBarView) inflater.inflate(R.layout.indexbar_view, mPinnedList, false);
        // The index bar shares sectionTitles and sectionPositions, so it sees what buildSections
        // writes into them later.
        indexBar.setData(mPinnedList, sectionTitles, sectionPositions);
        mPinnedList.setIndexBarView(indexBar);

        // preview temporary pop view
        View previewView = inflater.inflate(R.layout.indexbar_preview_view, mPinnedList, false);
        mPinnedList.setPreviewView(previewView);

        // pinnedHeaderListView
        mPinnedList.setOnScrollListener(adapter);
        mPinnedList.setDivider(null);
    }

    /**
     * 通过姓名拼音进行排序
     */
    private class PinyinComparator implements Comparator {

        private Comparator collator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object o1, Object o2) {
            return compareByPinyin((PersonBean) o1, (PersonBean) o2);
        }

        /**
         * Plain String.compareTo on spell, so the order follows character codes and upper and
         * lower case sort apart.
         */
        public int compareByPinyin(PersonBean first, PersonBean second) {
            return first.spell.compareTo(second.spell);
        }
    }

    /**
     * ListView 联系人列表适配器
     */
    private class ContactAdapter extends BaseListAdapter<PersonBean> {

        public ContactAdapter(Context context, List<PersonBean> list
                , ArrayList<Integer> sectionPositions) {
            super(context, list, sectionPositions);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_address_list;
        }

        @Override
        protected int getSectionLayout() {
            return R.layout.pager_behavior_nav;
        }


        /**
         * 根据位置获取这个位置所在的区段位置.例如：B tag下的第一项，返回对应B tag的sectionPosition
         *
         * @param position  the position
         * @return 这个位置所在的区段位置
         *
         */
        @Override
        protected int getSectionPosition(int position) {
            // Finds a row's header by the first letter of its pinyin and returns the index of the
            // first entry whose name equals that letter. Example: in A, an, B, bai, bo, position 4
            // gives B and returns 2; a header row returns its own index, and a row with an empty
            // name returns 0.
            if (StringUtils.isNotEmpty(items.get(position).name)) {
                String firstLetter = items.get(position).pinYinName.substring(0, 1).toUpperCase(Locale.US);
                for (PersonBean item : items) {
                    if (item.name.equals(firstLetter)) {
                        return items.indexOf(item);
                    }
                }
            }
            return 0;
        }

        @Override
        public void bindSectionTitle(View view, final int position) {
            // The pinned header shows the name of the header entry found for this position.
            PersonBean item = this.getItem(getSectionPosition(position));
            TextView textView = (TextView) view;
            textView.setText(item.name);//加标头
        }

        @Override
        protected void convert(ViewHolder holder, final PersonBean item) {

            // View type 0 draws a contact row; any other type writes the header letter into
            // row_title.
            if (getItemViewType(holder.getPosition()) == 0) {
                TextView phoneView = (TextView) holder.findView(R.id.item_address_list_phone_icon);
                holder.setText(R.id.tv_address_name, item.name);
                holder.setOnClickListener(R.id.rl_address_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            // userId is turned into a String for the profile screen.
                            openContactProfile(item.userId + "");
                        }
                    }
                });

                // Without a number the icon and click handler are removed, because a recycled row
                // could otherwise keep another contact's listener.
                if (StringUtils.isEmpty(item.tel)) {
                    phoneView.setCompoundDrawables(null, null, null, null);
                    phoneView.setText("尚未绑定手机号");
                    phoneView.setOnClickListener(null);
                } else {
                    holder.setOnClickListener(R.id.item_address_list_phone_icon, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The person is passed to ContactsManager.addContact before the dialer
                            // opens with the stored number.
                            ContactsManager.getInstance().addContact(item);
                            Logger.debug("userId : " + item.userId);
                            PhoneDialer.dial(AddressListActivity.this, item.tel);
                        }
                    });

                    phoneView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_contact), null);
                    phoneView.setText("");
                }
            } else {
                holder.setText(R.id.row_title, item.name);
            }
        }

    }

    private void openContactProfile(String contactId) {
        ActivityNavigator.startUserProfile(this, contactId);
        // Each profile opening also reports the ADDRESS_ITEM_AVATAR stat event.
        StatEvent.ADDRESS_ITEM_AVATAR.reportEvent();
    }
    /**
     * 返回当前界面需要刷新的配置项列表
     *
     * @return 一组配置项
     */
    @Override
    public List<UpdateType> needConfig() {
        // Only the address book is requested for refresh on this screen.
        List<UpdateType> types = new ArrayList<UpdateType>();
        types.add(UpdateType.UpdateAddressBook);
        return types;
    }
}
