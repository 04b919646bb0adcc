/*
 * A plain ViewPager subclass that adds only the two standard constructors; the two-argument one is
 * used when the layout inflates it.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览的翻页视图（布局images_view_activity），触摸事件由ImagesViewActivity按图片的缩放情况转给它
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
