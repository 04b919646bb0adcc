/*
 * Searches the recordings of one channel over a time range through HCNetSDK and keeps the range
 * and the found files for its getters. searchFile() calls reset() first, so each result replaces
 * the previous one. After a failed search the range is still set while the list stays null and the
 * info code is set.
 */
package com.ixnomex.iVMS.playback;

import com.ixnomex.iVMS.util.Utility;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.hikvision.netsdk.NET_DVR_TIME;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 录像文件查找：通过海康SDK查找一个通道在一段时间内的录像文件，保存查找的时间段和结果
 */
public class FileSearch {
	// 查找录像文件失败（info.InfoManager 中的文本）
	public static final int INFO_SEARCH_FILE_FAIL = 1001;
	// 所有录像类型
	private static final int FILE_TYPE_ALL = 0xff;

	/**
	 * Clones of the caller's calendars, so changes the caller makes later do not alter the stored
	 * range.
	 */
	private Calendar mStartCalendar = null;
	private Calendar mStopCalendar = null;
	// 没有文件时为 null
	private List<FileInfo> mFileList = null;
	/**
	 * 0 after reset or success; INFO_SEARCH_FILE_FAIL after a failed search.
	 */
	private int mLastInfoCode = 0;

	/**
	 * 查找录像文件
	 * @param userId 设备的登录ID
	 * @param channelNo 通道号
	 * @param start 开始时间
	 * @param stop 结束时间
	 * @return 是否找到录像文件，失败时 {@link #getLastInfoCode()} 为 {@link #INFO_SEARCH_FILE_FAIL}
	 */
	public boolean searchFile(int userId, int channelNo, Calendar start, Calendar stop) {
		reset();
		mStartCalendar = (Calendar) start.clone();
		mStopCalendar = (Calendar) stop.clone();

		NET_DVR_FILECOND cond = new NET_DVR_FILECOND();
		cond.lChannel = channelNo;
		cond.dwFileType = FILE_TYPE_ALL;
		cond.struStartTime = calendarToNetSDKTime(start);
		cond.struStopTime = calendarToNetSDKTime(stop);

		HCNetSDK netSDK = HCNetSDK.getInstance();
		int findHandle = netSDK.NET_DVR_FindFile_V30(userId, cond);
		// -1 means the search did not start; there is no handle to close.
		if (-1 == findHandle) {
			mLastInfoCode = INFO_SEARCH_FILE_FAIL;
			return false;
		}

		List<FileInfo> fileList = new ArrayList<FileInfo>();
		NET_DVR_FINDDATA_V30 findData = new NET_DVR_FINDDATA_V30();
		while (true) {
			int result = netSDK.NET_DVR_FindNextFile_V30(findHandle, findData);
			// While the device reports it is still searching, the loop asks again.
			if (HCNetSDK.NET_DVR_ISFINDING == result) {
				continue;
			}
			// Any other result, including the end of the file list, stops the loop.
			if (HCNetSDK.NET_DVR_FILE_SUCCESS != result) {
				break;
			}
			// findData is reused for every file, so each entry gets new Calendars converted from
			// it.
			fileList.add(new FileInfo(Utility.netSDKTimeToCalendar(findData.struStartTime),
					Utility.netSDKTimeToCalendar(findData.struStopTime)));
		}
		// Reached on every exit from the loop, so the search handle is always closed.
		netSDK.NET_DVR_FindClose_V30(findHandle);

		// Finding no files gives the same failure code as a search that did not start.
		if (fileList.isEmpty()) {
			mLastInfoCode = INFO_SEARCH_FILE_FAIL;
			return false;
		}
		mFileList = fileList;
		return true;
	}

	public int getLastInfoCode() {
		return mLastInfoCode;
	}

	// 没有查找过时为 null
	public Calendar getStartCalendar() {
		return mStartCalendar;
	}

	public Calendar getStopCalendar() {
		return mStopCalendar;
	}

	public int getFileCount() {
		List<FileInfo> fileList = mFileList;
		return null == fileList ? 0 : fileList.size();
	}

	public List<FileInfo> getFileList() {
		return mFileList;
	}

	/**
	 * First and last entries are taken in the order the SDK returned them; both are null until a
	 * search succeeds.
	 */
	public Calendar getFirstFileStartTime() {
		List<FileInfo> fileList = mFileList;
		return null == fileList ? null : fileList.get(0).getStartTime();
	}

	public Calendar getLastFileStopTime() {
		List<FileInfo> fileList = mFileList;
		return null == fileList ? null : fileList.get(fileList.size() - 1).getStopTime();
	}

	public void reset() {
		mStartCalendar = null;
		mStopCalendar = null;
		mFileList = null;
		mLastInfoCode = 0;
	}

	/**
	 * Calendar 转换为 NET_DVR_TIME（{@link Utility#netSDKTimeToCalendar(NET_DVR_TIME)} 的反向）
	 */
	static NET_DVR_TIME calendarToNetSDKTime(Calendar calendar) {
		NET_DVR_TIME time = new NET_DVR_TIME();
		time.dwYear = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so March (2) becomes 3; hours use the 24-hour field.
		time.dwMonth = calendar.get(Calendar.MONTH) + 1;
		time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
		time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
		time.dwMinute = calendar.get(Calendar.MINUTE);
		time.dwSecond = calendar.get(Calendar.SECOND);
		return time;
	}
}
