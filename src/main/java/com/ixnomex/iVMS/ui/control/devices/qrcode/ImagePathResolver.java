/*
 * Turns the Uri of a picked image into a file path. A file Uri gives its path directly, a
 * media-document Uri is looked up by ID in the external images table, and any other Uri is queried
 * for its own data column. Null is returned when the query gives no cursor or no row.
 */
package com.ixnomex.iVMS.ui.control.devices.qrcode;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 选择图片得到的Uri转为文件路径
 */
public class ImagePathResolver {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// 文档选择器给出的图片：按图片ID查媒体库
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// The document ID has the form type:id, so for "image:42" the part after the colon,
			// "42", is used as the media ID.
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
					new String[] { id });
		}
		return queryData(context, uri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, selectionArgs, null);
		if (cursor != null) {
			// Only the first row is read; an empty result leaves the path null.
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}
}
