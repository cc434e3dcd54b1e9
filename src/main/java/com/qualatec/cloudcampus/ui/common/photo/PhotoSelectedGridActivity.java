/*
 * Shows the device's images from MediaStore in a three-column grid so the user can either tick
 * several (up to 9 minus the count already chosen elsewhere) or, in preview-only mode, tap one
 * image to crop. onInitData reads the options and starts LoadPhotosTask. That task queries
 * MediaStore, builds the folder list on the first all-photos load, fills imagePaths and hands a
 * new adapter to the UI thread. Choosing a folder in the popup posts "hide" through EventBus, and
 * the handler reloads the grid for that folder. The selection lives in
 * galleryOptions.selectedPaths; both checkbox listeners change it and the pager result replaces
 * it. Results go back to the caller as extras on the launching intent.
 */
package com.qualatec.cloudcampus.ui.common.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.AppContext;
import com.qualatec.common.util.CameraIntentHelper;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.image.PauseOnScrollListener;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.ui.common.CropActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.core.Logger;

/**
 * Grid positions, checkbox tags and pager indexes all refer to imagePaths. In the all-photos view,
 * index 0 of that list is the "Camera" entry.
 */
public class PhotoSelectedGridActivity extends TitleBarActivity {
  private static final String TAG = PhotoSelectedGridActivity.class.getSimpleName();
  /**
   * Extra keys read from a request-101 result to switch to another folder.
   */
  public static final String EXTRA_LOAD_PATH = "load_path";
  public static final String EXTRA_FOLDER_NAME = "folder_name";
  /**
   * Static, so the EventBus handler can dismiss whichever popup showFolderPopup created last.
   */
  private static PopupWindow folderPopup;
  // title
  @Bind(R.id.tv_media_folder_switch)
  TextView mFolderSwitchTv;
  // footer bar
  private View footerBar;
  @Bind(R.id.btn_media_finish)
  Button mFinishBtn;
  // content
  @Bind(R.id.gv_media_in_folder)
  GridView mPhotosGridView;
  /**
   * Created on the background thread in LoadPhotosTask and attached to the grid only in
   * onPostExecute.
   */
  private BaseAdapter gridAdapter;
  /**
   * Folder loaded last; the popup and request 101 reload only when the newly chosen path differs
   * from it.
   */
  private String lastFolderPath;
  /**
   * Null or empty means the all-photos view, which adds the camera tile at index 0 and, on the
   * first load, builds the folder list.
   */
  private String folderPath;
  private String folderName;
  private ListView folderListView;

  /**
   * Written by the popup row click just before "hide" is posted, and read by onEventMainThread.
   */
  private int selectedFolderIndex;
  private View popup;
  private BaseListAdapter2<AlbumFolder> folderAdapter;
  /**
   * List the grid currently shows; replaced as a whole on every load.
   */
  private ArrayList<String> imagePaths;
  /**
   * Saved in onSaveInstanceState and restored in onCreate, so the request-202 result can still
   * find the captured file.
   */
  protected File cameraFile;// 照相机拍照得到的图片
  /**
   * Built only once; entry 0 is the all-photos pseudo folder with an empty path.
   */
  private ArrayList<AlbumFolder> folders;
  private CropActivity.CropOptions cropOptions;
  /**
   * Comes from the "gallery_options" extra, or defaults in onInitData; its selectedPaths list is
   * shared by the checkboxes, the finish button and the pager.
   */
  private GalleryOptions galleryOptions;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Recovers the capture target if the activity was recreated while the camera app was open.
    if (savedInstanceState != null) {
      File file = (File) savedInstanceState.getSerializable("captureFile");
      if (file != null) this.cameraFile = file;
    }
  }

  @Override
  public boolean hasEventBus() {
    return true;
  }

  @Override
  public boolean canSwipeBack() {
    return false;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("captureFile", cameraFile);
  }

  @Override
  public void onInitTitle() {
    setTitleText("所有照片");
    // In preview-only mode nothing is ticked, so the finish button and the preview action are
    // hidden.
    if (galleryOptions.previewOnly) {
      mFinishBtn.setVisibility(View.GONE);
      setRightText("");
    } else {
      setRightText(R.string.album_pic_preview);
    }
  }

  @Override
  public void onInitView() {
    super.onInitView();
    footerBar = findViewById(R.id.rl_album_footer_bar);
  }

  private void updateFinishButton() {
    // The count and the limit come from selectedPaths and alreadySelectedCount, e.g. 2 ticked with
    // 3 already chosen gives the arguments 2 and 6.
    if (galleryOptions.selectedPaths != null && galleryOptions.selectedPaths.size() > 0) {
      mFinishBtn.setText(String.format(
          getResources().getString(R.string.album_sure_format),
          galleryOptions.selectedPaths.size(),
          9 - galleryOptions.alreadySelectedCount));
    } else {
      mFinishBtn.setText(getResources().getString(R.string.album_sure));
    }
  }

  @Override
  public void onLeftClick(View view) {
    // Returns the launching intent unchanged as the cancel result.
    setResult(Activity.RESULT_CANCELED, getIntent());
    finish();
  }

  @Override
  public void onRightClick(View view) {
    // Previews only the ticked images, starting at the first one; nothing happens when nothing is
    // ticked.
    if (galleryOptions.selectedPaths != null && galleryOptions.selectedPaths.size() > 0) {
      startPagerActivity(galleryOptions.selectedPaths, 0);
    }
  }

  @Override
  public int getContentView() {
    return R.layout.activity_album;
  }

  @Override
  public void onInitData(Bundle savedInstanceState) {
    super.onInitData(savedInstanceState);
    galleryOptions = (GalleryOptions) getIntent().getSerializableExtra("gallery_options");
    cropOptions = (CropActivity.CropOptions) getIntent().getSerializableExtra("crop_options");

    // Fallback: no selection, nothing chosen before, multi-select mode.
    if (galleryOptions == null) {
      galleryOptions = new GalleryOptions(null, 0, false);
    }

    // 初始化数据
    new LoadPhotosTask().execute();
  }

  @OnClick(R.id.rl_media_folder_switch)
  public void selectFolder(View view) {
    toggleFolderPopup();
  }

  @OnClick(R.id.tv_media_folder_switch)
  public void switchFolder(View view) {
    toggleFolderPopup();
  }

  @OnClick(R.id.ivRightBlack)
  public void switchFolder_rl(View view) {
    toggleFolderPopup();
  }

  @OnClick(R.id.btn_media_finish)
  public void sure(View view) {
    Bundle bundle = new Bundle();
    // Makes sure the caller always gets a "selected_pic" list, even an empty one.
    if (galleryOptions.selectedPaths == null) galleryOptions.selectedPaths = new ArrayList<String>();
    bundle.putStringArrayList("selected_pic", galleryOptions.selectedPaths);
    getIntent().putExtras(bundle);
    setResult(Activity.RESULT_OK, getIntent());
    finish();
  }

  /**
   * The pager gets the list to page through plus the current selection, and replies on request
   * 100.
   */
  private void startPagerActivity(ArrayList<String> allPics, int index) {
    Intent intent = new Intent(PhotoSelectedGridActivity.this, PhotoSelectedPagerActivity.class);
    intent.putStringArrayListExtra("all_pic_path", allPics);
    intent.putStringArrayListExtra("selected_pic", galleryOptions.selectedPaths);
    intent.putExtra("selected_pic_index", index);
    intent.putExtra("selected_pic_count", galleryOptions.alreadySelectedCount);
    startActivityForResult(intent, 100);
  }

  /**
   * Reuses the cropOptions passed in by the caller and sets the image path on it; the result comes
   * back on request 16.
   */
  private void startCrop(String selectedImagePath) {
    // 裁剪
    cropOptions.imagePath = selectedImagePath;
    CropActivity.startForResult(
        PhotoSelectedGridActivity.this,
        16,
        cropOptions);
  }

  /**
   * Builds a fresh popup below the footer bar on every call; showFolderPopup returns early while
   * folders is still empty.
   */
  private void toggleFolderPopup() {
    showFolderPopup(footerBar, folders);
  }

  /**
   * Groups the cursor rows by parent directory in first-seen order. The cursor is sorted newest
   * first, so each thumbnail is the newest image. Example: /a/x, /b/y, /a/z gives [all(3, x), a(2,
   * x), b(1, y)].
   */
  private void buildFolders(Cursor cursor) {
    if (folders == null) {
      folders = new ArrayList<AlbumFolder>();
      HashMap<String, AlbumFolder> folderTemp = new HashMap<String, AlbumFolder>();
      AlbumFolder firstFolder = new AlbumFolder();
      firstFolder.name = "所有照片";
      firstFolder.path = "";
      folders.clear();
      int count = cursor.getCount();
      // The same cursor is read again by loadImagePaths, which moves back to the first row itself.
      cursor.moveToFirst();
      for (int i = 0; i < count; i++) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        if (i == 0) {
          firstFolder.thumbnailPath =
              ImageLoaderUtils.UriScheme.FILE.toUri(path);
        }
        firstFolder.count += 1;
        // The parent directory's absolute path is both the grouping key and the later LIKE filter
        // for that folder.
        String file = new File(path).getParentFile().getAbsolutePath();
        if (folderTemp.containsKey(file)) {
          AlbumFolder temp = folderTemp.get(file);
          temp.count += 1;
        } else {
          AlbumFolder itemFolder = new AlbumFolder();
          // The display name is the last path segment, e.g. "/sdcard/DCIM" becomes "DCIM".
          itemFolder.name = file.substring(file.lastIndexOf(File.separator) + 1);
          itemFolder.thumbnailPath = ImageLoaderUtils.UriScheme.FILE.toUri(path);
          itemFolder.count = 1;
          itemFolder.path = file;
          folderTemp.put(file, itemFolder);
          folders.add(itemFolder);
        }
        cursor.moveToNext();
      }
      // Inserted after grouping so popup row 0 is the all-photos entry; its empty path makes
      // LoadPhotosTask query every image.
      folders.add(0, firstFolder);
    }
    mFolderSwitchTv.setEnabled(true);
  }

  class AlbumFolder {
    public String name;
    public String path;
    public String thumbnailPath;
    public int count;
    public boolean selected;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(String message) {
    // Only the "hide" string, posted by a popup row click, is handled here.
    if ("hide".equals(message)) {
      folderPopup.dismiss();
      // 显示选中的文件夹
      folderPath = folders.get(selectedFolderIndex).path;
      folderName = folders.get(selectedFolderIndex).name;
      if (!TextUtils.isEmpty(folderName)) {
        setTitleText(folderName);
        mFolderSwitchTv.setText(folderName);
      }
      // Example: starting with null, picking folder "a" reloads and stores "a"; picking all photos
      // next gives "", which differs, so the grid reloads again.
      if (folderPath != null) {
        if (!folderPath.equals(lastFolderPath)) new LoadPhotosTask().execute();
        lastFolderPath = folderPath;
      }
    }
  }

  public void showFolderPopup(View parent, List<AlbumFolder> folders) {
    if (StringUtils.isEmpty(folders)) return;

    popup = View.inflate(AppContext.getContext(), R.layout.pop_album, null);
    folderListView = (ListView) popup.findViewById(R.id.lv_pop_album);
    folderAdapter = new BaseListAdapter2<AlbumFolder>(
        AppContext.getContext(),
        R.layout.pop_album_item,
        folders) {
      @Override
      protected void convert(ViewHolder holder, AlbumFolder data) {
        // The row position is stored as a tag so the click listener can turn the tapped row back
        // into an index into folders.
        holder.getView(R.id.rl_pop_album_item).setTag(R.id.folder_index, holder.getPosition());
        holder.setText(R.id.tv_pop_number, data.count + "张");
        holder.setText(R.id.tv_pop_album, data.name);
        holder.setImage(R.id.imgView_pop_album, data.thumbnailPath);
        // 设置每一个条目的点击事件
        holder.getConvertView().setTag(R.id.folder_index, holder.getPosition());
        holder.setOnClickListener(R.id.rl_pop_album_item, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectedFolderIndex = (Integer) v.getTag(R.id.folder_index);
            // The popup is dismissed and the grid reloaded in onEventMainThread, which receives
            // this post on the main thread.
            EventBus.getDefault().post("hide");
          }
        });
      }
    };
    folderListView.setAdapter(folderAdapter);

    // 计算popupWindow高度
    // 首先得到每条item的高度
    View viewForMeasure = folderListView.getAdapter().getView(0, null, folderListView);
    viewForMeasure.measure(0, 0);
    int itemHeight = viewForMeasure.getMeasuredHeight();
    int count = folders.size();
    // 然后计算出popupWindow的高度
    int height;
    // Example with 100px rows: 3 folders give 300 + dp2px(22). With 5 or more, the height stays at
    // 500 + dp2px(24) and the list scrolls.
    if (count < 5) {
      height = itemHeight * count + DensityUtil.dp2px(20 + (count - 1));
    } else {
      height = itemHeight * 5 + DensityUtil.dp2px(24);
    }
    folderPopup = new PopupWindow(
        popup,
        ViewGroup.LayoutParams.MATCH_PARENT,
        height);
    folderPopup.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.white)));
    folderPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
    // Focus, touchability and a background let the popup take input and be closed by touching
    // outside it.
    folderPopup.setFocusable(true);
    folderPopup.setTouchable(true);
    folderPopup.setOutsideTouchable(true);
    folderPopup.showAsDropDown(parent);
  }

  class PhotoGridAdapter extends BaseListAdapter2<String> {
    public PhotoGridAdapter(Context context, int layoutId) {
      super(context, layoutId);
    }

    public PhotoGridAdapter(Context context, int layoutId, List<String> data) {
      super(context, layoutId, data);
    }

    @Override
    protected void convert(final ViewHolder holder, final String data) {
      // The position indexes imagePaths, the same list the adapter was built from.
      final int position = holder.getPosition();
      View itemView = holder.getConvertView();
      AbsListView.LayoutParams params = (AbsListView.LayoutParams) itemView.getLayoutParams();
      // Three square columns share the screen width minus 3dp of spacing, e.g. 1080px at 3x
      // density gives (1080 - 9) / 3 = 357px.
      params.width = (DensityUtil.getScreenWidth() - DensityUtil.dp2px(3)) / 3;
      params.height = params.width;
      itemView.setLayoutParams(params);
      // 初始化View
      final CheckBox checkBox = (CheckBox) holder.getView(R.id.chk_media_select);
      //新增点击范围
      LinearLayout ll_chk_media_select_wrap = (LinearLayout) holder.getView(R.id.ll_chk_media_select_wrap);
      ImageView imgView_media_thumb = (ImageView) holder.getView(R.id.imgView_media_thumb);
      checkBox.setTag(position);
      ll_chk_media_select_wrap.setTag(position);
      // 设置图片
      if (StringUtils.isNotEmpty(data)) {
        // The "Camera" entry only exists at index 0 of the all-photos list; it shows a drawable
        // and has no checkbox.
        if (data.equals("Camera")) {
          checkBox.setVisibility(View.GONE);
          ImageLoaderUtils.displayDefaultImage(
              ImageLoaderUtils.UriScheme.DRAWABLE.toUri("2130837816"),
              imgView_media_thumb);
        } else {
          ImageLoaderUtils.displayDefaultImage(
              ImageLoaderUtils.UriScheme.FILE.toUri(data),
              imgView_media_thumb);
          // 设置选中状态
          if (galleryOptions.previewOnly) {
            checkBox.setVisibility(View.GONE);
          } else {
            checkBox.setVisibility(View.VISIBLE);
            // Checked state is set on every bind because grid cells are recycled across positions.
            if (galleryOptions.selectedPaths != null && galleryOptions.selectedPaths.size() > 0) {
              if (galleryOptions.selectedPaths.contains(imagePaths.get(position))) {
                checkBox.setChecked(true);
              } else {
                checkBox.setChecked(false);
              }
            } else {
              checkBox.setChecked(false);
            }

            //标识按钮点击事件
            holder.setOnClickListener(R.id.chk_media_select, checkClickListener);
            //非标识按钮点击事件,扩大点击范围
            holder.setOnClickListener(R.id.ll_chk_media_select_wrap, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The wrapper is a separate view, so this toggles the checkbox by hand and checks
                // the limit before ticking.
                if (galleryOptions.selectedPaths == null)
                  galleryOptions.selectedPaths = new ArrayList<String>();
                if (!checkBox.isChecked()) {
                  // Example: with alreadySelectedCount 4, at most 5 may be ticked here; a sixth
                  // tap shows the toast and leaves the box unchecked.
                  if (galleryOptions.selectedPaths.size() < (9 - galleryOptions.alreadySelectedCount)) {
                    checkBox.setChecked(true);
                    galleryOptions.selectedPaths.add(imagePaths.get(position));
                  } else {
                    ToastUtil.showToast(getResources().getString(R.string.album_select_pic_prompt), Toast.LENGTH_SHORT, 9 - galleryOptions.alreadySelectedCount);
                    return;
                  }
                } else {
                  checkBox.setChecked(false);
                  // Removes by path value, so the entry goes even if its position in the list has
                  // changed.
                  galleryOptions.selectedPaths.remove(imagePaths.get(position));
                }
                updateFinishButton();
              }
            });
          }
        }
      }
    }
  }

  /**
   * Passed in and out as a Serializable extra. selectedPaths may be null, and every code path that
   * adds to it creates the list first.
   */
  public static class GalleryOptions implements Serializable {
    public ArrayList<String> selectedPaths;
    public int alreadySelectedCount;
    public boolean previewOnly;
    public GalleryOptions() {}
    public GalleryOptions(ArrayList<String> selectedPaths, int alreadySelectedCount, boolean previewOnly) {
      this.selectedPaths = selectedPaths;
      this.alreadySelectedCount = alreadySelectedCount;
      this.previewOnly = previewOnly;
    }
  }

  /**
   * Runs after the CheckBox has already toggled itself, so isChecked is the new state, and a tick
   * over the limit is undone.
   */
  private View.OnClickListener checkClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Position tag set in PhotoGridAdapter.convert.
      int position = (Integer) v.getTag();
      if (v instanceof CheckBox) {
        CheckBox checkBox = (CheckBox) v;
        if (galleryOptions.selectedPaths == null)
          galleryOptions.selectedPaths = new ArrayList<String>();
        if (checkBox.isChecked()) {
          if (galleryOptions.selectedPaths.size() < 9 - galleryOptions.alreadySelectedCount) {
            galleryOptions.selectedPaths.add(imagePaths.get(position));
          } else {
            ToastUtil.showToast(getResources().getString(R.string.album_select_pic_prompt), Toast.LENGTH_SHORT, 9 - galleryOptions.alreadySelectedCount);
            checkBox.setChecked(false);
            return;
          }
        } else {
          galleryOptions.selectedPaths.remove(imagePaths.get(position));
        }
        updateFinishButton();
      }
    }
  };

  /**
   * Queries MediaStore and builds the adapter in doInBackground; onPostExecute attaches it or
   * shows an error toast. The Boolean result is true on failure.
   */
  class LoadPhotosTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      PhotoSelectedGridActivity.this.showProgressDialog("加载照片...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      if (isCancelled()) runOnUiThread(new Runnable() {
        public void run() {
          dismissProgressDialog();
        }
      });
      boolean hasError = false;
      try {
        Cursor cursor;
        // An empty folderPath queries every image. Otherwise the LIKE pattern "%path%" matches any
        // image whose path contains the folder path, including images in its subdirectories.
        if (TextUtils.isEmpty(folderPath)) {
          cursor = MediaStore.Images.Media.query(getContentResolver(),
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              null,
              null,
              MediaStore.Images.Media.DATE_ADDED + " DESC");
          buildFolders(cursor);
        } else {
          String selection = MediaStore.Images.Media.DATA + " like ?";
          String[] selectionArgs = {"%" + folderPath + "%"};
          cursor = MediaStore.Images.Media.query(getContentResolver(),
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              null,
              selection,
              selectionArgs,
              MediaStore.Images.Media.DATE_ADDED + " DESC");
        }
        // loadImagePaths closes the cursor and also replaces imagePaths.
        gridAdapter = new PhotoGridAdapter(PhotoSelectedGridActivity.this, R.layout.item_album, loadImagePaths(cursor));
      } catch (Exception e) {
        hasError = true;
        Log.e("test", "加载错误", e);
      }
      // True only when an exception was caught above.
      return hasError;
    }

    @Override
    protected void onPostExecute(Boolean hasError) {
      super.onPostExecute(hasError);
      if (hasError) {
        ToastUtil.showToast("加载错误，请重试");
      } else {
        setBackBtn();
        mPhotosGridView.setAdapter(gridAdapter);
        mPhotosGridView.setOnScrollListener(new PauseOnScrollListener(false, false));
        mPhotosGridView.setOnItemClickListener(itemClickListener);
      }
      dismissProgressDialog();
    }
  }

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // In the all-photos view, position 0 is the camera tile; the capture is written to
      // cameraFile and comes back on request 202.
      if (TextUtils.isEmpty(folderPath) && position == 0) {
        cameraFile = FileUtils.createCameraFile();
        CameraIntentHelper.startCameraCapture(PhotoSelectedGridActivity.this, 202, cameraFile);
      } else {
        if (galleryOptions.previewOnly) {
          // Preview-only mode crops the tapped image straight away instead of opening the pager.
          startCrop(imagePaths.get(position));
        } else {
          // The pager gets a copy without "Camera", so the index shifts by one, e.g. grid position
          // 3 opens pager index 2.
          if (TextUtils.isEmpty(folderPath)) {
            ArrayList<String> list = new ArrayList<>();
            list.addAll(imagePaths);
            list.remove(0);
            startPagerActivity(list, position - 1);
          } else {
            startPagerActivity(imagePaths, position);
          }
        }
      }
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes: 202 camera, 16 crop, 100 pager, 101 external folder choice.
    switch (requestCode) {
      case 202:
        if (resultCode == Activity.RESULT_OK) {
          if (galleryOptions.previewOnly) {
            startCrop(cameraFile.getAbsolutePath());
          } else {
            // Multi-select mode returns the captured photo's path with result code 1, which
            // differs from both RESULT_OK (-1) and RESULT_CANCELED (0).
            getIntent().putExtra("selected_camera_pic_path", cameraFile.getAbsolutePath());
            setResult(1, getIntent());
            finish();
          }
        }
        break;
      case 16:
        if (resultCode == Activity.RESULT_OK) {
          Logger.debug("onActivityResult: request crop ok");
          // The crop result is a single path string under "selected_pic", unlike the list that
          // sure() returns under the same key.
          getIntent().putExtra("selected_pic", data.getStringExtra("cropped_image_path"));
          setResult(Activity.RESULT_OK, getIntent());
        } else {
          Logger.debug("onActivityResult: request crop cancel");
          setResult(Activity.RESULT_CANCELED, getIntent());
        }
        // Finishes whether or not the crop succeeded, after setting the matching result.
        finish();
        break;
      case 100:
        // The pager's selection replaces ours before the result code is checked, so changes made
        // in the pager also survive a cancel.
        galleryOptions.selectedPaths = data.getStringArrayListExtra("selected_pic");
        if (resultCode == Activity.RESULT_OK) {
          Bundle bundle = new Bundle();
          bundle.putStringArrayList("selected_pic", galleryOptions.selectedPaths);
          getIntent().putExtras(bundle);
          setResult(resultCode, getIntent());
          finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
          // After a cancel, rebinding redraws the checkboxes from the updated selection.
          if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
          else
            gridAdapter = new PhotoGridAdapter(PhotoSelectedGridActivity.this, R.layout.item_album, imagePaths);
          updateFinishButton();
        }
        break;
      case 101:
        if (resultCode == Activity.RESULT_OK) {
          folderPath = data.getStringExtra(EXTRA_LOAD_PATH);
          folderName = data.getStringExtra(EXTRA_FOLDER_NAME);
          if (!TextUtils.isEmpty(folderName)) setTitleText(folderName);
          // Unlike the popup, an empty path from this result is ignored and does not return to the
          // all-photos view.
          if (!TextUtils.isEmpty(folderPath)) {
            if (!folderPath.equals(lastFolderPath)) { // 加载数据
              new LoadPhotosTask().execute();
            }
            lastFolderPath = folderPath;
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Reads the DATA column of every row from the start, closes the cursor, drops entries that no
   * longer exist as files and, in the all-photos view, puts "Camera" first.
   */
  private List<String> loadImagePaths(Cursor cursor) {
    // A new list, filled newest first, so the grid on screen keeps its own list while this runs.
    ArrayList<String> paths = new ArrayList<>();
    int count = cursor.getCount();
    cursor.moveToFirst();
    for (int i = 0; i < count; i++) {
      String str = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
      paths.add(str);
      cursor.moveToNext();
    }
    cursor.close();
    removeMissingFiles(paths);
    // The sentinel at index 0 matches the position-0 check in itemClickListener and the "Camera"
    // branch in convert.
    if (TextUtils.isEmpty(folderPath)) paths.add(0, "Camera");
    imagePaths = paths;
    return imagePaths;
  }

  //删除文件列表中不存在的文件
  private void removeMissingFiles(List<String> data) {
    // Keeps only paths that exist and are regular files, then refills the caller's list in place,
    // so the order stays newest first.
    List<String> temp = new ArrayList<>();
    for (String str : data) {
      if (FileUtils.exists(str) && FileUtils.isFile(str))
        temp.add(str);
      else
        Log.d(TAG, "file" + "  :  " + str + "   is not exists!");
    }
    data.clear();
    data.addAll(temp);
  }
}
