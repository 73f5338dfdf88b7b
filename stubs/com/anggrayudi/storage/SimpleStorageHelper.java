package com.anggrayudi.storage;

import android.os.Bundle;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for SimpleStorage's SimpleStorageHelper, written from the app's calls. It only keeps
 * the file-selected callback: the app opens no file picker through it.
 */
public class SimpleStorageHelper {

    private Function2<Integer, DocumentFile, Unit> onFileSelected;

    public SimpleStorageHelper(FragmentActivity activity, Bundle savedState) {
    }

    /**
     * Called with the request code and the file picked through this helper.
     */
    public void setOnFileSelected(Function2<Integer, DocumentFile, Unit> onFileSelected) {
        this.onFileSelected = onFileSelected;
    }
}
