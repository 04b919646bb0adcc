/*
 * Shows a row of image buttons in a horizontally scrolling strip, one button per ItemData, and
 * passes every button click to all registered ItemClickListeners. setItems (or populate, once
 * items exist) builds the buttons inside a single horizontal LinearLayout, and the lookup and
 * setter methods search that layout's children by Action. Selected and enabled changes update the
 * on-screen button and the matching entries of both item lists. Scroll position is reported
 * through ScrollCallBack after each layout, scroll and return to visibility, so that the arrows of
 * the surrounding container can follow it.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixnomex.iVMS.app.CustomApplication;

import java.util.ArrayList;

public class Toolbar extends HorizontalScrollView {
	public static enum Action {
		CAPTURE_PIC, RECORD, PTZ, QUALITY, STOP_ALL, VOICE_TALK, ALARM, PLAY_PAUSE, PLAY_SPEED, SOUND, ENLARGE, DELETE_IMAGE, SHARE_IMAGE, FISHEYE
	}

	/**
	 * Static, so it is shared by every Toolbar; populate uses it to cap the small-screen divisor,
	 * so with 7 items only 5 slot widths fit across the screen and the rest scroll.
	 */
	public static int maxVisibleItems = 5;

	public static interface ItemClickListener {
		public void onItemClick(ActionButton actionButton);
	}

	private int itemWidth;

	/**
	 * Every listener receives every click, in the order it was added; nothing removes listeners,
	 * so adding one twice makes it fire twice.
	 */
	private final ArrayList<ItemClickListener> itemClickListeners = new ArrayList<Toolbar.ItemClickListener>();

	/**
	 * The only direct child of this scroll view; all ActionItems live in it, and every lookup
	 * walks its children.
	 */
	private LinearLayout contentLinearLayout;

	/**
	 * The state a button is built from; selected and enabled are copied onto the button only when
	 * an ActionItem is initialised.
	 */
	public static class ItemData {
		private int resourceId;
		Action action;
		private boolean selected = false, enabled = true;

		public ItemData(Action action, int resourceId) {
			this.action = action;
			this.resourceId = resourceId;
		}

		public Action getAction() {
			return action;
		}

		public void setResourceId(int resourceId) {
			this.resourceId = resourceId;
		}

		public void setSelected(boolean isSelected) {
			selected = isSelected;
		}

		public int getResourceId() {
			return resourceId;
		}

		public void setEnabled(boolean isEnabled) {
			enabled = isEnabled;
		}

		public boolean isSelected() {
			return selected;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}

	/**
	 * otherItems is a parallel list matched to items by index, not by action, so it must be at
	 * least as long as items for setActionSelected and setActionEnabled.
	 */
	private ArrayList<ItemData> items, otherItems;

	/**
	 * Shared by every button that setItems and populate build; it casts the clicked view to
	 * ActionButton and hands it to all listeners.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActionButton button = (ActionButton) v;
			switch (button.getItemData().getAction()) {
			case CAPTURE_PIC:
			case RECORD:
			case PTZ:
			case QUALITY:
			case STOP_ALL:
			case VOICE_TALK:
			case ALARM:
			case PLAY_PAUSE:
			case SOUND:
			case ENLARGE:
			case DELETE_IMAGE:
			case SHARE_IMAGE:
			case PLAY_SPEED:
			case FISHEYE:
				for(ItemClickListener itemClickListener : itemClickListeners) {
					itemClickListener.onItemClick((ActionButton) v);
				}
				break;
			default:
				break;
			}

		}

	};

	public static class ActionButton extends ImageButton {

		private ItemData itemData;
		private int itemId;

		public ActionButton(Context context) {
			super(context);
		}

		public ItemData getItemData() {
			return itemData;
		}

		public int getItemID() {
			return itemId;
		}

		public void setItemData(ItemData itemData) {
			this.itemData = itemData;
		}

		public void setItemID(int itemId) {
			this.itemId = itemId;
		}
	}

	/**
	 * A vertical, horizontally centred wrapper that keeps the button centred in its fixed
	 * itemWidth slot; getActionImageButton returns null until init(ItemData) has run.
	 */
	public class ActionItem extends LinearLayout {
		private ActionButton actionImageButton;

		public ActionItem(Context context) {
			super(context);
			init();
		}

		private void init() {
			setGravity(Gravity.CENTER_HORIZONTAL);
			setPadding(0, 0, 0, 0);
			setOrientation(LinearLayout.VERTICAL);
		}

		public void init(ItemData itemData) {
			actionImageButton = new ActionButton(getContext());
			actionImageButton.setBackgroundResource(itemData.getResourceId());
			actionImageButton.setItemData(itemData);
			actionImageButton.setSelected(itemData.isSelected());
			actionImageButton.setEnabled(itemData.isEnabled());

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			addView(actionImageButton, params);
		}

		public ActionButton getActionImageButton() {
			return actionImageButton;
		}

	}

	public Toolbar(Context context) {
		super(context);
		initLayout(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public Toolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	private void initLayout(Context context) {
		// Clears any children first so that the content layout ends up as the only child.
		super.removeAllViews();
		contentLinearLayout = new LinearLayout(getContext());
		contentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLinearLayout.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.CENTER_HORIZONTAL);
		super.addView(contentLinearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Derives itemWidth from the screen width and rebuilds every button from items, so setItems
	 * must have supplied a list first. On a large screen, 1080 px and 4 items give 1080/6 = 180 px
	 * each; otherwise 1080 px and 7 items give 1080/5 = 216 px, making the content 1512 px wide so
	 * that it scrolls. An empty list on a small screen divides by zero.
	 */
	public void populate() {

		// Large screens fit every item; otherwise at most maxVisibleItems share the width
		if (CustomApplication.getInstance().getStorageManager().isLargeScreen()) {
			itemWidth = getResources().getDisplayMetrics().widthPixels
					/ (items.size() + 2);
		} else {
			int realVisibleItems = items.size() > maxVisibleItems ? maxVisibleItems
					: items.size();
			itemWidth = getResources().getDisplayMetrics().widthPixels
					/ realVisibleItems;
		}

		// Drops the old ActionItems so buttons aren't duplicated; click listeners stay registered
		// on the toolbar itself.
		contentLinearLayout.removeAllViews();
		for (ItemData itemData : items) {
			ActionItem actionItem = new ActionItem(getContext());
			actionItem.init(itemData);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			contentLinearLayout.addView(actionItem, params);
			actionItem.getActionImageButton().setOnClickListener(clickListener);
		}

	}

	/**
	 * On screen only the last child with a matching action changes; in the lists every matching
	 * index is updated, and the otherItems entry at that index is set whatever its own action is.
	 */
	public void setActionSelected(Action action, boolean selected) {
		ActionButton b = null;
		for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
			ActionItem item = (ActionItem) contentLinearLayout.getChildAt(i);
			b = item.getActionImageButton().getItemData().getAction() == action ? item
					.getActionImageButton() : b;
		}
		if (b != null) {
			b.setSelected(selected);
		}
		for (int i = 0; i < items.size(); i++) {
			Toolbar.ItemData itemData1 = items.get(i);
			Toolbar.ItemData itemData2 = otherItems.get(i);
			if (itemData1.getAction() == action) {
				itemData1.setSelected(selected);
				itemData2.setSelected(selected);
			}
		}
	}

	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}

	/**
	 * Keeps both lists by reference and builds the buttons at the given width w, whereas populate
	 * computes the width itself.
	 */
	public void setItems(ArrayList<ItemData> items, ArrayList<ItemData> items2, int w) {
		contentLinearLayout.removeAllViews();
		itemWidth = w;
		this.items = items;
		this.otherItems = items2;
		for (ItemData itemData : items) {
			ActionItem actionItem = new ActionItem(getContext());
			actionItem.init(itemData);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			contentLinearLayout.addView(actionItem, params);
			actionItem.getActionImageButton().setOnClickListener(clickListener);
		}

	}

	/**
	 * Reads the selected state from the button, not from ItemData, and returns false when no
	 * button has the action.
	 */
	public boolean isActionSelected(Action action) {
		boolean isActionSelected = false;
		ActionButton b = null;
		for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
			ActionItem item = (ActionItem) contentLinearLayout.getChildAt(i);
			b = item.getActionImageButton().getItemData().getAction() == action ? item
					.getActionImageButton() : b;
		}
		if (b != null) {
			isActionSelected = b.isSelected();
		}
		return isActionSelected;
	}
	
	/**
	 * Returns the last button whose action matches, or null if none does.
	 */
	public ActionButton getActionButton (Action action)
	{
		ActionButton b = null;
		for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
			ActionItem item = (ActionItem) contentLinearLayout.getChildAt(i);
			b = item.getActionImageButton().getItemData().getAction() == action ? item
					.getActionImageButton() : b;
		}
		if (b == null)
			return null;
		else
			return b;
	}

	public void setActionEnabled(Action action, boolean enabled) {
		ActionButton b = null;
		for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
			ActionItem item = (ActionItem) contentLinearLayout.getChildAt(i);
			b = item.getActionImageButton().getItemData().getAction() == action ? item
					.getActionImageButton() : b;
		}
		if (b != null) {
			b.setEnabled(enabled);
		}
		for (int i = 0; i < items.size(); i++) {
			Toolbar.ItemData itemData1 = items.get(i);
			Toolbar.ItemData itemData2 = otherItems.get(i);
			if (itemData1.getAction() == action) {
				itemData1.setEnabled(enabled);
				itemData2.setEnabled(enabled);
			}
		}
	}

	public LinearLayout getContentLinearLayout() {
		return contentLinearLayout;
	}

	/**
	 * The callback is invoked here without a null check, so setOnScrollCallBack has to be called
	 * before the first layout.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// state is twice the scroll offset; totalOffset is the content width minus the visible
		// width, which is zero or negative when everything fits; pages is always 0.
		scrollCallBack.onScrolled(getScrollX() * 2, 0,
				contentLinearLayout.getMeasuredWidth() - getMeasuredWidth());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		scrollCallBack.onScrolled(getScrollX() * 2, 0,
				contentLinearLayout.getMeasuredWidth() - getMeasuredWidth());
	}

	private ScrollCallBack scrollCallBack;

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE && null != scrollCallBack) { // 未绑定前（页面重新加入时）不回调
			// Resends the current position on becoming visible so that the arrows match it on
			// reappearing.
			scrollCallBack.onScrolled(getScrollX() * 2, 0,
					contentLinearLayout.getMeasuredWidth() - getMeasuredWidth());
		}
	}

	public interface ScrollCallBack {
		public void onScrolled(int state, int pages, int totalOffset);
	}

	public void setOnScrollCallBack(ScrollCallBack scrollCallBack) {
		this.scrollCallBack = scrollCallBack;
	}
}
