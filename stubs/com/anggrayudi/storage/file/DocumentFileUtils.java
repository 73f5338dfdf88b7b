package com.anggrayudi.storage.file;

import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

/**
 * Stand-in for SimpleStorage's DocumentFileUtils, written from the app's calls.
 */
public class DocumentFileUtils {

    /**
     * The storage part of the file's document id: "primary" for the device's own storage, the
     * volume id (e.g. "1A2B-3C4D") for a removable one.
     */
    public static String getStorageId(DocumentFile file) {
        return DocumentsContract.getDocumentId(file.getUri()).split(":")[0];
    }
}
