/*
 * Shows one bitmap through an image matrix built from two parts: baseMatrix fits and centres the
 * bitmap in the view, and suppMatrix carries the user's zoom and pan on top. resetImage sets the
 * bitmap and refits it, and onLayout refits when the size changes. The gesture calls applyScale,
 * panBy, commitScale and zoomTo each rewrite suppMatrix and push the product to the view, and
 * center keeps the image inside the frame afterwards.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片视图。图片先适应视图（baseScale），用户的缩放（相对适应视图的倍数，minZoom~maxZoom）
 * 和拖动叠加在上面；手势由ImagesViewActivity处理后调用这里
 */
public class ImageViewTouch extends ImageView {
    private static final long SCALE_ANIMATION_DURATION = 300;// 缩放回弹动画时长（毫秒）

    /**
     * 当前显示的图片
     */
    public static class DisplayedBitmap {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public final DisplayedBitmap displayedBitmap = new DisplayedBitmap();
    public float baseScale = 1f;// 图片适应视图时相对原始大小的缩放
    public float minZoom = 1f;// 最小放大倍数
    public float maxZoom = 3f;// 最大放大倍数

    private final Matrix baseMatrix = new Matrix();// 适应视图
    private final Matrix suppMatrix = new Matrix();// 用户的缩放和拖动
    /**
     * Reused as the result of getImageViewMatrix, so callers must not keep the returned matrix
     * across later changes.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    public ImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 显示图片
     * @param bitmap 图片
     * @param resetZoom 是否恢复到适应视图（取消缩放和拖动）
     */
    public void resetImage(Bitmap bitmap, boolean resetZoom) {
        displayedBitmap.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetZoom) {
            suppMatrix.reset();
        }
        fitToView();
    }

    private void fitToView() {
        Bitmap bitmap = displayedBitmap.getBitmap();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        baseMatrix.reset();
        // Before the first layout the view size is 0, so the base matrix stays identity until
        // onLayout calls this again.
        if (null != bitmap && viewWidth > 0 && viewHeight > 0) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            // Example: a 4000x3000 bitmap in a 1080x1920 view gives min(0.27, 0.64) = 0.27, which
            // makes a 1080x810 image moved down by (1920 - 810) / 2 = 555.
            baseScale = Math.min(viewWidth / width, viewHeight / height);
            baseMatrix.postScale(baseScale, baseScale);
            baseMatrix.postTranslate((viewWidth - width * baseScale) / 2f, (viewHeight - height * baseScale) / 2f);
        }
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {// 视图大小变化时重新适应
            fitToView();
            center(true, true);
        }
    }

    /**
     * 显示用的矩阵：适应视图 + 用户的缩放和拖动
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * 当前放大倍数（相对适应视图）
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reads only the X scale of the user matrix; this class only scales it uniformly, so X and
        // Y agree.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 以视图中心缩放到scale倍
     */
    public void zoomTo(float scale) {
        applyScale(scale, getWidth() / 2f, getHeight() / 2f);
        center(true, true);
    }

    /**
     * 把(x, y)处移到中心并缩放到scale倍
     */
    public void zoomToPoint(float scale, float x, float y) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Panning first moves the point to the centre, so the following scale around the centre
        // keeps the point there.
        panBy(centerX - x, centerY - y);
        applyScale(scale, centerX, centerY);
        center(true, true);
    }

    /**
     * 以(x, y)为中心缩放到scale倍（手势进行中，不限制范围）
     */
    public void applyScale(float scale, float x, float y) {
        // Scales by the ratio to the current zoom, so the target is absolute: at zoom 2, asking
        // for 3 applies a factor of 1.5 around (x, y).
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, x, y);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * 手势结束时确定缩放倍数
     */
    public void commitScale(float scale, float x, float y) {
        applyScale(scale, x, y);
        center(true, true);
    }

    /**
     * 缩放回弹动画：视图以(x, y)为中心，从当前画面的fromRatio倍变到toRatio倍（相对已确定的缩放）
     */
    public void animateScale(float fromRatio, float toRatio, float x, float y) {
        // Animates the view, not the matrix, so the committed zoom is unchanged when the animation
        // ends.
        ScaleAnimation animation = new ScaleAnimation(fromRatio, toRatio, fromRatio, toRatio, x, y);
        animation.setDuration(SCALE_ANIMATION_DURATION);
        startAnimation(animation);
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * 图片小于视图时居中，大于视图时不留空白边
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = displayedBitmap.getBitmap();
        if (null == bitmap) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        panBy(deltaX, deltaY);
    }

    private static float centerDelta(float start, float end, int viewSize) {
        // Example for a 1000 wide view: content at 0..500 moves by 250 to be centred, content at
        // 20..1500 moves by -20, and content at -600..900 moves by 100 to close the right gap.
        if (end - start < viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
