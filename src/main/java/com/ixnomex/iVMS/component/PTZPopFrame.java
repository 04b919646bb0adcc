/*
 * Turns touches on a live window into PTZ commands. A one-finger drag is split into eight
 * 45-degree direction sectors. Each time the sector changes, the arrow listener is told to start
 * in that direction, and lifting the finger tells it to stop; a touch with no drag instead plays a
 * click and notifies the landscape listener. Once two or more pointers appear, any running arrow
 * action is stopped and the frame switches to multi-touch mode. When the last finger lifts, the
 * change in spacing between the last two fingers decides zoom in or out. The listeners are called
 * without null checks, so each must be set before touches arrive.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.RelativeLayout;

import com.ixnomex.iVMS.realplay.TouchLandscapeListener;
import com.ixnomex.iVMS.util.Utility;

import java.util.HashMap;

/**
 * 
 * the touch pop frame, it dispatches PTZ arrow and zoom gestures to its listeners
 * 
 */
public class PTZPopFrame extends RelativeLayout
{
    public static String TAG = "PTZPopFrame";
    
    // Maximum delay when do click
    public static long SOBREBARRER_TIME = 200;
    
    // Time of PTZ zoom
    public static final int ACTION_ZOOM_TIME = 1000;
    
    // The minimum value to judge whether do PTZ action
    private static final float ACTION_SPACE = 10;
    
    // PTZ delay
    public static final int PTZ_DELAY_SPACE = 1000;
    
    private OnArrowActionListener mArrowActionListener;
    private OnZoomActionListener mZoomActionListener;
    private TouchLandscapeListener mTouchLandscapeListener;
    /**
     * Start of the current drag segment in raw screen coordinates. It moves to the latest point
     * each time a step of at least ACTION_SPACE is taken.
     */
    private float[] mAuchor = new float[2];
    private float[] mCoordinate = new float[2];
    /**
     * Last sector sent to the arrow listener. It is reset to -1 on each down so the first
     * qualifying move always sends.
     */
    private int mListPostion = -1;
    private long mDownTime = -1;
    private boolean mMultiTouchMode = false;
    /**
     * True while an arrow start has been sent without its matching stop.
     */
    private boolean mPTZOpened = false;
    /**
     * Pointers currently down, keyed by pointer id, each holding its down and up point in
     * view-relative coordinates.
     */
    private HashMap<Integer, TouchActionStruct> mTouchActionStructMap =
        new HashMap<Integer, TouchActionStruct>();
    /**
     * The pointer lifted while exactly two were tracked, and the pointer lifted last; zoom
     * compares their spacing.
     */
    private TouchActionStruct firstStruct;
    private TouchActionStruct secondStruct;
    
    public interface OnArrowActionListener
    {
        /**
         * do action arrow
         * 
         * @param iPosition
         *            which direction it's moved to, 0 - 7
         * @param action
         *            0: start action and 1: stop action
         */
        void onArrawAction(int iPosition, int iFlag, int action, boolean needDelay);
        
    }
    
    public interface OnZoomActionListener
    {
        /**
         * do zoom action
         * 
         * @param isIn
         *            whether is increase zoom size
         */
        void onZoomAction(boolean isIn);
        
    }
    
    public PTZPopFrame(Context context)
    {
        super(context);
    }
    
    public PTZPopFrame(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public PTZPopFrame(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int pCount = event.getPointerCount();
        int index = event.getActionIndex();
        int pointerID = event.getPointerId(index);
        
        // This bookkeeping runs for every event before the mode handling. Masking with 0xFF strips
        // the pointer index, so POINTER_DOWN and POINTER_UP are recognised for any finger.
        switch (event.getAction() & 0xFF)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                
                TouchActionStruct t = new TouchActionStruct(pointerID);
                t.setDown(event.getX(index), event.getY(index));
                mTouchActionStructMap.put(pointerID, t);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                TouchActionStruct tstruct = mTouchActionStructMap.get(pointerID);
                tstruct.setUp(event.getX(index), event.getY(index));
                
                // With three or more fingers, the earlier lifts match neither branch, so only the
                // last two fingers to leave are compared.
                if (2 == mTouchActionStructMap.size())
                {
                    firstStruct = tstruct;
                }
                else if (1 == mTouchActionStructMap.size())
                {
                    secondStruct = tstruct;
                }
                mTouchActionStructMap.remove(pointerID);
                break;
            
        }
        
        // A second pointer cancels any single-finger PTZ in progress (action 1 is stop) and
        // switches modes. Multi mode stays on until the final up or a cancel.
        if (pCount >= 2)
        {
            setMultiMode(true);
            
            if (mPTZOpened)
            {
                mArrowActionListener.onArrawAction(0, 4, 1, false);
                mPTZOpened = false;
            }
        }
        
        if (isMultiMode())
        {
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setMultiMode(false);
                    mTouchActionStructMap.clear();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                default:
                    // The pointer count still includes the finger being lifted, so it is 1 only on
                    // the final ACTION_UP.
                    int count = event.getPointerCount();
                    
                    if (1 == count)
                    {
                        setMultiMode(false);
                        
                        double downTwoPointerSpace =
                            Utility.calTwoPointerSpace(firstStruct.getDownPostion(), secondStruct
                                .getDownPostion());
                        double upTwoPointerSpace =
                            Utility.calTwoPointerSpace(firstStruct.getUpPostion(), secondStruct
                                .getUpPostion());
                        
                        // Example: fingers 100 px apart at down and 180 px apart at up give zoom
                        // in, while 180 then 100 gives zoom out. Equal spacing also counts as zoom
                        // out.
                        boolean bIsZoomIn = ((upTwoPointerSpace > downTwoPointerSpace) ? true : false);
                        
                        mZoomActionListener.onZoomAction(bIsZoomIn);
                        
                    }
                    break;
                
            }
        }
        else
        {
            // The action is compared unmasked because this branch only runs while a single pointer
            // has been seen.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mAuchor[0] = event.getRawX();
                    mAuchor[1] = event.getRawY();
                    
                    mCoordinate[0] = event.getRawX();
                    mCoordinate[1] = event.getRawY();
                    
                    mListPostion = -1;
                    
                    mDownTime = System.currentTimeMillis();
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    mCoordinate[0] = event.getRawX();
                    mCoordinate[1] = event.getRawY();
                    
                    double coordinateSpace = Utility.calTwoPointerSpace(mAuchor, mCoordinate);
                    
                    // ACTION_SPACE (10 px) filters out jitter. Shorter moves leave the anchor in
                    // place, so small steps add up until they reach it.
                    if (coordinateSpace >= ACTION_SPACE)
                    {
                        double arc = getArc(mAuchor, mCoordinate);
                        // Adding PI/8 centres each 45-degree sector on its direction before
                        // dividing by PI/4. Example: a move of (+10, +10) gives arc PI/4, and
                        // (PI/4 + PI/8) / (PI/4) = 1.5, so position 1, right-down. Angles from
                        // 15PI/8 upward wrap through the modulo to 0, right.
                        int position = (int)((((arc + Math.PI / 8) % (Math.PI * 2)) / (Math.PI / 4)));
                        
                        if (mListPostion != position)
                        {
                            mArrowActionListener.onArrawAction(position, 4, 0, false);
                            mListPostion = position;
                            mPTZOpened = true;
                        }
                        
                        // Resetting the anchor makes the direction follow the latest segment of
                        // the drag rather than the path from where the touch began.
                        mAuchor[0] = mCoordinate[0];
                        mAuchor[1] = mCoordinate[1];
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    long upTime = System.currentTimeMillis();
                    boolean needDelay = false;
                    // A touch shorter than SOBREBARRER_TIME ms sends the stop with needDelay true.
                    if (upTime - mDownTime < SOBREBARRER_TIME)
                    {
                        needDelay = true;
                    }
                    
                    if (mPTZOpened)
                    {
                        mArrowActionListener.onArrawAction(0, 4, 1, needDelay);
                        mPTZOpened = false;
                    }
                    else
                    {
                        // No arrow was started during this touch, so it counts as a tap.
                        playSoundEffect(SoundEffectConstants.CLICK);
                        
                        mTouchLandscapeListener.onTouchLandscape();
                    }
                    break;
                default:
                    break;
            }
        }
        // Consuming every event, including the first down, keeps the later move and up events
        // coming to this view.
        return true;
    }
    
    /**
     * Returns the direction from auchor to coordinate in radians, from 0 up to 2PI, turning
     * clockwise from the positive x axis because screen y grows downward. asin of the vertical
     * share gives the angle within the quadrant, and the branches map it onto the full circle.
     * Identical points match no branch and return 0; onTouchEvent only calls this after a move of
     * at least ACTION_SPACE, so moveSpace is not zero there.
     */
    private double getArc(float[] auchor, float[] coordinate)
    {
        double arc = 0;
        double moveSpace = Utility.calTwoPointerSpace(auchor, coordinate);
        double spaceY = Math.abs(coordinate[1] - auchor[1]);
        
        double temparc = Math.asin(spaceY / moveSpace);
        
        if (coordinate[0] > auchor[0] && coordinate[1] >= auchor[1])
        {
            arc = temparc;
        }
        else if (coordinate[0] <= auchor[0] && coordinate[1] > auchor[1])
        {
            arc = Math.PI - temparc;
        }
        else if (coordinate[0] < auchor[0] && coordinate[1] <= auchor[1])
        {
            arc = Math.PI + temparc;
        }
        else if (coordinate[0] >= auchor[0] && coordinate[1] < auchor[1])
        {
            arc = 2 * Math.PI - temparc;
        }
        
        return arc;
    }
    
    public void setOnArrowActionListener(OnArrowActionListener l)
    {
        mArrowActionListener = l;
    }
    
    public void setOnZoomActionListener(OnZoomActionListener l)
    {
        mZoomActionListener = l;
    }
    
    public void setTouchLandscapeListener(TouchLandscapeListener l)
    {
        mTouchLandscapeListener = l;
    }
    
    public boolean isMultiMode()
    {
        return mMultiTouchMode;
    }
    
    public void setMultiMode(boolean is)
    {
        mMultiTouchMode = is;
    }
    
    /**
     * Down and up points of one pointer, in the view coordinates onTouchEvent passes in. The
     * position getters return the internal arrays themselves rather than copies.
     */
    private class TouchActionStruct
    {
        private float[] mDown;
        private float[] mUp;
        private int mActionID;
        
        public TouchActionStruct(int actionID)
        {
            mDown = new float[2];
            mUp = new float[2];
            mActionID = actionID;
        }
        
        public void setDown(float downX, float downY)
        {
            mDown[0] = downX;
            mDown[1] = downY;
        }
        
        public void setUp(float upX, float upY)
        {
            mUp[0] = upX;
            mUp[1] = upY;
        }
        
        /**
         * @return the downX
         */
        public float getDownX()
        {
            return mDown[0];
        }
        
        /**
         * @return the downY
         */
        public float getDownY()
        {
            return mDown[1];
        }
        
        public float[] getDownPostion()
        {
            return mDown;
        }
        
        /**
         * @return the upX
         */
        public float getUpX()
        {
            return mUp[0];
        }
        
        /**
         * @return the upY
         */
        public float getUpY()
        {
            return mUp[1];
        }
        
        public float[] getUpPostion()
        {
            return mUp;
        }
        
        public int getActionID()
        {
            return mActionID;
        }
        
    }
    
}
