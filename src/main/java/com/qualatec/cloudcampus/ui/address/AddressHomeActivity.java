/*
 * Shows the address book as a two-tab pager: position 0 is an InstitutionPage listing address-book
 * groups, and position 1 is a ContactsPage of recent calls. onInitData fills pageClasses and
 * creates pagePool, and the adapter set in onInitView pulls page views from that pool by position.
 * The selected tab is kept in currentPage and mirrored on the PagerTab. The contacts list is
 * queried again each time the activity resumes.
 */
package com.qualatec.cloudcampus.ui.address;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.behavior.pager.BasePage;
import com.qualatec.cloudcampus.module.behavior.pager.PagePool;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.PagerTab;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录页面
 */

public class AddressHomeActivity extends TitleBarActivity {

    @Bind(R.id.indicator)
    PagerTab mIndicator;
    @Bind(R.id.vPager_activity_address_content)
    ViewPager mViewPager;

    /**
     * The title count also sets the pager's page count, so it must stay in step with the number of
     * entries added to pageClasses.
     */
    private String[] tabTitles = {"通讯录", "最近通话"};
    private PagePool<BasePage> pagePool;
    /**
     * The order of entries fixes each page's position; getContactsPage relies on ContactsPage
     * being at index 1.
     */
    private List<Class> pageClasses = new ArrayList<>();
    private int currentPage = 0;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.address_list);

    }

    @Override
    public int getContentView() {
        return R.layout.activity_address_home;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        pageClasses.add(InstitutionPage.class);
        pageClasses.add(ContactsPage.class);
        pagePool = new PagePool<>(this, pageClasses);
    }

    @Override
    public void onInitView() {
        mViewPager.setAdapter(new AddressPagerAdapter());
        mIndicator.setViewPager(mViewPager);
        mIndicator.selectTab(currentPage);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                mIndicator.selectTab(currentPage);
                // Position 1 is the recent-calls tab, so the stat event is reported each time it
                // is selected.
                if (i == 1) {
                    StatEvent.ADDRESS_PAGE_RECENTLY_CALL.reportEvent();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // getContactsPage returns null when position 1 holds anything other than a ContactsPage;
        // otherwise its list is reloaded on every resume.
        if (getContactsPage() != null) {
            getContactsPage().loadContacts();
        }
    }


    private ContactsPage getContactsPage() {
        BasePage page = pagePool.getPage(1);
        return page instanceof ContactsPage ? (ContactsPage) page : null;
    }


    @Override
    public List<UpdateType> needConfig() {
        List<UpdateType> updateTypes = new ArrayList<>();
        updateTypes.add(UpdateType.UpdateAddressBook);
        return updateTypes;
    }


    private class AddressPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view leaves the container; the page itself is looked up again from pagePool
            // by position.
            container.removeView(pagePool.getPage(position).getView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pagePool.getPage(position);
            // The page's view is both added and returned as the key object, which is why
            // isViewFromObject compares by identity.
            View view = pagePool.getPage(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

}
