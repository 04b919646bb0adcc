/*
 * Scans the picture directory, sorts the files newest first, and groups pictures and videos by
 * modification day. Results go into a LinkedHashMap so that both dates and files keep that order.
 * Every public method takes the instance lock. Readers get copies of the lists, while deletions
 * change the map and remove the file from disk.
 */
package com.ixnomex.iVMS.data.media;

import com.ixnomex.iVMS.entity.MediaItem;
import com.ixnomex.iVMS.util.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地图片和录像（实时预览、回放抓图和录像保存在 Utility.getPicturePath() 下），按日期分组。
 * 图片列表和图片浏览使用同一顺序：日期从新到旧，同一天内从新到旧。
 */
public class ImageRepository {
	private static ImageRepository instance = null;

	/** 日期 -> 该日的文件，按顺序 */
	private final Map<String, List<MediaItem>> itemsByDate = new LinkedHashMap<String, List<MediaItem>>();

	public static synchronized ImageRepository getInstance() {
		if (null == instance) {
			instance = new ImageRepository();
		}
		return instance;
	}

	private ImageRepository() {
		// The first getInstance call scans the directory; later changes on disk show up only after
		// reload.
		reload();
	}

	/** 重新读取目录 */
	public synchronized void reload() {
		itemsByDate.clear();
		String dir = Utility.getPicturePath();
		// A null path or an unreadable directory leaves the map empty.
		File[] files = null == dir ? null : new File(dir).listFiles();
		if (null == files) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newest modification time comes first, and equal times fall back to reverse name
				// order. For example, files modified at 200 and 100 ms put the 200 file first.
				int byTime = Long.compare(b.lastModified(), a.lastModified());
				return 0 != byTime ? byTime : b.getName().compareTo(a.getName());
			}
		});
		// Locale.US keeps the date keys in ASCII digits; the default time zone decides which day a
		// file falls on.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (File file : files) {
			MediaItem.MediaType type = typeOf(file.getName());
			// Directories and files with other extensions are skipped.
			if (!file.isFile() || null == type) {
				continue;
			}
			String date = dateFormat.format(new Date(file.lastModified()));
			// Files arrive newest first and LinkedHashMap keeps insertion order, so date keys end
			// up newest first and each day's list stays in sorted order.
			List<MediaItem> items = itemsByDate.get(date);
			if (null == items) {
				items = new ArrayList<MediaItem>();
				itemsByDate.put(date, items);
			}
			items.add(new MediaItem(file.getPath(), date, type));
		}
	}

	/** 按扩展名区分图片和录像，其它文件返回null */
	private static MediaItem.MediaType typeOf(String name) {
		// The check ignores case, so IMG.JPG counts as a picture and CLIP.MP4 counts as a video.
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".mp4")) {
			return MediaItem.MediaType.VIDEO;
		}
		if (lower.endsWith(".jpeg") || lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".bmp")) {
			return MediaItem.MediaType.PICTURE;
		}
		return null;
	}

	/** 有文件的日期，从新到旧 */
	public synchronized List<String> getDates() {
		return new ArrayList<String>(itemsByDate.keySet());
	}

	/** 某一天的文件 */
	public synchronized List<MediaItem> getItems(String date) {
		List<MediaItem> items = itemsByDate.get(date);
		// An unknown date gives an empty list rather than null.
		return null == items ? new ArrayList<MediaItem>() : new ArrayList<MediaItem>(items);
	}

	public synchronized MediaItem findItem(String date, String fileName) {
		// Compares only the file name within that day's list and returns the first match, or null
		// if none matches.
		for (MediaItem item : getItems(date)) {
			if (item.getFileName().equals(fileName)) {
				return item;
			}
		}
		return null;
	}

	/** 删除所有选中的文件 */
	public synchronized void deleteSelectedItems() {
		// Both loops run over copies, so deleteImage can change the map and the lists during the
		// loop without breaking iteration.
		for (String date : getDates()) {
			for (MediaItem item : getItems(date)) {
				if (item.isSelected()) {
					deleteImage(item);
				}
			}
		}
	}

	/** 删除一个文件 */
	public synchronized void deleteImage(MediaItem item) {
		// The result of the file delete is not checked; the entry is removed from the map either
		// way.
		new File(item.getPath()).delete();
		List<MediaItem> items = itemsByDate.get(item.getDate());
		if (null == items) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			// Matches by full path and removes only the first matching entry.
			if (items.get(i).getPath().equals(item.getPath())) {
				items.remove(i);
				break;
			}
		}
		// Empty days are dropped, so getDates lists only days that still have files.
		if (items.isEmpty()) {
			itemsByDate.remove(item.getDate());
		}
	}
}
