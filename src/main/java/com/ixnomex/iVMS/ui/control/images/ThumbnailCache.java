/*
 * Keeps one process-wide cache that turns image files into downscaled bitmaps, held in a map keyed
 * by file path. getThumbnail first reads only the image bounds, picks a power-of-two sample size,
 * then decodes and stores the result. clear drops every cached bitmap. Every access is
 * synchronized on the single instance.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片列表的缩略图缓存（按文件路径）
 */
public class ThumbnailCache {
    private static final int THUMBNAIL_SIZE = 160;// 缩略图的最大边长（像素）
    private static ThumbnailCache instance = null;

    private final Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

    /**
     * Created lazily. The method is synchronized on the class, so concurrent first calls still get
     * one shared instance.
     */
    public static synchronized ThumbnailCache getInstance() {
        if (null == instance) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    private ThumbnailCache() {
    }

    /**
     * 图片的缩略图，不能解码时为null
     */
    public synchronized Bitmap getThumbnail(String path) {
        Bitmap thumbnail = thumbnails.get(path);
        if (null == thumbnail) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size for as long as one more halving would still leave the longer
            // side at 160 pixels or more. For a 1000-pixel side: 1000/2=500 gives 2, 1000/4=250
            // gives 4, 1000/8=125 stops, so the thumbnail is 250 pixels. If reading the bounds
            // failed, both sizes are -1 and the loop does not run.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            thumbnail = BitmapFactory.decodeFile(path, options);
            // Failed decodes are not stored, so an unreadable path is decoded again on every call.
            if (null != thumbnail) {
                thumbnails.put(path, thumbnail);
            }
        }
        return thumbnail;
    }

    public synchronized void clear() {
        thumbnails.clear();
    }
}
