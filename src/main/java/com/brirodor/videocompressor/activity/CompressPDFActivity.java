/*
 * Compresses the PDF given by the "path" extra at a level the user picks on a seek bar. A tap on
 * the compress control opens a rename dialog with a default name; OK or Cancel both lead to
 * compressPDF. compressPDF builds the output path and hands PDFUtils a quality equal to 100 minus
 * the chosen reduction. On success on Android 11 and above, it moves the result into the shared
 * Documents folder through MediaStore and then opens CompareActivity with the result and input
 * paths. kept holds the shared storage root; it is used for the older-version output folder and
 * for the path that moveFile's copy ends up at.
 */
package com.brirodor.videocompressor.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.listner.OnPDFCompressedInterface;
import com.brirodor.videocompressor.model.ImagePreviewModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.DialogUtils;
import com.brirodor.videocompressor.utils.PDFUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CompressPDFActivity extends AppCompatActivity {

    private TextView txtPercent;
    private SeekBar seekBar;
    /**
     * kept is set once in onCreate; outFilePath is rewritten on each compressPDF call.
     */
    private String inputFilePath, outFilePath, kept, mBaseFolderPath;
    private Dialog dialogEx;
    PDFUtils mPDFUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_p_d_f);

        findViewById(R.id.imgBack).setOnClickListener(view -> {
            onBackPressed();
        });

        new Thread(() -> {
            AdmobInterstitialClass.refreshAd(CompressPDFActivity.this, findViewById(R.id.bannerContainer), null);
        }).run();

        mPDFUtils = new PDFUtils(CompressPDFActivity.this);
        mBaseFolderPath = getExternalFilesDir(null).getAbsolutePath();
        // Keeps the part of the app's external files path before "/Android", e.g.
        // "/storage/emulated/0/Android/data/x/files" becomes "/storage/emulated/0"; if the path
        // has no "/Android", indexOf gives -1 and substring throws.
        kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));
        // Passed to PDFUtils as the source and later given to CompareActivity as the original.
        inputFilePath = getIntent().getStringExtra("path");

        seekBar = findViewById(R.id.seekBar);
        txtPercent = findViewById(R.id.txtPercent);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label only mirrors the progress; compressPDF reads the seek bar itself when
                // compression starts.
                txtPercent.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    public void onclickCompressPDF(View v) {
        // The default name is "CP_" followed by the 14-digit timestamp from getOutFileName.
        String out = "CP_" + getOutFileName();
        DialogUtils.createRenameDailog(this, out, new DialogUtils.OnClickRename() {
            @Override
            public void OnClickOk(String name) {
                // OK compresses under the name entered in the dialog.
                compressPDF(name);
            }

            @Override
            public void OnClickCancel() {
                // Cancel does not abort; it still compresses under the default name.
                compressPDF(out);
            }
        }).show();
    }

    private void compressPDF(String out) {
        File mFolder;
        // From Android 11 (R), output first goes to app-private storage and is moved afterwards;
        // earlier versions write straight under the shared root in kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mFolder = new File(getFilesDir(), "Fast Video Compressor/Fast PDF Files");
        } else {
            mFolder = new File(kept, "Fast Video Compressor/Fast PDF Files");
        }
        if (!mFolder.exists()) {
            // Creates both nested folders at once; the boolean result is not checked.
            mFolder.mkdirs();
        }
        outFilePath = new File(mFolder, out + ".pdf").getAbsolutePath();

        try {
            // Progress 30 gives quality 70 and progress 0 gives 100; any value of 100 or more is
            // clamped to 99, so the quality passed is at least 1.
            int reductionLevel = seekBar.getProgress();
            if (reductionLevel >= 100) {
                reductionLevel = 99;
            }
            mPDFUtils.compressPDF(inputFilePath, outFilePath, 100 - reductionLevel, new OnPDFCompressedInterface() {
                @Override
                public void pdfCompressionStarted() {
                }

                @Override
                public void pdfCompressionEnded(String mResultPdf, Boolean isSaved) {
                    if (isSaved) {
                        Toast.makeText(CompressPDFActivity.this, getString(R.string.pdf_file_has_been_compressed), Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // The shared Documents path is built before moveFile deletes the
                            // private file. CompareActivity therefore receives the Documents
                            // location rather than the removed private one; if the move fails,
                            // it receives the private file, which stays.
                            String result = kept + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator + "Fast Video Compressor/Fast PDF Files" + File.separator + new File(mResultPdf).getName();
                            // The path changes only when the copy and delete succeed.
                            if (moveFile(mResultPdf)) {
                                mResultPdf = result;
                            }
                        }
                        // CompareActivity receives the result and input paths in one serialized
                        // model. The interstitial is requested after that start, and finish
                        // removes this screen from the back stack.
                        startActivity(new Intent(CompressPDFActivity.this, CompareActivity.class).putExtra("path", new ImagePreviewModel(mResultPdf, inputFilePath)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        AdmobInterstitialClass.getDefaultInstance(CompressPDFActivity.this).showInterstitialAd(CompressPDFActivity.this);
                        finish();
                    } else {
                        Toast.makeText(CompressPDFActivity.this, "PDF file Cannot be compress", Toast.LENGTH_SHORT).show();
                        // Failure also closes the screen, returning the user to the previous one.
                        finish();
                    }
                }
            });
        } catch (NumberFormatException e) {

        }
    }

    // Copies the file into the shared Documents folder via MediaStore and deletes the private copy;
    // returns whether it did
    private boolean moveFile(String filePath) {
        OutputStream outputStream = null;
        // The MediaStore path runs only on Android 11 and above; on older versions outputStream
        // stays null and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues values;
            values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(filePath).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            // This relative path must match the folder compressPDF uses to build the Documents
            // path, or CompareActivity would point at a file that was never written.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + "Fast Video Compressor/Fast PDF Files");
            // insert returns null when MediaStore cannot create the entry, which leads to a false
            // return.
            Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);

            if (uri != null) {
                try {
                    outputStream = resolver.openOutputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (outputStream == null) {
            return false;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // Copies 1 KB at a time until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            in.close();
            outputStream.flush();
            outputStream.close();
            // The private copy is deleted only after the whole copy is flushed and closed; the
            // result of delete is ignored.
            new File(filePath).delete();
            return true;
        } catch (Exception e) {
            Log.e("tag", Objects.requireNonNull(e.getMessage()));
            return false;
        } finally {
            // Closing again after a success does nothing; after a failure it releases both.
            try {
                if (in != null) in.close();
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    String getOutFileName() {
        // Day, month, year, hour, minute and second as 14 digits; Locale.US keeps the digits ASCII
        // whatever the device language.
        return new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US).format(new Date());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
