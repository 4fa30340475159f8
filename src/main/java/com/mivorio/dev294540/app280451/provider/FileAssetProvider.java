/*
 * Read-only provider over the app's assets. openAssetFile maps the URI path to an asset and opens
 * its descriptor, getType infers the MIME type from the extension, query yields no cursor, and the
 * three write operations throw.
 */
package com.mivorio.dev294540.app280451.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves content://com.mivorio.dev294540.app280451.provider.FileAssetProvider/<asset path> from the
 * app's assets, read-only, so that other apps can open a shared photo.
 */
public class FileAssetProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			// substring(1) drops the path's leading slash, so /photos/a.jpg opens the asset
			// photos/a.jpg. A missing or compressed asset makes openFd throw, and that is reported
			// as FileNotFoundException.
			return getContext().getAssets().openFd(uri.getPath().substring(1));
		} catch (IOException e) {
			throw new FileNotFoundException(uri.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		// Null when MimeTypeMap knows no type for the extension.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
