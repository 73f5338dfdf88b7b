package com.anggrayudi.storage.callback;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.anggrayudi.storage.file.StorageType;

/**
 * Stand-in for SimpleStorage's StorageAccessCallback, written from the app's calls: the outcomes
 * of a storage access request.
 */
public interface StorageAccessCallback {

    /**
     * A folder was picked that is not the root of its storage.
     */
    void onRootPathNotSelected(int requestCode, String rootPath, StorageType rootStorageType, Uri uri);

    void onRootPathPermissionGranted(int requestCode, DocumentFile root);

    void onStoragePermissionDenied(int requestCode);

    void onCancelledByUser(int requestCode);
}
