/*
 * Lists PDF files supplied by PDFViewModel, and tapping one opens CompressPDFActivity with that
 * file's path. onCreate initialises the view model and observes its LiveData. Every emission is
 * appended to pdfList, and getRecyclerViewData then rebuilds the adapter from the whole
 * accumulated list.
 */
package com.brirodor.videocompressor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.adapter.PdfReaderAdapter;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.viewmodels.PDFViewModel;

import java.io.File;
import java.util.ArrayList;

public class PDFReaderActivity extends AppCompatActivity {

    ArrayList<File> pdfList;
    PDFViewModel pdfViewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_d_f_reader);

        findViewById(R.id.imgBack).setOnClickListener(v -> {

            onBackPressed();
        });


        // Calling run() instead of start() executes the ad refresh on the main thread, before
        // onCreate continues.
        new Thread(() -> AdmobInterstitialClass.refreshAdSmall(PDFReaderActivity.this,
                findViewById(R.id.framlayoutAds))).run();


        pdfList = new ArrayList<>();
        pdfViewModel = ViewModelProviders.of(this).get(PDFViewModel.class);
        pdfViewModel.init();
        // The observer is bound to this activity's lifecycle; each emission is added to the
        // existing list rather than replacing it.
        pdfViewModel.getmAllPDF().observe(this, pdfFiles -> {
            pdfList.addAll(pdfFiles);
            getRecyclerViewData();
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    //pdf data
    private void getRecyclerViewData() {
        // A new adapter and layout manager are set on every call, replacing any earlier ones.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        File[] pdfFiles = pdfList.toArray(new File[pdfList.size()]);


        // The click callback hands the tapped file's path to CompressPDFActivity as the "path"
        // extra.
        PdfReaderAdapter adapter = new PdfReaderAdapter(pdfFiles,
                this, path -> startActivity(new Intent(this, CompressPDFActivity.class).putExtra("path", path)));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
