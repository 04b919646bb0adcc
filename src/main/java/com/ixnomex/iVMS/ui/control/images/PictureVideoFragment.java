/*
 * Shows the locally stored images and videos grouped by date in an ExpandableListView, with an
 * edit mode for selecting, sharing and deleting them. Each onStart runs a LoadTask: it reloads
 * ImageRepository off the main thread, maps the current selection onto the reloaded items and
 * posts a rebuild of the groups list to the UI thread, after which the adapter is refreshed and
 * every group expanded. Outside edit mode a tap opens ImagesViewActivity at the item's flat index
 * across all groups. In edit mode a tap toggles the item's selected flag, its entry in
 * selectedItems and the count in the title.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.entity.MediaGroup;
import com.ixnomex.iVMS.entity.MediaItem;
import com.ixnomex.iVMS.data.media.ImageRepository;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PictureVideoFragment extends BaseFragment {

    private final String TAG = "PictureVideoFragment";
    private View rootView;// 根视图
    private FrameLayout contentContainer;//宿主界面的容器布局
    private TextView titleTextView;// 导航栏标题文本
    private TextView emptyTextView;// 无图片时的文本描述
    private ImageView editButton;// 打开编辑按钮
    private ExpandableListView listView;// 日期分组列表
    private View footerView;// 列表底部视图
    private LinearLayout toolbarLayout;// 底部工具条布局
    private Button shareButton;// 分享按钮
    private Button deleteButton;// 删除按钮
    private ConfirmDialog deleteDialog;// 删除选中图片对话框

    private ImageRepository imageRepository;// 本地图片管理类
    /**
     * Shared with ImagesAdapter; reloadGroups clears and refills it on the UI thread.
     */
    private final List<MediaGroup> groups = new CopyOnWriteArrayList<MediaGroup>();// 在listview中显示的列表
    private ImagesAdapter adapter;// 图片列表ExpandableListView的适配器

    /**
     * Holds the items whose selected flag is set. refreshSelection replaces the whole list after a
     * reload, so it is not final.
     */
    private List<MediaItem> selectedItems = new LinkedList<MediaItem>();
    private boolean inEditMode;

    private class LoadTask extends AsyncTask<Object, Object, Object>{

        @Override
        protected Object doInBackground(Object... objects) {
            return loadImages();
        }

        @Override
        protected void onPostExecute(Object result) {
            // reloadGroups posts its rebuild to the main thread from inside doInBackground, so it
            // is queued ahead of this callback and groups is already rebuilt here.
            if((Boolean)result){
                if(groups.isEmpty()){
                    emptyTextView.setVisibility(View.VISIBLE);
                }else{
                    emptyTextView.setVisibility(View.INVISIBLE);
                }

                adapter.notifyDataSetChanged();//更新UI
                // Every group is expanded; group clicks are consumed in initList, so the user
                // cannot collapse them.
                for (int i = 0; i < adapter.getGroupCount(); i++) {//展开全部分组，即显示全部的图片
                    listView.expandGroup(i);
                }
            }else{
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * 处理图片点击事件
     * @param groupIndex 组索引
     * @param childIndex 子项索引
     * @param flag 点击后需要设置可见性的选中标记
     */
    private void onItemClicked(int groupIndex, int childIndex, ImageView flag) {
        MediaGroup group = groups.get(groupIndex);
        if (isInEditMode()) {// 编辑模式，选择信息
            MediaItem item = group.getItems().get(childIndex);
            if(!item.isSelected()){//未选中 -> 选中
                item.setSelected(true);
                selectedItems.add(item);
                flag.setVisibility(View.VISIBLE);
            }else{//选中 -> 未选中
                item.setSelected(false);
                selectedItems.remove(item);
                flag.setVisibility(View.GONE);
            }
            setShareDeleteEnabled(selectedItems.size() > 0);
            updateTitle(true, selectedItems.size());
        } else {// 跳转到全屏图片视图
            // Builds the flat index across all groups: e.g. groups of 4 and 6 items and a tap on
            // child 2 of group 2 give 4 + 6 + 2 = 12.
            int allChildIndex = 0;
            for (int i = 0; i < groupIndex; i++) {
                allChildIndex += groups.get(i).getCount();
            }
            int totalChildIndex = allChildIndex + childIndex;
            Bundle bundle = new Bundle();
            bundle.putInt("current_image_index", totalChildIndex);
            Intent intent = new Intent(getActivity(), ImagesViewActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void loadContent() {

    }

    /**
     * Looks the views up on the rootView field, which onCreateView sets to the same view before
     * calling this. contentContainer belongs to the host activity and is hidden in edit mode.
     */
    private void initViews(View view){
        contentContainer = getRootActivity().getContentLayout();
        titleTextView = (TextView) rootView.findViewById(R.id.images_title_textview);
        editButton = (ImageView) rootView.findViewById(R.id.image_right_button);
        listView = (ExpandableListView) rootView.findViewById(R.id.images_listview);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.images_list_footer_view, null);
        listView.addFooterView(footerView);
        toolbarLayout = (LinearLayout) rootView.findViewById(R.id.images_toolbar_layout);
        shareButton = (Button) rootView.findViewById(R.id.images_manager_share_btn);
        deleteButton = (Button) rootView.findViewById(R.id.images_manager_delete_btn);
        // Deletion happens only after the dialog is confirmed.
        deleteDialog = ConfirmDialogFactory.createDeleteDialog(getActivity(), new OnConfirmListener() {
            @Override
            public void onConfirm() {
                deleteSelected();
            }
        });
        emptyTextView = (TextView) rootView.findViewById(R.id.images_no_images_textview);
    }

    private void setShareDeleteEnabled(boolean enabled) {
        shareButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    private void initList() {
        adapter = new ImagesAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group header clicks, so the expanded groups stay open.
                return true;
            }
        });

        editButton.setVisibility(View.VISIBLE);
        editButton.setBackgroundResource(R.drawable.images_edit_btn_selector);
        editButton.setEnabled(true);
        toolbarLayout.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        // The footer starts hidden and is pulled up by the toolbar height; toggleEditMode shows it
        // with zero padding in edit mode.
        footerView.setPadding(0, -(int)getResources().getDimension(R.dimen.images_toolbar_height), 0, 0);
        setShareDeleteEnabled(false);
    }

    private void bindListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSelected();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        adapter.setOnItemClickListener(new ImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition, ImageView flag) {
                onItemClicked(groupPosition, childPosition, flag);
            }
        });
    }

    /**
     * Entering edit mode shows a count of 0, the cancel icon, the toolbar and the footer, and
     * hides the host container. Leaving clears the item flags and refreshes the adapter so the
     * checkmarks disappear, then restores everything else.
     */
    private void toggleEditMode() {
        if (!inEditMode) {
            inEditMode = true;
            updateTitle(true, 0);
            editButton.setBackgroundResource(R.drawable.images_cancel_btn_selector);
            contentContainer.setVisibility(View.INVISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
        } else {
            clearSelection();
            adapter.notifyDataSetChanged();
            contentContainer.setVisibility(View.VISIBLE);
            updateTitle(false, 0);
            editButton.setBackgroundResource(R.drawable.images_edit_btn_selector);
            toolbarLayout.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            // On leaving, the footer is offset by its own measured height, not by the toolbar
            // dimension used in initList.
            footerView.setPadding(0, -footerView.getHeight(), 0, 0);
            setShareDeleteEnabled(false);
            inEditMode = false;
        }
    }

    private void shareSelected() {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        boolean hasVideo = false;
        if (groups != null && groups.size() > 0) {
            for (MediaGroup group : groups) {
                if (group != null && group.getItems().size() > 0) {
                    for (MediaItem item : group.getItems()) {
                        if (item != null && item.isSelected()) {
                            if (!TextUtils.isEmpty(item.getPath())) {
                                Uri ui = MediaFileProvider.getUri(item.getPath());
                                imageUris.add(ui);
                                if (item.getType() == MediaItem.MediaType.VIDEO) {
                                    hasVideo = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!imageUris.isEmpty()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            if (hasVideo == false) {
                shareIntent.setType("image/*");
            } else {
                shareIntent.setType("application/octet-stream");
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            // Lets the receiving app read the shared URIs.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        }
    }

    private void showDeleteDialog() {
        deleteDialog.show();
    }

    /**
     * Runs on the UI thread from the dialog. The repository deletes the items it holds as
     * selected, the selection is emptied and the groups rebuild is queued; edit mode is left when
     * no groups remain.
     */
    private void deleteSelected() {
        imageRepository.deleteSelectedItems();
        selectedItems.clear();
        reloadGroups();
        adapter.notifyDataSetChanged();
        updateTitle(true, 0);
        if (groups.isEmpty()) {
            toggleEditMode();
            emptyTextView.setVisibility(View.VISIBLE);
        }
        setShareDeleteEnabled(selectedItems.size() > 0);
    }

    private void clearSelection() {
        if (!selectedItems.isEmpty()) {
            // Clears the flag on each item, since MediaItem objects come from the repository and
            // are shared with the adapter.
            for (MediaItem item : selectedItems) {
                item.setSelected(false);
            }
            selectedItems.clear();
        }
    }

    /**
     * After a reload the repository holds new item objects; each old selection is looked up by
     * date and file name and marked again. Items no longer found drop out of the selection.
     */
    private void refreshSelection() {
        if (!selectedItems.isEmpty()) {
            List<MediaItem> refreshedItems = new LinkedList<MediaItem>();
            for (MediaItem item : selectedItems) {
                MediaItem updatedItem = imageRepository.findItem(item.getDate(), item.getFileName());
                if (updatedItem != null) {
                    updatedItem.setSelected(true);
                    refreshedItems.add(updatedItem);
                }
            }

            selectedItems = refreshedItems;
        }
    }

    /**
     * Runs on the LoadTask worker thread. The repository is reloaded before the selection is
     * remapped, and the selection is remapped before the groups rebuild is queued.
     */
    private boolean loadImages() {
        imageRepository.reload();
        refreshSelection();
        reloadGroups();
        return true;
    }



    /**
     * Dates with a null or empty item list are skipped, so no empty groups appear; the rebuild
     * runs on the UI thread because the adapter reads groups there.
     */
    private void reloadGroups() {
        getRootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groups.clear();
                List<String> dates = imageRepository.getDates();
                if (dates != null && !dates.isEmpty()) {
                    for (String date : dates) {
                        List<MediaItem> items = imageRepository.getItems(date);
                        if (items != null && !items.isEmpty()) {
                            MediaGroup group = new MediaGroup(date, items);
                            groups.add(group);
                        }
                    }
                }
            }
        });
    }



    /**
     * In edit mode the count is appended, e.g. "title(3)"; otherwise only the plain title string
     * is shown.
     */
    public void updateTitle(boolean inEdit, int selectedCount) {
        String title = getResources().getString(R.string.kImageManage);
        if (inEdit) {
            titleTextView.setText(String.format("%s(%d)", title, selectedCount));
        } else {
            titleTextView.setText(title);
        }
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    // ---------- start fragment lifecycle events ----------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Locks the screen to portrait and registers this as the current fragment before inflating
        // and wiring the views.
        super.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setCurrentFragment(BaseFragment.FRAGMENT_IMAGES);
        imageRepository = ImageRepository.getInstance();
        inEditMode = false;

        rootView = inflater.inflate(R.layout.picture_video_fragment, container,false);
        initViews(rootView);
        initList();
        bindListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        // Clears the item selection flags and the thumbnail cache when the view goes away.
        clearSelection();
        ThumbnailCache.getInstance().clear();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        // Reloads the list on every start, so changes made while the fragment was stopped are
        // shown.
        super.onStart();
        // 刷新图片列表
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }
    // ---------- end fragment lifecycle events ----------
}
