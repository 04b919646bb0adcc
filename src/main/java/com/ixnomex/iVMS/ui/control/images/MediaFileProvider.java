/*
 * Serves media files to other apps by content URI: getUri puts the file path into a URI under this
 * provider's authority, and openFile and query turn the URI path back into that file. openFile
 * opens it read-only and query reports its name and size. Inserts, deletes and updates change
 * nothing.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 分享图片和录像：把文件以content://地址只读交给其他应用（targetSdk 24起不能分享file://地址）
 */
public class MediaFileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ixnomex.iVMS.files";

    /**
     * 文件的分享地址
     */
    public static Uri getUri(String path) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).path(path).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored; the file is always opened read-only.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(uri.getPath());
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // Returns a single row with both columns, whatever projection is asked for.
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only a .jpg ending, in any letter case, gives an image type; every other file, including
        // videos, is reported as binary.
        return uri.getPath().toLowerCase().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
