/*
 * An immutable rectangle given by its left, top, right and bottom edges, all set in the
 * constructor. Width and height are not stored and must be worked out from the edges.
 */
package com.ixnomex.iVMS.ui.component;

/**
 * 窗口的矩形区域
 */
public class WindowRect {
	private final int left;
	private final int top;
	private final int right;
	private final int bottom;

	public WindowRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
