/*
 * Builds a horizontal toolbar of image buttons from a list of action and drawable pairs, sizing
 * them so that no more than five slots span the screen width. The buttons sit in an inner row held
 * by a clipping container. When there are more than five items, only four slots stay visible and a
 * direction button in the fifth slot scrolls the row forward or back with a short animation. Taps
 * go through one shared click listener, which hands every action except DIRECTION to the
 * registered OnItemClickListener. The animation listener flips the scroll state and re-enables
 * taps when each scroll finishes.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;

import java.util.ArrayList;

public class Toolbar extends LinearLayout {
  public static final String TAG = "Toolbar";

  /**
   * The toolbar creates the DIRECTION button itself for scrolling; every other action is passed to
   * the item click listener.
   */
  public enum ACTION_ENUM {
    CAPTURE_PIC,
    PTZ,
    QUALITY,
    STOP_ALL,
    VOICE_TALK,
    ALARM,
    DIRECTION,
    PLAY_PAUSE,
    SOUND,
    ENLARGE
  }

  /**
   * Pairs an action with the drawable resource that becomes its button's background.
   */
  public static class ItemData {
    ACTION_ENUM mActionID;
    private int mResID;

    public ItemData(ACTION_ENUM actionID, int resID) {
      mActionID = actionID;
      mResID = resID;
    }

    public ACTION_ENUM getActionID() {
      return mActionID;
    }

    public int getResID() {
      return mResID;
    }
  }

  /**
   * Carries the ItemData it was built from, so the click handler and getActionButton can tell
   * buttons apart by action.
   */
  public static class ActionImageButton extends ImageButton {
    private ItemData mItemData;

    public ActionImageButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }

    public ActionImageButton(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public ActionImageButton(Context context) {
      super(context);
    }

    public void setItemData(ItemData itemData) {
      mItemData = itemData;
    }

    public ItemData getItemData() {
      return mItemData;
    }
  }

  /**
   * Length in milliseconds of each forward or back scroll.
   */
  private static final int ANIMATION_DURATION = 300;
  /**
   * Largest number of slots shown across the screen. Above this count, one slot holds the
   * direction button and four show items.
   */
  private static final int MAX_ITEMCOUNT_ONE_PIECE = 5;
  private ArrayList<ItemData> mItemDataList;
  private int mToolbarHeight;

  public Toolbar(Context context) {
    super(context);
    initToolbar();
  }

  public Toolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initToolbar();
  }

  /**
   * The height is read from the application context's resources, not from this view's context. The
   * scroll container is added only once here; later refreshes replace only what it holds.
   */
  private void initToolbar() {
    mToolbarHeight = (int) GlobalApplication.getInstance().getApplicationContext().getResources()
        .getDimension(R.dimen.toolbar_height);
    mScrollLinearLayout = new ScrollLinearLayout(getContext());

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    addView(mScrollLinearLayout, params);
  }

  /**
   * The list is stored as given and must be non-null, because refreshToolbar reads its size.
   */
  public void setItemsData(ArrayList<ItemData> list) {
    mItemDataList = list;
    refreshToolbar();
  }

  /**
   * Receives taps on every button except the direction button.
   */
  public interface OnItemClickListener {
  	public void onItemClick(ActionImageButton item);
  }

  private Toolbar.OnItemClickListener mOnItemClickListener;

  public void setOnItemsClickListener(OnItemClickListener listener) {
    mOnItemClickListener = listener;
  }

  /**
   * Rebuilds all buttons from mItemDataList. It first works out the slot width and how many slots
   * the row can scroll, then sizes the inner row, the clipping container and, when needed, the
   * direction button.
   */
  private void refreshToolbar() {
    clean();
    int screenWidth = GlobalApplication.getInstance().getScreenWidth();
    // A zero screen width or an empty list leaves the toolbar empty after clean.
    if (screenWidth != 0) {
      if (mItemDataList.size() != 0) {
        if (mItemDataList.size() > MAX_ITEMCOUNT_ONE_PIECE) {
          // For 7 items on a 1080-pixel screen, forwardMax = 7 - 4 = 3 and the item width is 1081
          // / 5 = 216 by integer division. The row is then 1512 wide, the visible window is 4 ×
          // 216 = 864, and scrolling by 3 × 216 = 648 brings the last four items into view.
          mForwardMax = (mItemDataList.size()) - ((MAX_ITEMCOUNT_ONE_PIECE - 1));
          mItemWidth = (((screenWidth + 1) / MAX_ITEMCOUNT_ONE_PIECE));
        } else {
          mForwardMax = 0;
          // With five or fewer items the slots share the screen evenly; for example, 3 items on
          // 1080 pixels get 1081 / 3 = 360 each, and no direction button is created.
          mItemWidth = (((screenWidth + 1) / mItemDataList.size()));
        }

        // The inner row is widened to hold every item, so it is wider than its container whenever
        // items overflow.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mScrollLinearLayout
            .getContentView().getLayoutParams();
        param.width = (int) (mItemWidth * mItemDataList.size());
        param.height = mToolbarHeight;
        for (ItemData itemData : mItemDataList) {
          ItemLayout itemLayout = new ItemLayout(getContext());
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) mItemWidth,
              mToolbarHeight);
          itemLayout.initContent(itemData, false);
          itemLayout.getActionImageButton().setOnClickListener(mToolbarItemClickListener);
          mScrollLinearLayout.getContentView().addView(itemLayout, params);
        }

        if (mForwardMax > 0) {
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mScrollLinearLayout
              .getLayoutParams();
          // The container is clipped to four slots, and the direction button added after it takes
          // the fifth.
          params.width = (int) (mItemWidth * (MAX_ITEMCOUNT_ONE_PIECE - 1));
          mScrollLinearLayout.setLayoutParams(params);

          mDirectionItemLayout = new ItemLayout(getContext());
          ItemData itemData = new ItemData(ACTION_ENUM.DIRECTION,
              R.drawable.liveview_direction_forward_selector);
          mDirectionItemLayout.initContent(itemData, true);
          // mItemWidth always holds a whole number here, so adding 0.5 and truncating gives the
          // same slot width.
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
              (int) (mItemWidth + 0.5), mToolbarHeight);
          addView(mDirectionItemLayout, params1);

          mDirectionItemLayout.getActionImageButton().setOnClickListener(mToolbarItemClickListener);
        } else {
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mScrollLinearLayout
              .getLayoutParams();
          params.width = (int) (mItemWidth * mItemDataList.size());
          mScrollLinearLayout.setLayoutParams(params);
        }
        // Reset so that the next direction tap scrolls forward.
        mIsCurrentForward = true;
      }
    }
  }

  /**
   * Removes the item buttons and the direction button so a refresh does not stack duplicates; the
   * scroll container itself stays in place.
   */
  private void clean() {
    if (mScrollLinearLayout != null) {
      mScrollLinearLayout.getContentView().removeAllViews();
    }

    if (mDirectionItemLayout != null) {
      removeView(mDirectionItemLayout);
      mDirectionItemLayout = null;
    }
  }

  private ItemLayout mDirectionItemLayout;
  private ScrollLinearLayout mScrollLinearLayout;
  private float mItemWidth;
  private int mForwardMax;

  /**
   * Picks the scroll direction from mIsCurrentForward. The flag is flipped only when the animation
   * ends, not here.
   */
  private void move() {
    if (mIsCurrentForward) {
      mScrollLinearLayout.animationForward(mAnimationListener);
    } else {
      mScrollLinearLayout.animationBack(mAnimationListener);
    }
  }

  private boolean mIsCurrentForward = true;

  private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // After a forward scroll the button shows the back icon, and after a back scroll it shows
      // the forward icon.
      if (mIsCurrentForward) {
        mDirectionItemLayout.getActionImageButton()
            .setBackgroundResource(R.drawable.liveview_direction_back_selector);
      } else {
        mDirectionItemLayout.getActionImageButton()
            .setBackgroundResource(R.drawable.liveview_direction_forward_selector);
      }
      mIsCurrentForward = !mIsCurrentForward;
      // Taps were disabled when the direction tap started this scroll.
      setItemClickEnable(true);
    }
  };

  /**
   * Container whose content row can be wider than the container itself; it shows one window of the
   * row and scrolls the row instead of moving on screen.
   */
  private class ScrollLinearLayout extends LinearLayout {
    private LinearLayout mContentLinearLayout;

    public ScrollLinearLayout(Context context) {
      this(context, null);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      setBackgroundColor(Color.TRANSPARENT);
      mContentLinearLayout = new LinearLayout(getContext());
      mContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
      addView(mContentLinearLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT));
      mContentLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    public LinearLayout getContentView() {
      return mContentLinearLayout;
    }

    private class ToolbarScrollAnimation extends TranslateAnimation {
      public ToolbarScrollAnimation(float fromXDelta,float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
      }

      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Turn the computed translation into a scroll offset instead of moving the view
        float[] values = new float[9];
        Matrix matrix = t.getMatrix();
        matrix.getValues(values);
        // Clearing the transformation keeps the view where it is, so only the scroll offset
        // changes. The offset from the last frame remains after the animation ends.
        t.clear();
        scrollTo((int) values[Matrix.MTRANS_X], (int) values[Matrix.MTRANS_Y]);
      }
    }

    /**
     * Scrolls from offset 0 to mForwardMax item widths, ending with the last items in view.
     */
    public void animationForward(Animation.AnimationListener listener) {
      float itemWidth = Toolbar.this.mItemWidth;
      float dx = mForwardMax * itemWidth;

      TranslateAnimation scrollAnimation = new ToolbarScrollAnimation(0, dx, 0, 0);

      scrollAnimation.setDuration(ANIMATION_DURATION);
      scrollAnimation.setAnimationListener(listener);

      startAnimation(scrollAnimation);
    }

    /**
     * The reverse of animationForward: scrolls from the full offset back to 0.
     */
    public void animationBack(Animation.AnimationListener listener) {
      float itemWidth = Toolbar.this.mItemWidth;
      float dx = mForwardMax * itemWidth;

      TranslateAnimation scrollAnimation = new ToolbarScrollAnimation(dx, 0, 0, 0);
      scrollAnimation.setDuration(ANIMATION_DURATION);
      scrollAnimation.setAnimationListener(listener);

      startAnimation(scrollAnimation);
    }
  }

  /**
   * One slot: a vertical layout, centred horizontally, that holds a single ActionImageButton.
   */
  private class ItemLayout extends LinearLayout {
    private ActionImageButton button;

    public ItemLayout(Context context) {
      super(context);
      initLayout();
    }

    public ItemLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      initLayout();
    }

    private void initLayout() {
      super.setGravity(Gravity.CENTER_HORIZONTAL);
      super.setPadding(0, 0, 0, 0);
      super.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The direction button fills its slot, while regular buttons take their drawable's own size.
     * Each call adds another button, and getActionImageButton returns the most recent one.
     */
    public void initContent(ItemData itemData, boolean isMoveItem) {
      button = new ActionImageButton(getContext());
      button.setBackgroundResource(itemData.getResID());
      button.setItemData(itemData);
      LinearLayout.LayoutParams params = null;

      if (isMoveItem) {
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
      } else {
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      }
      super.addView(button, params);
    }

    public ActionImageButton getActionImageButton() {
      return button;
    }
  }

  private OnClickListener mToolbarItemClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      // Taps that arrive while a scroll is running are dropped, not queued.
      if (isItemClickEnable()) {
        ActionImageButton button = (ActionImageButton) v;
        // The empty cases fall through to ALARM, so all nine non-direction actions reach the
        // listener.
        switch (button.getItemData().getActionID()) {
          case PTZ: {
          }
          case PLAY_PAUSE: {
          }
          case SOUND: {
          }
          case STOP_ALL: {
          }
          case QUALITY: {
          }
          case ENLARGE: {
          }
          case VOICE_TALK: {
          }
          case CAPTURE_PIC: {
          }
          case ALARM: {
            if(mOnItemClickListener != null){
              mOnItemClickListener.onItemClick(button);
            }
            break;
          }
          case DIRECTION: {
	          // Blocks further taps until onAnimationEnd re-enables them, so scrolls cannot
	          // overlap.
	          setItemClickEnable(false);
            move();
            break;
          }
          default: {
          }
        }
      }

    }
  };
  private boolean mIsItemClickEnable = true;

  private void setItemClickEnable(boolean clickEnable) {
    mIsItemClickEnable = clickEnable;
  }

  private boolean isItemClickEnable() {
    return mIsItemClickEnable;
  }

  /**
   * Searches the item row in order and returns the first button with the given action, or null.
   * The direction button sits outside this row, so it is never returned.
   */
  public ActionImageButton getActionButton(ACTION_ENUM action) {
    ActionImageButton actionImageButton = null;
    for (int i = 0; i < mScrollLinearLayout.getContentView().getChildCount(); i++) {
      ItemLayout layout = (ItemLayout) mScrollLinearLayout.getContentView().getChildAt(i);
      if (layout.getActionImageButton().getItemData().getActionID() == action) {
        actionImageButton = layout.getActionImageButton();
        break;
      }
    }
    return actionImageButton;
  }
}
