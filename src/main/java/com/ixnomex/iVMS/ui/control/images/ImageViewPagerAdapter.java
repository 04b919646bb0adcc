/*
 * Builds one page per media item for the viewer: a picture becomes an ImageViewTouch fitted to the
 * page, and a video becomes a page with a centred play button that reports the path and position
 * to the listener. Created pages are tracked by position so that background colour and orientation
 * changes reach them, and getTouchView lets the activity find the zoomable view under a gesture.
 * Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged after a deletion
 * rebuilds every page from the shared list.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.entity.MediaItem;

import java.util.List;

/**
 * 图片浏览的页面：图片为可缩放的ImageViewTouch，录像为带播放按钮的页面（点击后打开本地播放）
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    /**
     * 点击录像页的播放按钮
     */
    public interface OnItemOpenListener {
        void onItemOpen(String filePath, int index);
    }

    private final Context context;
    private final List<MediaItem> items;// 与ImagesViewActivity共用的列表，删除后notifyDataSetChanged
    /**
     * Live pages by position, filled in instantiateItem and emptied in destroyItem; touchViews
     * holds only the picture pages.
     */
    private final SparseArray<View> pages = new SparseArray<View>();
    private final SparseArray<ImageViewTouch> touchViews = new SparseArray<ImageViewTouch>();
    private int backgroundColor;
    private boolean landscape = false;
    private OnItemOpenListener onItemOpenListener;

    /**
     * @param loop 轮播是否循环、interval 轮播间隔：图片浏览不自动轮播，不使用
     */
    public ImageViewPagerAdapter(Context context, List<MediaItem> items, int backgroundColor,
                                 boolean loop, int interval) {
        this.context = context;
        this.items = items;
        this.backgroundColor = backgroundColor;
    }

    public void setOnItemOpenListener(OnItemOpenListener listener) {
        onItemOpenListener = listener;
    }

    /**
     * 位置上图片页的视图，录像页或未创建的页为null
     */
    public ImageViewTouch getTouchView(int position) {
        return touchViews.get(position);
    }

    /**
     * 横竖屏切换后，已创建的图片恢复到适应屏幕
     */
    public void setLandscape(boolean landscape) {
        // Setting the same orientation again does nothing, so repeated calls do not reset the
        // user's zoom.
        if (this.landscape == landscape) {
            return;
        }
        this.landscape = landscape;
        for (int i = 0; i < touchViews.size(); i++) {
            ImageViewTouch view = touchViews.valueAt(i);
            // Shows the current bitmap again with the zoom reset, fitting it to the view's current
            // size.
            view.resetImage(view.displayedBitmap.getBitmap(), true);
        }
    }

    /**
     * 页面背景色（显示控制栏时为白色，隐藏时为黑色）
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setBackgroundColor(color);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final MediaItem item = items.get(position);
        View page;
        if (MediaItem.MediaType.PICTURE == item.getType()) {
            ImageViewTouch touchView = new ImageViewTouch(context);
            // Decodes the whole file at full size on the calling thread every time the page is
            // created.
            Bitmap bitmap = BitmapFactory.decodeFile(item.getPath());
            if (null == bitmap) {// 无法解码时显示空白图片
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            touchView.resetImage(bitmap, true);
            touchViews.put(position, touchView);
            page = touchView;
        } else {
            FrameLayout videoPage = new FrameLayout(context);
            ImageView playButton = new ImageView(context);
            playButton.setImageResource(R.drawable.playback_pause_selector);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemOpenListener) {
                        // The position captured here is the one from creation; after a deletion
                        // every page is rebuilt, so it matches the list again.
                        onItemOpenListener.onItemOpen(item.getPath(), position);
                    }
                }
            });
            videoPage.addView(playButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            page = videoPage;
        }
        // New pages take the current colour, so colour changes made while a page was off screen
        // still apply to it.
        page.setBackgroundColor(backgroundColor);
        pages.put(position, page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Entries are dropped only when the stored page is the one being removed, so a newer page
        // already created for this position keeps its entries.
        if (pages.get(position) == object) {
            pages.remove(position);
            touchViews.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 列表变化（删除）后全部页面重新创建
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
