/*
 * Wraps one live-view window's layout. findSubViews looks up the child views once and caches them.
 * After that, callers reach them through getters and keep per-window bookkeeping here: the serial,
 * the screen, row and column indices, and the live-channel and double-click flags. Tapping the
 * refresh image reports the window serial to the registered refresh listener. The two animation
 * methods set which of the eight direction arrows, and which of the two groups of four
 * focal-length arrows, are visible, and start or stop their frame animations.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.OnRefreshClickListener;
import com.ixnomex.iVMS.ui.component.WindowLinearLayout;

public class LiveViewItemContainer extends RelativeLayout
{
    public static String TAG = "LiveViewItemContainer";
    
    //layout view
    private TextView mWindowInfoText;
    private CustomSurfaceView mSurfaceView;
    private ProgressBar mProgressBar;
    private ImageView mFlashImageView;
    private ImageView mRefreshImageView;    // refresh button
    private WindowLinearLayout mWindowLayout;
    private RelativeLayout mAllArrowContainer;
    private PTZPopFrame mPTZPopFrame;
    private RelativeLayout mArrowAddFocalLength;
    private RelativeLayout mArrowSubFocalLength;
    private CustomScrollView mCustomScrollView;
    
    /**
     * Serial passed to the refresh listener. It stays -1 until setWindowSerial is called, so a
     * refresh tapped before that reports -1.
     */
    private int mWindowSerial = -1;
    private boolean mIsHaveLiveChannel = false;
    
    // screen index
    private int mScreenIndex = 0;
    
    // row index
    private int mRowIndex = 0;
    
    // column index
    private int mColumnIndex = 0;
    
    // event handler
    private OnRefreshClickListener mListener;
    
    // whether the window is maximized by double click
    private boolean mIsFromMultiToOneByDoubleClick;
    
    // arrow in PTZ
    private ImageView[] mImageViewArray = new ImageView[8];
    /**
     * Two groups of four corner arrows, indexed left-down, left-up, right-down, right-up as filled
     * in findSubViews. The animation method starts at most one group at a time.
     */
    private ImageView[] mAddFocalLengthArray = new ImageView[4];
    private ImageView[] mSubFocalLengthArray = new ImageView[4];
    
    public LiveViewItemContainer(Context context)
    {
        super(context);
    }
    
    public LiveViewItemContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public LiveViewItemContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * Must run after this view's children have been inflated and before any getter or animation
     * method is used, because every cached field starts null. It also caps the scroll view at the
     * application's maximum EGL width, height and zoom scale, and wires the refresh button.
     */
    public void findSubViews()
    {
        mWindowInfoText = (TextView)findViewById(R.id.liveview_liveinfo_textview);
        mSurfaceView = (CustomSurfaceView)findViewById(R.id.liveview_surfaceview);
        mProgressBar = (ProgressBar)findViewById(R.id.liveview_progressbar);
        mFlashImageView = (ImageView)findViewById(R.id.liveview_flash_imageview);
        mRefreshImageView = (ImageView)findViewById(R.id.liveview_refresh_imageview);
        mWindowLayout = (WindowLinearLayout)findViewById(R.id.liveview_surface_infotext_layout);
        mAllArrowContainer = (RelativeLayout)findViewById(R.id.liveview_arrow_all_container);
        mPTZPopFrame = (PTZPopFrame)findViewById(R.id.liveview_ptz_control_frame);
        mArrowAddFocalLength = (RelativeLayout)findViewById(R.id.arrow_add_frame);
        mArrowSubFocalLength = (RelativeLayout)findViewById(R.id.arrow_sub_frame);
        mCustomScrollView = (CustomScrollView)findViewById(R.id.liveview_onewindow_scrollview);
        
        mCustomScrollView.setMaxWidth(GlobalApplication.getInstance().getMaxEGLWidth());
        mCustomScrollView.setMaxHeight(GlobalApplication.getInstance().getMaxEGLHeight());
        mCustomScrollView.setMaxScale(GlobalApplication.MAX_ZOOM_IN_SCALE);
        
        // Index order runs clockwise from right in screen coordinates (0 right, 2 down, 4 left, 6
        // up). This matches the sector numbers PTZPopFrame derives from a drag angle.
        mImageViewArray[0] = (ImageView)findViewById(R.id.arrow_right);
        mImageViewArray[1] = (ImageView)findViewById(R.id.arrow_right_down);
        mImageViewArray[2] = (ImageView)findViewById(R.id.arrow_down);
        mImageViewArray[3] = (ImageView)findViewById(R.id.arrow_left_down);
        mImageViewArray[4] = (ImageView)findViewById(R.id.arrow_left);
        mImageViewArray[5] = (ImageView)findViewById(R.id.arrow_left_up);
        mImageViewArray[6] = (ImageView)findViewById(R.id.arrow_up);
        mImageViewArray[7] = (ImageView)findViewById(R.id.arrow_right_up);
        mAddFocalLengthArray[0] = (ImageView)findViewById(R.id.arrow_add_left_down);
        mAddFocalLengthArray[1] = (ImageView)findViewById(R.id.arrow_add_left_up);
        mAddFocalLengthArray[2] = (ImageView)findViewById(R.id.arrow_add_right_down);
        mAddFocalLengthArray[3] = (ImageView)findViewById(R.id.arrow_add_right_up);
        mSubFocalLengthArray[0] = (ImageView)findViewById(R.id.arrow_sub_left_down); 
        mSubFocalLengthArray[1] = (ImageView)findViewById(R.id.arrow_sub_left_up);
        mSubFocalLengthArray[2] = (ImageView)findViewById(R.id.arrow_sub_right_down);
        mSubFocalLengthArray[3] = (ImageView)findViewById(R.id.arrow_sub_right_up);
        
        mRefreshImageView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            
                // The listener is optional; without one a tap on the refresh image does nothing.
                if (mListener != null)
                {
                    mListener.onReFresh(mWindowSerial);
                }
                
            }
        });
        
    }
    
    public void setIsFromMultiToOneByDoubleClick(boolean is)
    {
        mIsFromMultiToOneByDoubleClick = is;
    }
    
    public boolean isFromMultiToOneByDoubleClick()
    {
        return mIsFromMultiToOneByDoubleClick;
    }
    
    public CustomScrollView getCustomScrollView()
    {
        return mCustomScrollView;
    }
    
    public void setOnRefreshClickListener(OnRefreshClickListener listener)
    {
        mListener = listener;
    }
    
    public WindowLinearLayout getWindowLayout()
    {
        return mWindowLayout;
    }
    
    public RelativeLayout getAllArrowFrame()
    {
        return mAllArrowContainer;
    }
    
    public PTZPopFrame getPTZControlFrame()
    {
        return mPTZPopFrame;
    }
    
    public TextView getWindowInfoText()
    {
        return mWindowInfoText;
    }
    
    public CustomSurfaceView getSurfaceView()
    {
        return mSurfaceView;
    }
    
    public ProgressBar getProgressBar()
    {
        return mProgressBar;
    }
    
    public ImageView getFlashImageView()
    {
        return mFlashImageView;
    }
    
    public ImageView getRefreshImageView()
    {
        return mRefreshImageView;
    }
    
    /**
     * Screen, row and column indices are only stored here and read back through their getters;
     * nothing in this class acts on them.
     */
    public void setScreenIndex(int screen)
    {
        mScreenIndex = screen;
    }
    
    public int getScreenIndex()
    {
        return mScreenIndex;
    }
    
    public void setRowIndex(int row)
    {
        mRowIndex = row;
    }
    
    public int getRowIndex()
    {
        return mRowIndex;
    }
    
    public void setColumnIndex(int column)
    {
        mColumnIndex = column;
    }
    
    public int getColumnIndex()
    {
        return mColumnIndex;
    }
    
    public boolean isHaveLiveChannel()
    {
        return mIsHaveLiveChannel;
    }
    
    public void setHaveLiveChannel(boolean is)
    {
        mIsHaveLiveChannel = is;
    }
    
    public int getWindowSerial()
    {
        return mWindowSerial;
    }
    
    public void setWindowSerial(int serial)
    {
        mWindowSerial = serial;
    }
    
    /**
     * A zero iStopFlag shows and starts only the arrow at position, and stops and hides the other
     * seven. Any other flag stops and hides all eight. For example, position 1 shows the
     * right-down arrow alone. A position outside 0-7 matches no index, so every arrow ends up
     * hidden. Each arrow's background must be an AnimationDrawable, or the cast throws
     * ClassCastException.
     */
    public void showArrowAnimation(int iStopFlag, int position)
    {
        if (iStopFlag == 0)
        {
            for (int i = 0; i <= 7; i++)
            {
                if (i == position)
                {
                    mImageViewArray[i].setVisibility(View.VISIBLE);
                    AnimationDrawable animation = (AnimationDrawable)mImageViewArray[i].getBackground();
                    animation.start();
                }
                else
                {
                    // Stopping before hiding keeps no animation running on an arrow that cannot be
                    // seen.
                    AnimationDrawable animation = (AnimationDrawable)mImageViewArray[i].getBackground();
                    animation.stop();
                    mImageViewArray[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            for (int i = 0; i <= 7; i++)
            {
                AnimationDrawable animation = (AnimationDrawable)mImageViewArray[i].getBackground();
                animation.stop();
                mImageViewArray[i].setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * With iStopFlag 0 and iCommandID 11, the subtract group is stopped and hidden, and the add
     * group is shown and started. Any other command ID does the reverse. A non-zero flag stops and
     * hides only the group selected by the command ID, leaving the other group as it was. As with
     * the direction arrows, every background must be an AnimationDrawable.
     */
    public void showFocalLengthAnimation(int iStopFlag, int iCommandID)
    {
        if (iStopFlag == 0)
        {
            if (11 == iCommandID)
            {
                for (int i = 0; i < mSubFocalLengthArray.length; i++)
                {
                    AnimationDrawable animation = (AnimationDrawable)mSubFocalLengthArray[i].getBackground();
                    animation.stop();
                    mSubFocalLengthArray[i].setVisibility(View.INVISIBLE);
                }
                // The enclosing frames are toggled as well, since arrows inside an invisible frame
                // are not drawn even when set visible.
                mArrowSubFocalLength.setVisibility(View.INVISIBLE);
                mArrowAddFocalLength.setVisibility(View.VISIBLE);
                for (int i = 0; i < mAddFocalLengthArray.length; i++)
                {
                    mAddFocalLengthArray[i].setVisibility(View.VISIBLE);
                    AnimationDrawable animation = (AnimationDrawable)mAddFocalLengthArray[i].getBackground();
                    animation.start();
                }
            }
            else
            {
                for (int i = 0; i < mAddFocalLengthArray.length; i++)
                {
                    AnimationDrawable animation = (AnimationDrawable)mAddFocalLengthArray[i].getBackground();
                    animation.stop();
                    mAddFocalLengthArray[i].setVisibility(View.INVISIBLE);
                }
                mArrowAddFocalLength.setVisibility(View.INVISIBLE);
                mArrowSubFocalLength.setVisibility(View.VISIBLE);
                for (int i = 0; i < mSubFocalLengthArray.length; i++)
                {
                    mSubFocalLengthArray[i].setVisibility(View.VISIBLE);
                    AnimationDrawable animation = (AnimationDrawable)mSubFocalLengthArray[i].getBackground();
                    animation.start();
                }
            }
        }
        else
        {
            // Stopping touches only the group the command selects, so a stop for 11 leaves the
            // subtract frame's visibility unchanged.
            if (11 == iCommandID)
            {
                for (int i = 0; i < mAddFocalLengthArray.length; i++)
                {
                    AnimationDrawable animation = (AnimationDrawable)mAddFocalLengthArray[i].getBackground();
                    animation.stop();
                    mAddFocalLengthArray[i].setVisibility(View.INVISIBLE);
                }
                mArrowAddFocalLength.setVisibility(View.INVISIBLE);
            }
            else
            {
                for (int i = 0; i < mSubFocalLengthArray.length; i++)
                {
                    AnimationDrawable animation = (AnimationDrawable)mSubFocalLengthArray[i].getBackground();
                    animation.stop();
                    mSubFocalLengthArray[i].setVisibility(View.INVISIBLE);
                }
                mArrowSubFocalLength.setVisibility(View.INVISIBLE);
            }
        }
    }
    
}
