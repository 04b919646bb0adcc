/*
 * A RelativeLayout for one playback window that holds its serial number, screen index, row and
 * column, each with a plain getter and setter. getCGRect reports its current layout bounds, and
 * getWindowLayout finds the child with the id window_surface_infotext_layout.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixnomex.iVMS.R;

/**
 * WindowGroup中的一个播放窗口：所在屏、行、列和序号，选中边框为子视图window_surface_infotext_layout
 */
public class PlayItemContainer extends RelativeLayout {
	/**
	 * -1 until a serial number is set.
	 */
	private int windowSerial = -1;
	private int screenIndex = 0;
	private int rowIndex = 0;
	private int columnIndex = 0;
	/**
	 * Starts as true and has no setter in this class.
	 */
	private boolean doubleClickEnabled = true;

	public PlayItemContainer(Context context) {
		super(context);
	}

	public PlayItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 当前布局的区域 */
	public WindowRect getCGRect() {
		// A new WindowRect built from the bounds of the last layout, in the parent's coordinates.
		return new WindowRect(getLeft(), getTop(), getRight(), getBottom());
	}

	/** 画面和信息文字所在的选中边框 */
	public WindowLinearLayout getWindowLayout() {
		// Returns null if no view with that id is found; the cast assumes the view is a
		// WindowLinearLayout.
		return (WindowLinearLayout) findViewById(R.id.window_surface_infotext_layout);
	}

	public int getWindowSerial() {
		return windowSerial;
	}

	public void setWindowSerial(int windowSerial) {
		this.windowSerial = windowSerial;
	}

	public int getScreenIndex() {
		return screenIndex;
	}

	public void setScreenIndex(int screenIndex) {
		this.screenIndex = screenIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/** 双击是否切换单窗口/多窗口 */
	public boolean isDoubleClickEnabled() {
		return doubleClickEnabled;
	}
}
