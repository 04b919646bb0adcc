/*
 * Holds the time range for the recorded-file search and the time bar's scroll position. A static
 * pair of calendars, index 0 start and index 1 stop, is shared by all instances and serves as the
 * default range. Each instance adds its own scroll calendar and a FileSearch whose range wins once
 * both its ends are set. The static slots are null until setDefaultSearchCalendar fills them, so
 * it must run before any method that reads them.
 */
package com.ixnomex.iVMS.playback;

import com.ixnomex.iVMS.util.Utility;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeBarShowInfo {
	@SuppressWarnings("unused")
	private static final String TAG = "TimeBarShowInfo";

	public static final int PLAYBACK_START_STOP_DAY_SPACE = 3;
	/**
	 * 3 × 24 × 3600 × 1000 = 259,200,000 ms, computed in int arithmetic but below
	 * Integer.MAX_VALUE; it is the widest allowed start-to-stop span.
	 */
	public final static long START_STOP_TIME_SPACE = PLAYBACK_START_STOP_DAY_SPACE * 24 * 3600 * 1000;
	public final static long ONE_MINUTE_TIME = 60 * 1000;

	private static Calendar[] mDefaultCalendarArray = new GregorianCalendar[2];

	private Calendar mScrollCalendar = Calendar.getInstance();

	private final FileSearch mFileSearch = new FileSearch();

	public void updateDefaultScrollCalendar() {
		mScrollCalendar.setTimeInMillis(getDefaultCalendarArray()[0]
				.getTimeInMillis());
	}

	public static void initDefaultCalendarArray() {
	}

	private static Calendar[] getDefaultCalendarArray() {
		return mDefaultCalendarArray;
	}

	public Calendar getSearchFileStartTime() {
		// The FileSearch range is used only when both ends are set; otherwise the shared default
		// Calendar itself is returned, so changing it changes the default.
		if ((mFileSearch.getStartCalendar()) != null
				&& (mFileSearch.getStopCalendar()) != null) {
			return mFileSearch.getStartCalendar();
		}
		return getDefaultCalendarArray()[0];
	}

	public Calendar getSearchFileStopTime() {
		if ((mFileSearch.getStartCalendar()) != null
				&& (mFileSearch.getStopCalendar()) != null) {
			return mFileSearch.getStopCalendar();
		}
		return getDefaultCalendarArray()[1];

	}

	public void setScrolllCalendarByCallBack(Calendar changeCalendar) {
		// A null calendar is ignored and the scroll position keeps its time.
		if (changeCalendar != null)
			mScrollCalendar.setTimeInMillis(changeCalendar.getTimeInMillis());
	}

	public long getScrollTime() {
		return mScrollCalendar.getTimeInMillis();
	}

	// default search range: the last PLAYBACK_START_STOP_DAY_SPACE days up to now
	public static void setDefaultSearchCalendar() {
		getDefaultCalendarArray()[1] = Calendar.getInstance();
		int searchStopYear = getDefaultCalendarArray()[1].get(Calendar.YEAR);
		int searchStopMonth = getDefaultCalendarArray()[1].get(Calendar.MONTH);
		int searchStopDay = getDefaultCalendarArray()[1]
				.get(Calendar.DAY_OF_MONTH);
		int searchStopHour = getDefaultCalendarArray()[1]
				.get(Calendar.HOUR_OF_DAY);
		int searchStopMinute = getDefaultCalendarArray()[1].get(Calendar.MINUTE);
		getDefaultCalendarArray()[1].set(Calendar.MONTH, searchStopMonth);
		getDefaultCalendarArray()[0] = Calendar.getInstance();
		// Lenient Calendar rolls a day below 1 into the previous month: day 2 minus 3 gives day
		// -1, the second-to-last day of that month. Seconds are zeroed, but milliseconds keep the
		// value from getInstance.
		getDefaultCalendarArray()[0]
				.set(searchStopYear, searchStopMonth, searchStopDay
						- PLAYBACK_START_STOP_DAY_SPACE, searchStopHour,
						searchStopMinute, 0);

	}

	public static void upDateDefaultSearchStartCalendar(int[] searchStartTime) {
		getDefaultCalendarArray()[0].set(Calendar.YEAR, searchStartTime[0]);
		// The month is used as the 0-based Calendar value, while getDefualtSearchTime reports it
		// 1-based.
		getDefaultCalendarArray()[0].set(Calendar.MONTH, searchStartTime[1]);
		getDefaultCalendarArray()[0].set(Calendar.DAY_OF_MONTH,
				searchStartTime[2]);
		getDefaultCalendarArray()[0].set(Calendar.HOUR_OF_DAY,
				searchStartTime[3]);
		getDefaultCalendarArray()[0].set(Calendar.MINUTE, searchStartTime[4]);
		getDefaultCalendarArray()[0].set(Calendar.SECOND, 0);

		// Keeps stop between one minute and three days after start by moving stop: a start 5 days
		// before stop pulls stop to start + 3 days, and a start after stop pushes stop to start +
		// 1 minute.
		if ((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0]
				.getTimeInMillis()) > START_STOP_TIME_SPACE) {
			getDefaultCalendarArray()[1]
					.setTimeInMillis((getDefaultCalendarArray()[0].getTimeInMillis() + START_STOP_TIME_SPACE));
		} else if ((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0]
				.getTimeInMillis()) < ONE_MINUTE_TIME) {
			getDefaultCalendarArray()[1]
					.setTimeInMillis((getDefaultCalendarArray()[0].getTimeInMillis() + ONE_MINUTE_TIME));
		}
	}

	public static void upDateDefaultSearchStopCalendar(int[] searchStopTime) {
		getDefaultCalendarArray()[1].set(Calendar.YEAR, searchStopTime[0]);
		getDefaultCalendarArray()[1].set(Calendar.MONTH, searchStopTime[1]);
		getDefaultCalendarArray()[1].set(Calendar.DAY_OF_MONTH,
				searchStopTime[2]);
		getDefaultCalendarArray()[1].set(Calendar.HOUR_OF_DAY,
				searchStopTime[3]);
		getDefaultCalendarArray()[1].set(Calendar.MINUTE, searchStopTime[4]);
		getDefaultCalendarArray()[1].set(Calendar.SECOND, 0);

		// Same bounds, but start is moved: a stop 5 days after start pulls start to stop - 3 days.
		if ((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0]
				.getTimeInMillis()) > START_STOP_TIME_SPACE) {
			getDefaultCalendarArray()[0]
					.setTimeInMillis((getDefaultCalendarArray()[1]
							.getTimeInMillis() - START_STOP_TIME_SPACE));
		} else if ((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0]
				.getTimeInMillis()) < ONE_MINUTE_TIME) {
			getDefaultCalendarArray()[0]
					.setTimeInMillis((getDefaultCalendarArray()[1]
							.getTimeInMillis() - ONE_MINUTE_TIME));
		}

	}

	public static void initDefualtCalendar(Calendar searchStartCalendar,
			Calendar searchStopCalendar) {
		searchStartCalendar.setTimeInMillis(getDefaultCalendarArray()[0]
				.getTimeInMillis());
		searchStopCalendar.setTimeInMillis(getDefaultCalendarArray()[1]
				.getTimeInMillis());

	}

	public static int[][] getDefualtSearchTime() {
		int[][] searchStartStopTime = new int[2][5];
		for (int i = 0; i < 2; i++) {
			searchStartStopTime[i][0] = getDefaultCalendarArray()[i].get(Calendar.YEAR);
			searchStartStopTime[i][1] = getDefaultCalendarArray()[i].get(Calendar.MONTH) + 1;
			searchStartStopTime[i][2] = getDefaultCalendarArray()[i].get(Calendar.DAY_OF_MONTH);
			searchStartStopTime[i][3] = getDefaultCalendarArray()[i]
					.get(Calendar.HOUR_OF_DAY);
			searchStartStopTime[i][4] = getDefaultCalendarArray()[i]
					.get(Calendar.MINUTE);
		}
		return searchStartStopTime;
	}

	public FileSearch getFileSearch() {
		return mFileSearch;
	}

	/**
	 * Builds year-month-day, two spaces, then hour:minute from a five-element array, passing each
	 * field but the year through Utility.pad; the month is printed as given.
	 */
	public static String createTimeString(int[] timeArray) {
		return timeArray[0] + "-" + Utility.pad(timeArray[1]) + "-"
				+ Utility.pad(timeArray[2]) + "  "
				+ Utility.pad(timeArray[3]) + ":" + Utility.pad(timeArray[4]);
	}
}
