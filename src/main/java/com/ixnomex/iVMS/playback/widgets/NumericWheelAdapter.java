/*
 * Supplies wheel items from a list of integers and turns each into text, using the format string
 * when one is given and plain decimal otherwise. The min/max constructor fills the list with every
 * integer from min to max inclusive.
 */
package com.ixnomex.iVMS.playback.widgets;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮适配器: 一组整数, 按格式显示.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private List<Integer> mValues;
	private String mFormat;

	/**
	 * @param values 要显示的数字列表
	 */
	public NumericWheelAdapter(List<Integer> values) {
		this(values, null);
	}

	/**
	 * @param min 最小值
	 * @param max 最大值
	 * @param format 显示格式, 如"%02d"
	 */
	public NumericWheelAdapter(int min, int max, String format) {
		this(range(min, max), format);
	}

	private NumericWheelAdapter(List<Integer> values, String format) {
		mValues = values;
		mFormat = format;
	}

	/**
	 * Inclusive at both ends: range(0, 3) gives 0, 1, 2, 3, and min greater than max gives an
	 * empty list.
	 */
	private static List<Integer> range(int min, int max) {
		List<Integer> values = new ArrayList<Integer>();
		for (int i = min; i <= max; i++) {
			values.add(i);
		}
		return values;
	}

	@Override
	public int getItemsCount() {
		return mValues.size();
	}

	@Override
	public String getItem(int index) {
		// An index outside the list returns null instead of throwing.
		if (index < 0 || index >= mValues.size()) {
			return null;
		}
		int value = mValues.get(index);
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Length of the longest item text: 0..59 with "%02d" gives 2, and an empty list gives 0.
		int max = 0;
		for (int i = 0; i < mValues.size(); i++) {
			max = Math.max(max, getItem(i).length());
		}
		return max;
	}
}
