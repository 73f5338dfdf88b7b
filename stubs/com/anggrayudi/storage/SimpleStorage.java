package com.anggrayudi.storage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import com.anggrayudi.storage.callback.StorageAccessCallback;
import com.anggrayudi.storage.file.StorageType;

/**
 * Stand-in for SimpleStorage, written from the app's calls. onActivityResult hands the result of
 * its storage access request (a folder tree picked in the system picker) to the callback.
 */
public class SimpleStorage {

    /**
     * Request code of the storage access request; other results are not this class's.
     */
    private static final int REQUEST_CODE_STORAGE_ACCESS = 1;

    private final FragmentActivity activity;
    private StorageAccessCallback storageAccessCallback;

    /**
     * The request code is fixed, so the saved state holds nothing to restore.
     */
    public SimpleStorage(FragmentActivity activity, Bundle savedState) {
        this.activity = activity;
    }

    public void setStorageAccessCallback(StorageAccessCallback storageAccessCallback) {
        this.storageAccessCallback = storageAccessCallback;
    }

    /**
     * A granted storage root keeps its permission across restarts; a picked subfolder is reported
     * as not being the root.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_STORAGE_ACCESS || storageAccessCallback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            storageAccessCallback.onCancelledByUser(requestCode);
            return;
        }
        // A tree document id is "<storage id>:<path in it>", e.g. "primary:" for the root.
        String treeId = DocumentsContract.getTreeDocumentId(uri);
        String storageId = treeId.split(":")[0];
        if (treeId.endsWith(":")) {
            activity.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            storageAccessCallback.onRootPathPermissionGranted(requestCode, DocumentFile.fromTreeUri(activity, uri));
        } else if ("primary".equals(storageId)) {
            storageAccessCallback.onRootPathNotSelected(requestCode, Environment.getExternalStorageDirectory().getPath(),
                    StorageType.EXTERNAL, uri);
        } else {
            storageAccessCallback.onRootPathNotSelected(requestCode, "/storage/" + storageId, StorageType.SD_CARD, uri);
        }
    }
}
