package com.brirodor.videocompressor.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the PDF files on the device's shared storage. init() walks the storage root on a
 * background thread and posts the whole list once the walk is done.
 */
public class PDFViewModel extends AndroidViewModel {
    private final MutableLiveData<List<File>> mAllPDF = new MutableLiveData<>();

    public PDFViewModel(@NonNull Application application) {
        super(application);
    }

    public void init() {
        // The storage root is the part of the app's external files path before "/Android", as
        // the screens take it.
        String mBaseFolderPath = getApplication().getExternalFilesDir(null).getAbsolutePath();
        String kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));
        new Thread(() -> {
            List<File> pdfList = new ArrayList<>();
            searchPDF(new File(kept), pdfList);
            mAllPDF.postValue(pdfList);
        }).start();
    }

    public LiveData<List<File>> getmAllPDF() {
        return mAllPDF;
    }

    private void searchPDF(File dir, List<File> pdfList) {
        // listFiles is null for a folder that cannot be read; such a folder is skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    searchPDF(file, pdfList);
                } else if (file.getName().endsWith(".pdf")) {
                    pdfList.add(file);
                }
            }
        }
    }
}
