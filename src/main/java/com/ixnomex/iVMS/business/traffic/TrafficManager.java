/*
 * Keeps this app's traffic counters in a private SharedPreferences file. refreshTrafficData reads
 * the uid's received plus sent bytes and subtracts the last stored total. The difference goes
 * entirely to the network active at refresh time, Wi-Fi or otherwise, and is added to its today,
 * month and history counters. Today and month restart when the stored day or month differs.
 * clearTrafficData zeroes every counter and rebases the stored total. Both writers are
 * synchronized so their read-modify-write cycles do not interleave; the getters only read.
 */
package com.ixnomex.iVMS.business.traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Process;

import com.ixnomex.iVMS.global.GlobalApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本应用的流量统计（按uid计数）：每次刷新时，把上次刷新以来的流量计入当前网络（Wi-Fi或移动网络），
 * 分今日、本月和累计
 */
public class TrafficManager {
	private static final String PREFERENCE = "traffic_statistics";
	private static final String KEY_LAST_TOTAL = "last_total";
	private static final String KEY_DAY = "day";
	private static final String KEY_MONTH = "month";
	/**
	 * Counter keys are a prefix plus a period, for example "wifi_today" or "network_history".
	 */
	private static final String NETWORK = "network_";
	private static final String WIFI = "wifi_";
	private static final String TODAY = "today";
	private static final String MONTH = "month";
	private static final String HISTORY = "history";

	private static TrafficManager instance = null;

	public static synchronized TrafficManager getInstance() {
		if (null == instance) {
			instance = new TrafficManager();
		}
		return instance;
	}

	private TrafficManager() {
	}

	private SharedPreferences getPreferences() {
		return GlobalApplication.getInstance().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/** 本应用开机以来收发的字节数 */
	private long getUidTotal() {
		int uid = Process.myUid();
		// TrafficStats returns a negative value when the count is unavailable, so each part is
		// clamped to 0.
		return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
	}

	private boolean isWifiActive() {
		NetworkInfo info = GlobalApplication.getInstance().getConnectivityManager().getActiveNetworkInfo();
		// Any active type other than Wi-Fi, including no network at all, is counted as network.
		return null != info && ConnectivityManager.TYPE_WIFI == info.getType();
	}

	/** 统计上次刷新以来的流量 */
	public synchronized void refreshTrafficData() {
		SharedPreferences preferences = getPreferences();
		Date now = new Date();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
		String month = new SimpleDateFormat("yyyyMM", Locale.US).format(now);
		// 跨日、跨月时今日、本月的统计从0算起
		boolean newDay = !day.equals(preferences.getString(KEY_DAY, day));
		boolean newMonth = !month.equals(preferences.getString(KEY_MONTH, month));

		long total = getUidTotal();
		long last = preferences.getLong(KEY_LAST_TOTAL, 0);
		// 计数小于上次时（重启后）从0算起
		long delta = total >= last ? total - last : total;
		// The whole delta goes to the network active now, even if some of it was used on the other
		// one since the last refresh.
		String activePrefix = isWifiActive() ? WIFI : NETWORK;

		SharedPreferences.Editor editor = preferences.edit();
		// The new day, month and total are saved in the same edit, so the next refresh compares
		// against them.
		editor.putString(KEY_DAY, day).putString(KEY_MONTH, month).putLong(KEY_LAST_TOTAL, total);
		for (String prefix : new String[] {NETWORK, WIFI}) {
			// The inactive prefix gets 0 added, but its today and month counters are still reset
			// on a new day or month.
			long added = prefix.equals(activePrefix) ? delta : 0;
			long today = newDay ? 0 : preferences.getLong(prefix + TODAY, 0);
			long thisMonth = newMonth ? 0 : preferences.getLong(prefix + MONTH, 0);
			editor.putLong(prefix + TODAY, today + added);
			editor.putLong(prefix + MONTH, thisMonth + added);
			editor.putLong(prefix + HISTORY, preferences.getLong(prefix + HISTORY, 0) + added);
		}
		// commit writes synchronously, so the new values are stored before the method returns.
		editor.commit();
	}

	/** 清除统计（从现在起重新计数） */
	public synchronized void clearTrafficData() {
		SharedPreferences.Editor editor = getPreferences().edit();
		for (String prefix : new String[] {NETWORK, WIFI}) {
			editor.putLong(prefix + TODAY, 0).putLong(prefix + MONTH, 0).putLong(prefix + HISTORY, 0);
		}
		// Rebasing on the current total makes the next refresh count only bytes used after the
		// clear.
		editor.putLong(KEY_LAST_TOTAL, getUidTotal());
		editor.commit();
	}

	public long getNetworkTodayTraffic() {
		return getPreferences().getLong(NETWORK + TODAY, 0);
	}

	public long getNetworkMonthTraffic() {
		return getPreferences().getLong(NETWORK + MONTH, 0);
	}

	public long getNetworkHistoryTraffic() {
		return getPreferences().getLong(NETWORK + HISTORY, 0);
	}

	public long getWifiTodayTraffic() {
		return getPreferences().getLong(WIFI + TODAY, 0);
	}

	public long getWifiMonthTraffic() {
		return getPreferences().getLong(WIFI + MONTH, 0);
	}

	public long getWifiHistoryTraffic() {
		return getPreferences().getLong(WIFI + HISTORY, 0);
	}

	/** 字节数显示为B、KB、MB或GB */
	public String formatTraffic(long bytes) {
		// Example: 1536 gives "1.50KB" and 1048576 gives "1.00MB"; 1024*1024*1024 still fits in an
		// int.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
		} else if (bytes < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
	}
}
