/*
 * Shows five wheel pickers for year, month, day, hour and minute, placed directly under a screen
 * rectangle passed in the launching intent and seeded from a date array in that intent. When any
 * wheel stops scrolling, the shared listener reads the wheels, pulls the day back to a valid day
 * for the chosen month and year, and stores the values in the m-prefixed fields. updateDisplay
 * then writes the date into the activity result and into TimeBarShowInfo's start or stop calendar,
 * and refreshes the static PlayBackChannelActivity. Tapping the surrounding layout closes the
 * picker.
 */
package com.ixnomex.iVMS.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.playback.widgets.NumericWheelAdapter;
import com.ixnomex.iVMS.playback.widgets.OnWheelScrollListener;
import com.ixnomex.iVMS.playback.widgets.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelPickerActivity extends Activity {

	private static final String TAG = "WheelPickerActivity";

	/**
	 * Wheel index mapping: month index 0 to 11, day index is day minus 1, hour and minute index
	 * equal their value, and year index points into mCurYearList.
	 */
	private WheelView mYearsView, mMonthsView, mDaysView, mHoursView,
			mMinsView;
	private RelativeLayout dateTimeParent;
	private LinearLayout dateTimeContainer;

	/**
	 * mMonth holds the zero-based month index of the month wheel, while mDay is one-based.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private int mHour = 0;
	private int mMinute = 0;

	/**
	 * Set from the current calendar year in setPickerViews, then recomputed from the selected year
	 * each time a wheel stops.
	 */
	private boolean mIsLeapYear;
	private boolean mIsStartTime = false;
	private List<Integer> mCurYearList;

	/**
	 * 播放時要顯示的時間列表Intent key 值
	 */
	protected static final String PLAYBACK_TIME = "request_time";
	/**
	 * Boolean extra that decides whether updateDisplay writes the start or the stop search
	 * calendar.
	 */
	protected static final String IS_START_TIME = "is_start_time";
	/**
	 * Key for an int array of x, y, width and height; init reads the same literal string.
	 */
	protected static final String LOCATION_POSTION = "postion";

	/**
	 * Static reference that must be assigned before any wheel stops scrolling, because
	 * updateDisplay calls it with no null check.
	 */
	protected static PlayBackChannelActivity mPlayBackChannelActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheelpicker_layout);
		findViews();
		init();
		setPickerViews();
		setListeners();
	}

	private void findViews() {
		mYearsView = (WheelView) findViewById(R.id.year_picker_view);
		mMonthsView = (WheelView) findViewById(R.id.month_picker_view);
		mDaysView = (WheelView) findViewById(R.id.day_picker_view);
		mHoursView = (WheelView) findViewById(R.id.hour_picker_view);
		mMinsView = (WheelView) findViewById(R.id.minute_picker_view);

		dateTimeParent = (RelativeLayout) findViewById(R.id.date_time_parent);
		dateTimeContainer = (LinearLayout) findViewById(R.id.date_time_picker_layout);
	}

	private void init() {

		Intent intent = getIntent();
		mIsStartTime = intent.getBooleanExtra(IS_START_TIME, false);
		// The array needs at least five elements. The month is converted from one-based to
		// zero-based so that it matches the month wheel index, and each pass of the loop assigns
		// the same five values.
		int[] dateArray = intent.getIntArrayExtra(PLAYBACK_TIME);
		for (int i = 0; i < dateArray.length; i++) {
			mYear = dateArray[0];
			mMonth = dateArray[1] - 1;
			mDay = dateArray[2];
			mHour = dateArray[3];
			mMinute = dateArray[4];
		}
		
		int x = 0, y = 0, width = 0, height = 0;
		// Needs at least four elements, in x, y, width, height order.
		int[] positionArray = intent.getIntArrayExtra("postion");
		for (int i = 0; i < positionArray.length; i++) {
			x = positionArray[0];
			y = positionArray[1];
			width = positionArray[2];
			height = positionArray[3];
		}
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dateTimeContainer.getLayoutParams();
		params.leftMargin = x;
		// Puts the picker just below the passed rectangle and gives it the same width; on
		// non-tablets the status bar height is also subtracted.
		params.topMargin = y + height;
		if (GlobalApplication.getInstance().isTablet() == false) {
			params.topMargin = y + height - GlobalApplication.getInstance().getStatusBarHeight();
		}
		params.width = width;
		dateTimeContainer.setLayoutParams(params);
		
		boolean isFromMain = intent.getBooleanExtra("from_playbackchannelactivity", false);
		Log.i(TAG, "WheelPickerActivity isFromMain : " + isFromMain);
		// Without the flag, a background task closes this activity about 600 ms later.
		if (!isFromMain) {
			new timeAsynTask().execute(null, null, null);
		}
		// Clears the flag only on this activity's own intent.
		intent.putExtra("from_playbackchannelactivity", false);
	}

	private void setPickerViews() {

		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);

		mIsLeapYear = isLeapYear(curYear);
		// With a current year Y, the list runs from Y-49 to Y+50, which is 100 entries and matches
		// the 100-step search below.
		int startYear = curYear - 49;
		int stopYear = startYear + 99;
		mCurYearList = new ArrayList<Integer>();
		for (int i = startYear; i < stopYear + 1; i++)
			mCurYearList.add(i);

		mYearsView.setAdapter(new NumericWheelAdapter(mCurYearList));
		mMonthsView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		mMonthsView.setCyclic(true);
		mDaysView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		mDaysView.setCyclic(true);
		mHoursView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mHoursView.setCyclic(true);
		mMinsView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mMinsView.setCyclic(true);

		// If mYear is outside the list, the year wheel keeps its default item.
		for (int i = 0; i < 100; i++) {
			if (mCurYearList.get(i) == mYear) {
				mYearsView.setCurrentItem(i);
				break;
			}
		}
		mMonthsView.setCurrentItem(mMonth);
		mDaysView.setCurrentItem(mDay - 1);
		mHoursView.setCurrentItem(mHour);
		mMinsView.setCurrentItem(mMinute);

	}

	private void setListeners() {

		dateTimeParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToMainActivity();
			}
		});

		OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				// The leap flag follows the selected year, so the day-clamping checks below use
				// it.
				mIsLeapYear = isLeapYear(mCurYearList.get(mYearsView
						.getCurrentItem()));

				if (wheel.equals(mYearsView)) {
					// Month index 1 with day index 28 is February 29; in a non-leap year the day
					// wheel moves back to index 27, the 28th.
					if (1 == mMonthsView.getCurrentItem()
							&& 28 == mDaysView.getCurrentItem()
							&& !mIsLeapYear) { // 當不是閏年的2月，並且天設定在29
						mDaysView.setCurrentItem(27, true);
						mDay = changeIndexToDayOfMonth(mDaysView
								.getCurrentItem() - 1);
					}
					mYear = mCurYearList.get(mYearsView.getCurrentItem());
				} else if (wheel.equals(mMonthsView)) {
					switch (mMonthsView.getCurrentItem()) {
					case 1: // 當是2月
						if (30 == mDaysView.getCurrentItem()) {
							if (mIsLeapYear) { // 因為是閏年只要設定到29號
								mDaysView.setCurrentItem(28, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 2);
							} else { // 因為不是閏年只要設定到28號
								mDaysView.setCurrentItem(27, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 3);
							}
						} else if (29 == mDaysView.getCurrentItem()) { // 并且天是30
							if (mIsLeapYear) {
								mDaysView.setCurrentItem(28, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 1);
							} else {
								mDaysView.setCurrentItem(27, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 2);
							}
						} else if (28 == mDaysView.getCurrentItem()) {
							if (mIsLeapYear) { // 是閏年，天數不需要重新設定
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem());
							} else {
								mDaysView.setCurrentItem(27, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 1);
							}
						}
						break;
					// Zero-based months 3, 5, 8 and 10 are April, June, September and November,
					// the 30-day months, so day index 30 (the 31st) moves to index 29.
					case 3:
					case 5:
					case 8:
					case 10:
						if (30 == mDaysView.getCurrentItem()) { // 當月不是大月， 並且天在31
							mDaysView.setCurrentItem(29, true); // 重新設到30号,如果是31也會被设定到30
							mDay = changeIndexToDayOfMonth(mDaysView
									.getCurrentItem() - 1);
						}
						break;
					}
					mMonth = mMonthsView.getCurrentItem();
				} else if (wheel.equals(mDaysView)) {
					
					// The same clamping runs again when the day wheel itself is moved, so a day
					// past the month's end moves back onto the wheel.
					if(30 == mDaysView.getCurrentItem()){ // 天數是31
						if(1 == mMonthsView.getCurrentItem()){ // 月份是二月
							if(mIsLeapYear){ // 是閏年
								mDaysView.setCurrentItem(28, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 2);
							}else{
								mDaysView.setCurrentItem(27, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 3);
							}
						}else if(3 == mMonthsView.getCurrentItem() ||
								 5 == mMonthsView.getCurrentItem() ||
								 8 == mMonthsView.getCurrentItem() ||
								 10 == mMonthsView.getCurrentItem()){
							mDaysView.setCurrentItem(29, true);
							mDay = changeIndexToDayOfMonth(mDaysView
									.getCurrentItem() - 1);
						}else{
							mDay = changeIndexToDayOfMonth(mDaysView
									.getCurrentItem());
						}
					}else if(29 == mDaysView.getCurrentItem()){ //天數是30
						if(1 == mMonthsView.getCurrentItem()){ // 月份是二月
							if(mIsLeapYear){ // 是閏年
								mDaysView.setCurrentItem(28, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 1);
							}else{
								mDaysView.setCurrentItem(27, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 2);
							}
						}else{
							mDay = changeIndexToDayOfMonth(mDaysView
									.getCurrentItem());
						}
					}else if(28 == mDaysView.getCurrentItem()){ // 天數是29
						if(1 == mMonthsView.getCurrentItem()){ // 月份是二月
							if(mIsLeapYear){ // 是閏年
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem());
							}else{
								mDaysView.setCurrentItem(27, true);
								mDay = changeIndexToDayOfMonth(mDaysView
										.getCurrentItem() - 1);
							}
						}else{
							mDay = changeIndexToDayOfMonth(mDaysView
									.getCurrentItem());
						}
					}else{
						mDay = changeIndexToDayOfMonth(mDaysView
								.getCurrentItem());
					}
				} else if (wheel.equals(mHoursView)) {
					// Hour and minute wheels start at 0, so the index is the value itself.
					mHour = mHoursView.getCurrentItem();
				} else if (wheel.equals(mMinsView)) {
					mMinute = mMinsView.getCurrentItem();
				}
				// Runs after every wheel stops, even when no value changed.
				updateDisplay();
			}
		};

		mYearsView.addScrollingListener(wheelScrollListener);
		mMonthsView.addScrollingListener(wheelScrollListener);
		mDaysView.addScrollingListener(wheelScrollListener);
		mHoursView.addScrollingListener(wheelScrollListener);
		mMinsView.addScrollingListener(wheelScrollListener);

	}

	/**
	 * Judge of year if the doublicate of 4 or 400 above.
	 */
	private boolean isLeapYear(int year) {
		// A year divisible by 100 but not by 400 returns false, and a year divisible by 400
		// returns true.
		return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
	}

	/**
	 * Back to parent's activity.
	 */
	private void backToMainActivity() {
		finish();
	}

	/**
	 * Update the UI.
	 */
	private void updateDisplay() {
		// Unlike the incoming PLAYBACK_TIME array, the month here is zero-based.
		int[] dateArray = { mYear, mMonth, mDay, mHour, mMinute };

		Intent intent = new Intent();
		intent.putExtra(IS_START_TIME, mIsStartTime);
		intent.putExtra(PLAYBACK_TIME, dateArray);
		// Uses result code 1 with the same extra keys the activity was launched with.
		setResult(1, intent);

		// mIsStartTime, taken from the launching intent, picks which default search calendar gets
		// the new date.
		if (mIsStartTime)
			TimeBarShowInfo.upDateDefaultSearchStartCalendar(dateArray);
		else
			TimeBarShowInfo.upDateDefaultSearchStopCalendar(dateArray);

		mPlayBackChannelActivity.updateDisplay();

	}

	/**
	 * 將位置轉換為天數
	 * 
	 * @return 當月天數
	 */
	private int changeIndexToDayOfMonth(int indexOfDay) {
		// Day wheel index 0 becomes day 1, so index 30 is day 31.
		return indexOfDay + 1;
	}

	/**
	 * Raw AsyncTask with no state of its own: it sleeps 600 ms on a background thread, then
	 * onPostExecute finishes the activity on the UI thread.
	 */
	private class timeAsynTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(600);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			finish();
		}

	}
}
