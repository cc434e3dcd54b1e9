/*
 * Base screen for composing a post from text, up to maxPhotoCount photos, a recipient choice and
 * an optional scheduled time. Photo changes coming from BitmapListActivity reach onPhotosChanged,
 * which rebuilds the grid items and adds a trailing add tile while there is room. Teachers choose
 * classes through request 5 and managers choose teachers or groups through request 6; the results
 * become id lists and a label. Text and photo paths are cached as a draft under keys built from
 * the user id and the concrete class name. restoreDraft runs from onInitTitle, and finish either
 * saves or clears the draft depending on whether the right title button was tapped.
 */
package com.qualatec.cloudcampus.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.datepicker.DateTimePickerDialog;
import com.qualatec.cloudcampus.view.image.LineGridView;
import com.qualatec.cloudcampus.view.text.RichEditText;
import com.qualatec.cloudcampus.view.togglebutton.SwitchButton;
import com.qualatec.thrift.cloudcampus.NoticeScope;
import com.qualatec.thrift.cloudcampus.UpdateType;
import com.qualatec.thrift.cloudcampus.UserRole;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表框
 */
public abstract class PublishActivity extends BitmapListActivity {

    // key前缀
    private final String cacheKeyPrefix = AccountManager.getInstance().getUserId() + getClass().getSimpleName();
    // key-内容
    private final String contentCacheKey = cacheKeyPrefix + "content";
    // key-图片
    private final String imagesCacheKey = cacheKeyPrefix + "images";
    // 最大图片数
    protected int maxPhotoCount = 9;
    // 添加按钮
    protected boolean showAddButton = true;
    // 显示图片
    private BaseAdapter photoAdapter;
    /**
     * Used by editContainer to toggle the soft keyboard.
     */
    private InputMethodManager inputMethodManager;
    //检测帮我选和定时发送是否被开启
    protected boolean needCheckEnabled;
    /**
     * needTimerEnabled mirrors the timer switch, and needCheckEnabled mirrors the help switch; the
     * switch handlers set both.
     */
    protected boolean needTimerEnabled;

    // 显示图片
    private List<Object> photoItems = new ArrayList<Object>();
    /**
     * Positions into classNames returned by the class chooser. They are sent back on the next open
     * so earlier choices can be shown again, and they are null before the first choice.
     */
    private ArrayList<Integer> chosenClassPositions = null; // 发送班级

    /**
     * Filled in onInitData from the same ClassInfoManager source as selectedClassIds, active or
     * all, so that a position refers to the same class in both lists.
     */
    private ArrayList<String> classNames;       // 班级名称列表
    protected ArrayList<Long> selectedClassIds; // 已选班级id
    protected ArrayList<Long> selectedTeacherIds;   // 已选老师id

    /**
     * Group selection returned by the teacher chooser, keyed by string. It starts as an empty
     * HashMap and is passed back when the chooser is opened again.
     */
    private Map<String, List<Long>> selectedGroups;
    protected UserRole userRole;
    /**
     * Raw scope value from the teacher chooser, -1 until it returns; updateClassLabel maps it to a
     * NoticeScope.
     */
    protected int selectAllCount = -1;

    // 图片地址
    protected ArrayList<String> photoPaths = new ArrayList<>();
    // 是否点击发布，如果发布，清空草稿
    protected boolean publishClicked = false;
    /**
     * Marks the post as published so that finish clears the draft instead of saving it.
     */
    @Override
    public void onRightClick(View v) {
        publishClicked = true;
        super.onRightClick(v);
    }
    @Override
    public int getContentView() {
        return R.layout.activity_publish;
    }

    /**
     * Runs after the configuration from needConfig has loaded, so class names and ids are read
     * again and the recipient row is refreshed against fresh data.
     */
    @Override
    public void onConfigFinished() {
        super.onConfigFinished();
        onInitData(null);
        updateVisibility();
    }

    /**
     * The savedInstanceState argument is not read; onConfigFinished passes null.
     */
    @Override
    public void onInitData(Bundle savedInstanceState) {
        if(isTeacherMode()) {
            classNames = ClassInfoManager.getInstance().getActiveClassNames();  // 班级名称列表
            selectedClassIds = ClassInfoManager.getInstance().getActiveClassIds();
        }else {
            classNames = ClassInfoManager.getInstance().getClassNames();
            selectedClassIds = ClassInfoManager.getInstance().getClassIds();
        }

        selectedGroups = new HashMap<>();
        userRole = AccountManager.getInstance().getRole();
    }

    @Override
    public void onInitView() {
        super.onInitView();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 显示+
        photoItems.clear();
        photoItems.add(R.drawable.add_photo);
        photoAdapter = new PhotoGridAdapter(AppContext.getContext(), R.layout.item_grid_photo, photoItems);
        mGridView.setShowLine(false);
        mGridView.setAdapter(photoAdapter);

        mToggleHelp.setChecked(defaultNeedCheck());
        mToggleNote.setChecked(defaultNeedTimer());

        mContent.setHint(getContentHint());
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxContentLength())});
        // While a finger is down on the content field, the parent may not intercept the touches;
        // on ACTION_UP it may again. Returning false lets the editor still handle the event
        // itself.
        mContent.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.webView_publish_work) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        updateVisibility();
    }

    @Override
    public void onInitTitle(){
        // The draft is restored here; restoreDraft writes into mContent and rebuilds the photo
        // grid.
        restoreDraft();
    }


    /** 是否老师模式 */
    protected boolean isTeacherMode() {
        return false;
    }

    ////////////////////////////////////////界面提示/////////////////////////////////////////
    /** 刷新可视化 */
    private void updateVisibility(){
        // With several classes the id list is emptied each time this runs, so nothing is
        // preselected and the user must pick. With exactly one class it stays selected, its name
        // is shown and the row is not clickable.
        if ((StringUtils.isNotEmpty(selectedClassIds)) && selectedClassIds.size() > 1) {
            selectedClassIds.clear();
            mChooseClass.setVisibility(View.VISIBLE);
            mChooseClass.setClickable(true);
            mImageAdd.setVisibility(View.VISIBLE);
        } else if ((StringUtils.isNotEmpty(selectedClassIds)) && selectedClassIds.size() == 1) {
            mChooseClass.setVisibility(View.VISIBLE);
            mChooseClass.setClickable(false);
            mImageAdd.setVisibility(View.INVISIBLE);
            // Relies on classNames having the same element count as selectedClassIds, which
            // onInitData ensures by reading both from one source.
            mClass.setText(classNames.get(0));
        }

        // Managers always get a clickable recipient row, whatever the class count, because
        // chooseClass sends them to the teacher chooser.
        if (AccountManager.getInstance().isManager()) {
            mChooseClass.setVisibility(View.VISIBLE);
            mChooseClass.setClickable(true);
            mImageAdd.setVisibility(View.VISIBLE);
        }

        // needHelpCheck shows both the help row and its tip, while showHelpTip alone shows only
        // the tip.
        if (this.needHelpCheck()) {
            mHelpCheck.setVisibility(View.VISIBLE);
            mHelpTip.setVisibility(View.VISIBLE);
            mHelpText.setText(getHelpText());
            mTipText.setText(getHelpTipText());
        }

        if (this.showHelpTip()) {
            mHelpTip.setVisibility(View.VISIBLE);
            mTipText.setText(getHelpTipText());
        }

        // When the timer feature is on, only the switch row appears; the time row and its line
        // stay hidden until needTimer turns them on.
        if (isTimerEnabled()) {
            mNoteNotice.setVisibility(View.VISIBLE);
            mLayout_publish_time.setVisibility(View.GONE);
            mTimerLine.setVisibility(View.GONE);
        } else {
            mNoteNotice.setVisibility(View.GONE);
        }
        
        if (UserRole.Staff.equals(userRole)) {
            mClass.setHint("尚未选择收件人");
        }
    }

    /** 内容栏 */
    @Bind(R.id.webView_publish_work)
    protected RichEditText mContent;

    /** 图片 */
    @Bind(R.id.gridView_publish_photo)
    LineGridView mGridView;

    /**
     * Time-picking row; its visibility is driven by the timer switch in needTimer.
     */
    @Bind(R.id.ll_publish_time)
    View mLayout_publish_time;
    /** 帮我选 */
    @Bind(R.id.rl_publish_help)
    View mHelpCheck;
    /** 帮我选 */
    @Bind(R.id.switch_publish_needCheck)
    SwitchButton mToggleHelp;
    /** 帮我选提示 */
    @Bind(R.id.help_tip_layout)
    View mHelpTip;
    /** 定时发送 */
    @Bind(R.id.rl_timer_notice)
    View mNoteNotice;
    /**
     * The initial state comes from defaultNeedTimer in onInitView; changes are handled by
     * needTimer.
     */
    @Bind(R.id.switch_timer_button)
    SwitchButton mToggleNote;
    /** 班级选择 */
    @Bind(R.id.rl_publish_group)
    View mChooseClass;
    /**
     * Plus icon beside the recipient label, shown only when the row is clickable.
     */
    @Bind(R.id.image_add)
    View mImageAdd;
    /** 帮我选+提示 */
    @Bind(R.id.tv_publish_text)
    TextView mHelpText;
    /** 帮我选+提示 */
    @Bind(R.id.help_tip_text)
    TextView mTipText;
    /** 班级提示 */
    @Bind(R.id.tv_publish_class)
    TextView mClass;
    /** 定时提示 */
    @Bind(R.id.tv_publish_timer)
    TextView mTvTimer;

    /**
     * 获取EditText
     */
    protected EditText getContentEdit(){

        // Returns null whenever StringUtils.isEmpty treats the bound field as empty.
        if (!StringUtils.isEmpty(mContent)) {
            return mContent;
        }
        return null;
    }

    /**
     * 是否有输入内容
     */
    public boolean hasContent(){

        // Only the length is checked, so text made of spaces alone still counts as content.
        if (!StringUtils.isEmpty(mContent) && mContent.getText().length() != 0) {
            return true;
        }
        return false;
    }

    @OnClick(R.id.scroll_view)
    void editContainer(View v){
        // A tap on the scroll container toggles the keyboard, hiding it when it is shown and
        // showing it when it is hidden.
        inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 获取发布的内容
     */
    public String getContentText(){
        // Returns the raw text, without trimming.
        return mContent.getText().toString();
    }

    /**
     * 内容默认文字
     */
    abstract public String getContentHint();

    /**
     * 内容最大字数
     */
    abstract public int getMaxContentLength();

    /**
     * 设置内容默认值
     */
    protected void setContentHint(String text){
        mContent.setHint(text);
    }

    @Override
    public void onPhotosChanged(ArrayList<String> selectedPhotos) {
        // A null list is ignored. For example, with maxPhotoCount 9 and 3 paths the grid gets 4
        // items, the last being the add tile; with 9 paths it gets 9 items, no tile, and
        // showAddButton becomes false, which the adapter checks.
        if (selectedPhotos != null){
            // When called from BitmapListActivity this becomes the very list object the base class
            // stores, so edits made through photoPaths change that list too.
            this.photoPaths = selectedPhotos;
            photoItems.clear();

            for (String path : selectedPhotos){
                photoItems.add(path);
            }

            if(photoItems.size() < getMaxPhotoCount()){
                photoItems.add(R.drawable.add_photo);
                showAddButton = true;
            }else{
                showAddButton = false;
            }

            // Invalidating, rather than just notifying a change, makes the grid rebuild every
            // cell, because positions shift when the add tile appears or goes away.
            photoAdapter.notifyDataSetInvalidated();
        }
    }

    @OnClick(R.id.ll_publish_time)
    void timerViewClick(View v){

        //最大时间为次年12月31号
        String max = DateUtils.formatDate(DateUtils.parseDate((DateUtils.getCurrentYear()+1)+"-12-31 00:00", "yyyy-MM-dd HH:mm") , "yyyy-MM-dd HH:mm");
        //默认时间为当前时间1小时后
        long defaultLong = DateUtils.currentTimeSeconds();
        // Worked example: now = 1,000,000 s gives 1,003,600 s after adding one hour, then
        // 1,003,600,000 ms for formatMillis.
        defaultLong += 60*60;
        defaultLong *= 1000;
        String defaultTime = DateUtils.formatMillis(defaultLong);
        String currentTime = mTvTimer.getText().toString().trim();

        // The dialog is created once and reused; its listener puts the chosen time into mTvTimer
        // and reports a stat event.
        if (timerPicker == null) {
            timerPicker = new DateTimePickerDialog(this, new DateTimePickerDialog.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String selectDate) {
                    StatEvent.SENDNOTICE_PAGE_TIMESELECTEDDONE_BTN.reportEvent();
                    mTvTimer.setText(selectDate);
                }
            });
        }

        // The minimum is reset to the current time on every open, because the same dialog is
        // reused.
        timerPicker.setMinDate(DateUtils.formatMillis(DateUtils.currentTimeSeconds() * 1000L));
        timerPicker.setMaxDate(max);
        // While the label still shows the placeholder text, the preselected time is now plus one
        // hour; otherwise it is the time already chosen.
        if (getString(R.string.publish_notice_timer).equals(currentTime)) {
            timerPicker.setSelectedDate(defaultTime);
        } else {
            timerPicker.setSelectedDate(currentTime);
        }
    }

    private DateTimePickerDialog timerPicker;
    @Bind(R.id.timer_layout)
    public View timerLayout;

    /**
     * Managers go to the teacher/group chooser and teachers to the class chooser; any other role
     * gets no reaction.
     */
    @OnClick(R.id.rl_publish_group)
    void chooseClass(View v) {
        // 判断是否是管理员
        if (AccountManager.getInstance().isManager()) {
            openTeacherChooser(v);
        } else if (AccountManager.getInstance().isTeacher()) {
            openClassChooser(v);
        }
    }

    /** 班级选择 */
    private void openClassChooser(View v) {

        Intent intent = new Intent(this, ChooseClassActivity.class);
        // Null on the first open, when no positions have been chosen yet.
        intent.putIntegerArrayListExtra("chooseClassPos", chosenClassPositions);
        intent.putStringArrayListExtra("allClasses", classNames);

        startActivityForResult(intent, 5);
    }

    /** 老师选择 */
    private void openTeacherChooser(View v) {
        Intent intent = new Intent(this, ChooseTeacherActivity.class);
        // The cast is needed for putExtra; the map is the HashMap from onInitData or the map the
        // chooser last returned.
        intent.putExtra("choosedGroup", (Serializable) selectedGroups);
        startActivityForResult(intent, 6);
    }

    /** 是否显示帮我选 */
    public Boolean needHelpCheck() {
        return false;
    }

    protected Boolean showHelpTip(){
        return false;
    }

    /**
     * needHelpCheck, showHelpTip, defaultNeedCheck, isTimerEnabled and defaultNeedTimer all return
     * false here; subclasses override them to turn on the help row, tip, timer row and initial
     * switch states read in onInitView and updateVisibility.
     */
    public boolean defaultNeedCheck(){
        return false;
    }

    public Boolean isTimerEnabled(){
        return false;
    }

    public boolean defaultNeedTimer(){
        return false;
    }
    public String getHelpText() {
        return ResourceUtils.getString(R.string.publish_text_homework);
    }

    public String getHelpTipText() {
        return getResources().getString(R.string.need_help_toggle);
    }

    ///////////////////////////////////////////////事件////////////////////////////////////////
    @OnCheckedChanged(R.id.switch_publish_needCheck)
    void needCheck(boolean isChecked) {
        needCheckEnabled = isChecked;
    }

    @OnCheckedChanged(R.id.switch_timer_button)
    void needTimer(boolean isChecked) {
        // Turning the timer off also puts the placeholder text back, which makes getTimerMillis
        // return 0.
        needTimerEnabled = isChecked;
        if (needTimerEnabled) {
            mLayout_publish_time.setVisibility(View.VISIBLE);
            mTimerLine.setVisibility(View.VISIBLE);
            // 点击定时发送
            StatEvent.SENDNOTICE_PAGE_TIMER_BTN.reportEvent();
        } else {
            mLayout_publish_time.setVisibility(View.GONE);
            mTimerLine.setVisibility(View.GONE);
            mTvTimer.setText(R.string.publish_notice_timer);
        }
    }

    /** 班级提示线 */
    @Bind(R.id.view_timer_line)
    View mTimerLine;

    //////////////////////////////////////////////回调/////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request 5 counts only with result code 4660 from the class chooser, and the class ids
        // are rebuilt from scratch from the returned positions.
        switch (requestCode) {
            case 5: // 班级
                if (resultCode == 4660) {
                    chosenClassPositions = data.getIntegerArrayListExtra("chooseClassPos");

                    StringBuilder sb = new StringBuilder();
                    if (selectedClassIds == null)
                        selectedClassIds = new ArrayList<>();
                    else
                        selectedClassIds.clear();

                    // Positions index the class-id list that matches classNames. Positions outside it are skipped.
                    int posSize = chosenClassPositions.size();
                    ArrayList<Long> classIds = isTeacherMode() ? ClassInfoManager.getInstance().getActiveClassIds() : ClassInfoManager.getInstance().getClassIds();
                    for (int index : chosenClassPositions) {
                        if (StringUtils.isNotEmpty(classIds) && classIds.size() > index) {
                            selectedClassIds.add(classIds.get(index));
                            sb.append(classNames.get(index));
                            // The separator U+3001 goes after every name whose index differs from
                            // the last chosen position. For example, positions [0, 2] over names
                            // A, B, C give the label "A、C".
                            if (index != chosenClassPositions.get(posSize - 1))
                                sb.append("\u3001");
                        }
                    }

                    mClass.setText(sb.toString());
                    // The hint is cleared when any position was returned and set to the
                    // choose-class prompt when none were.
                    if (posSize != 0){
                        mClass.setHint("");
                    } else {
                        mClass.setHint(getResources().getString(R.string.publish_choose_class));
                    }
                }
                break;
            // A null result keeps the previous selection but still refreshes the label;
            // SELECT_ALL_COUNT falls back to -1 when it is missing.
            case 6: // 老师
                if (data != null) {
                    selectAllCount = data.getIntExtra("SELECT_ALL_COUNT", -1);
                    ArrayList<String> teacherIds = data.getStringArrayListExtra("SELECT_TEC_BEAN");
                    ArrayList<String> classIds = data.getStringArrayListExtra("SELECT_ClASS_BEAN");
                    selectedGroups = (Map<String, List<Long>>) data.getSerializableExtra("select_group");
                    selectedTeacherIds = toLongList(teacherIds);
                    selectedClassIds = toLongList(classIds);
                }
                updateClassLabel();
                break;
        }
        // The base class handles the photo requests 203 and 4; requests 5 and 6 match none of its
        // cases.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null or empty input yields a new empty list. Long.decode also accepts hex with a 0x prefix
     * and treats a leading 0 as octal, so "010" becomes 8, and non-numeric text throws
     * NumberFormatException.
     */
    private ArrayList<Long> toLongList(ArrayList<String> teacherIds) {
        ArrayList<Long> longList;
        if (StringUtils.isNotEmpty(teacherIds)) {
            longList = new ArrayList<>();
            for (String id : teacherIds) {
                longList.add(Long.decode(id));
            }
        } else {
            longList = new ArrayList<>();
        }
        return longList;
    }

    /**
     * 点击全选后界面显示
     */
    private void updateClassLabel() {
        // If no scope matches selectAllCount, or either id list is null, the label is emptied and
        // shows the no-contact hint.
        NoticeScope noticeScope = NoticeScope.findByValue(selectAllCount);
        if (noticeScope != null && selectedClassIds != null && selectedTeacherIds != null) {
            switch (noticeScope) {
                // Everyone: both id lists are cleared, so the scope alone defines the recipients.
                case notice_all:
                    mClass.setText(getString(R.string.all_contact));
                    selectedTeacherIds.clear();
                    selectedClassIds.clear();
                    break;
                // All staff plus some students: the label shows the class count, or "all staff"
                // when there are no classes, and teacher ids are dropped.
                case notice_allStaff_student:
                    if (selectedClassIds.size() > 0) {
                        mClass.setText(String.format(getString(R.string.allstaff_somestudent), selectedClassIds.size()));
                    } else {
                        mClass.setText(getString(R.string.all_staff));
                    }
                    selectedTeacherIds.clear();
                    break;
                // All students plus some staff: the label shows the teacher count, or "all
                // students and parents", and class ids are dropped.
                case notice_allStudent_staff:
                    if (selectedTeacherIds.size() > 0) {
                        mClass.setText(String.format(getString(R.string.allstudent_somestaff), selectedTeacherIds.size()));
                    } else {
                        mClass.setText(getString(R.string.all_studentAndParent));
                    }
                    selectedClassIds.clear();
                    break;
                case notice_staffAndStu:
                    // Explicit choice: with nothing chosen the hint is shown; otherwise the label
                    // is formatted with the teacher count first, then the class count.
                    if (StringUtils.isEmpty(selectedClassIds) && StringUtils.isEmpty(selectedTeacherIds)) {
                        mClass.setText(null);
                        mClass.setHint(getString(R.string.no_choose_contact));
                        break;
                    }
                    mClass.setText(String.format(getString(R.string.notice_class_and_teacher), selectedTeacherIds.size(), selectedClassIds.size()));
                    break;
            }
        } else {
            mClass.setText(null);
            mClass.setHint(getString(R.string.no_choose_contact));
        }
    }

    /**
     * 获取定时发布时间（秒），未设置时为0
     */
    protected long getTimerMillis(){
        // Despite the name, the result is epoch seconds; the label must still be the placeholder,
        // which gives 0, or text in the "yyyy-MM-dd HH:mm" pattern.
        String currentTime = mTvTimer.getText().toString().trim();

        if (getString(R.string.publish_notice_timer).equals(currentTime)) {
            return 0;
        }

        Date dateTime = DateUtils.parseDate(currentTime , "yyyy-MM-dd HH:mm");
        long timerMillis = dateTime.getTime();

        // Dividing the parsed milliseconds by 1000 gives seconds; for example, 1,003,600,000 ms
        // becomes 1,003,600.
        return timerMillis/1000;
    }

    public int getMaxPhotoCount() {
        return maxPhotoCount;
    }

    //////////////////////////////////////////////配置加载/////////////////////////////////////////////////
    @Override
    public List<UpdateType> needConfig(){
        // Non-managers need class info loaded before onConfigFinished reads it; for managers null
        // is returned and no update type is requested.
        if (!AccountManager.getInstance().isManager()) {
            return Lists.newArrayList(UpdateType.UpdateClasInfo);
        }

        return null;
    }

    /**
     * Items are path strings, optionally followed by one Integer drawable id used as the add tile.
     */
    private class PhotoGridAdapter extends BaseListAdapter2<Object> {
        public PhotoGridAdapter(Context context, int layoutId, List<Object> items) {
            super(context, layoutId, items);
        }

        @Override
        protected void convert(final ViewHolder holder, Object item) {
            final ImageView imageView = (ImageView) holder.getView(R.id.imgView_publish_photo);
            ImageButton imageBtn = (ImageButton) holder.getView(R.id.imgBtn_delete);

            // The add tile is recognised by its position, the last one while showAddButton is
            // true, not by the type of the item.
            if (showAddButton&&holder.getPosition() == photoItems.size() - 1) { // 显示更多按钮
                imageBtn.setVisibility(View.GONE);
                // Cancels any pending image load into this reused view, so that an earlier photo
                // cannot replace the add icon.
                ImageLoaderUtils.cancelDisplay(imageView);
                imageView.setImageResource(R.drawable.selector_addphoto_camera);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PublishActivity.this, PhotoSelectedGridActivity.class);
                        PhotoSelectedGridActivity.GalleryOptions options = new PhotoSelectedGridActivity.GalleryOptions();
                        // With any limit other than 9 the reported count grows by the gap. For
                        // example, a limit of 6 with 2 photos reports 2 + 9 - 6 = 5.
                        if (getMaxPhotoCount() == 9){
                            options.alreadySelectedCount = photoPaths.size();
                        } else {
                            options.alreadySelectedCount = photoPaths.size() + 9 - getMaxPhotoCount();
                        }
                        intent.putExtra("gallery_options", options);
                        startActivityForResult(intent, 203);
                    }
                });
            }
            else {
                // In this branch the item is a path string, wrapped in a file scheme URI for the
                // image loader.
                ImageLoaderUtils.displayDefaultImage(ImageDownloader.Scheme.FILE.wrap((String) item), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the current list to the base class first, so that preview sends
                        // exactly what the grid shows.
                        setPhotoPaths(photoPaths);
                        preview(v);
                    }
                });
                imageBtn.setVisibility(View.VISIBLE);
                imageBtn.setImageResource(R.drawable.ic_delete);
                holder.getView(R.id.imgBtn_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 从adapter中移除
                        photoItems.remove(holder.getPosition());
                        photoPaths.remove(holder.getPosition());
                        onPhotosChanged(photoPaths);
                    }
                });
                // preview reads this position back through R.id.photo_index.
                imageView.setTag(R.id.photo_index, "" + holder.getPosition());
            }
        }
    }

    //////////////////////////////////////////////////草稿///////////////////////////////////////////
    @Override
    public void finish(){
        // 保存草稿
        if(publishClicked) {
            // publishClicked is set only by onRightClick, so leaving any other way keeps the
            // current text and photos as a draft.
            clearDraft();   // 发布点击后，清空草稿
        } else {
            saveDraft();
        }
        super.finish();
    }
    /**
     * 恢复草稿
     */
    protected void restoreDraft(){

        // Draft keys depend on the user id and the concrete class name, so each user and each
        // subclass screen has its own draft.
        String content = CacheHelper.getString(MainApplication.getContext(), contentCacheKey);
        ArrayList<String> photoPathsCached = (ArrayList<String>) CacheHelper.getObject(MainApplication.getContext(), imagesCacheKey, ArrayList.class);

        if (StringUtils.isNotEmpty(content)) {
            mContent.setText(content);
            mContent.setSelection(mContent.length());
        }

        // Cached paths are added to the list and handed to the base class, so both classes start
        // from the same list.
        if (photoPathsCached != null){
            photoPaths.addAll(photoPathsCached);
            setPhotoPaths(photoPaths);
        }

        // Runs with or without a draft, so the grid is always rebuilt, at minimum with only the
        // add tile.
        onPhotosChanged(photoPaths);
    }

    /**
     * 保存草稿
     */
    protected void saveDraft(){
        // The lifetime in seconds is the time left until DateUtils.expireTimeSeconds(). Empty
        // content is saved as well.
        CacheHelper.putString(MainApplication.getContext(), contentCacheKey, String.valueOf(mContent.getText()), (int) (DateUtils.expireTimeSeconds() - DateUtils.currentTimeSeconds()));
        // Saves photoPaths, the list as of the last onPhotosChanged call, with the same lifetime
        // as the text.
        CacheHelper.putObject(MainApplication.getContext(), imagesCacheKey, photoPaths, (int) (DateUtils.expireTimeSeconds() - DateUtils.currentTimeSeconds()));
    }

    /**
     * 清除草稿
     */
    protected void clearDraft(){
        // Removes both keys, so the next restoreDraft finds no text and no paths.
        CacheHelper.remove(MainApplication.getContext(), contentCacheKey);
        CacheHelper.remove(MainApplication.getContext(), imagesCacheKey);
    }
}
