/*
 * Fades the flash image view's background from fully opaque to transparent as the animation runs,
 * then hides the view and redraws the live view group on the final frame.
 */
package com.ixnomex.iVMS.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class ShotPicTranslateAnimation extends Animation{
    private LiveViewGroup mLiveViewGroup;
    private ImageView mFlashImageView;

    public ShotPicTranslateAnimation(ImageView imageView, LiveViewGroup liveViewGroup ){
        this.mFlashImageView = imageView;
        this.mLiveViewGroup = liveViewGroup;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (mFlashImageView != null) {
            Drawable drawable = mFlashImageView.getBackground();
            // Alpha falls linearly with interpolated time, e.g. 0.5 gives 127.
            drawable.setAlpha((int)((1 - interpolatedTime) * 255));
            // Only the last frame reaches exactly 1, so hiding and redrawing happen once.
            if(interpolatedTime == 1){
                mFlashImageView.setVisibility(View.GONE);

                if(mLiveViewGroup != null){
                    mLiveViewGroup.invalidate();
                }
            }
        }
    }
}
