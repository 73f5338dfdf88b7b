/*
 * Shows how much a compression run shrank a file and lets the user share the compressed result.
 * The original and result paths arrive together in a serialized ImagePreviewModel under the "path"
 * extra. onCreate stores that model and then calls init, which reads both files' sizes from disk,
 * fills the labels and picks mimeType from the original file's type. The share handlers use that
 * mimeType later, so they depend on init having run first. The back, home and "go to" controls all
 * leave for MainActivity and finish this screen.
 */
package com.brirodor.videocompressor.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.model.ImagePreviewModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.Constant;
import com.brirodor.videocompressor.utils.ContextUtils;

import java.io.File;

public class CompareActivity extends AppCompatActivity {

    /**
     * Null when the "path" extra is absent; each share handler checks it before reading the result
     * path.
     */
    private ImagePreviewModel imagePreviewModel;
    private TextView txtSize, txtPercentage, txtDescrip, originalSize, compressSize;
    private String mimeType = "*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);

        new Thread(() -> AdmobInterstitialClass.refreshAdSmall(this, findViewById(R.id.framlayoutAds))).run();

        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());
        AnalyticsHelper.getAnalyticsHelper(CompareActivity.this).logScreenEvent("Compare_screen",CompareActivity.this);

        // CompressPDFActivity puts an ImagePreviewModel under this key.
        imagePreviewModel = (ImagePreviewModel) getIntent().getSerializableExtra("path");
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity without extras or flags and closes this screen.
                startActivity(new Intent(getApplicationContext(), MainActivity.class)
                        );
                finish();
            }
        });

        findViewById(R.id.btnGoTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as home, but adds the boolean extra "myfile" set to true.
                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("myfile",true)
                );
                finish();
            }
        });

        // Must run after imagePreviewModel is assigned, because init reads it.
        init();

    }

    private void init() {
        txtDescrip = findViewById(R.id.txtDescrip);
        txtSize = findViewById(R.id.txtSize);
        txtPercentage = findViewById(R.id.txtPercentage);
        originalSize = findViewById(R.id.originalTxt);
        compressSize = findViewById(R.id.compressTxt);

        Log.d("ccc2",imagePreviewModel.getmPathOrignal());
        Log.d("ccc1",imagePreviewModel.getmPathResult());
        Log.d("ccc22",imagePreviewModel.getmPathOrignal().length()+"");
        Log.d("ccc1",imagePreviewModel.getmPathResult().length()+"");
        if (imagePreviewModel != null) {
            // Sizes come from File.length, which returns 0 for a file that does not exist.
            originalSize.setText(getString(R.string.original_size)+Constant.formatFileSize(new File(imagePreviewModel.getmPathOrignal()).length()));
            compressSize.setText(getString(R.string.compressed_size)+Constant.formatFileSize(new File(imagePreviewModel.getmPathResult()).length()));

            // For example, an original of 2,000,000 bytes and a result of 500,000 bytes gives
            // getPercentage 75, followed by the size_info_result text.
            txtPercentage.setText(getPercentage(new File(imagePreviewModel.getmPathOrignal()).length(), new File(imagePreviewModel.getmPathResult()).length())+ getResources().getString(R.string.size_info_result));

            // The type comes from the original file. Checks run in order: image, audio, video,
            // then a ".pdf" name suffix. The first match wins and sets mimeType for sharing.
            if (Constant.isImageFile(imagePreviewModel.getmPathOrignal())) {
                txtDescrip.setText(getString(R.string.photo_file_has_been_compressed));
                mimeType = "image";
            } else if (Constant.isAudioFile(imagePreviewModel.getmPathOrignal())) {
                txtDescrip.setText(getString(R.string.audio_file_has_been_compressed));
                mimeType = "audio";
            } else if (Constant.isVideoFile(imagePreviewModel.getmPathOrignal())) {
                txtDescrip.setText(getString(R.string.video_file_has_been_compressed));
                mimeType = "video";
            } else if (new File(imagePreviewModel.getmPathOrignal()).getName().endsWith(".pdf")) {
                txtDescrip.setText(getString(R.string.pdf_file_has_been_compressed));
                mimeType = "application";
            }
        }

        // Every share button sends the compressed result, never the original.
        findViewById(R.id.imgShare).setOnClickListener(view -> {
            if (imagePreviewModel != null) {
                shareFile(imagePreviewModel.getmPathResult());
            }
        });
        findViewById(R.id.imgShareFb).setOnClickListener(view -> {
            if (imagePreviewModel != null) {
                shareFileApp(imagePreviewModel.getmPathResult(), "Facebook", "com.facebook.katana");
            }
        });
        findViewById(R.id.imgShareWApp).setOnClickListener(view -> {
            if (imagePreviewModel != null) {
                shareFileApp(imagePreviewModel.getmPathResult(), "WhatsApp", "com.whatsapp");
            }
        });

        findViewById(R.id.imgShareIns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imagePreviewModel != null) {
                    shareFileApp(imagePreviewModel.getmPathResult(), "Instagram", "com.instagram.android");
                }
            }
        });

        findViewById(R.id.imgShareGmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imagePreviewModel != null) {
                    shareFileApp(imagePreviewModel.getmPathResult(), "Gmail", "com.google.android.gm");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CompareActivity.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so MainActivity becomes the only
        // activity and back cannot return to the compress screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    void shareFile(String path) {
        // Broadcasts a media scan of the result before building the share intent.
        refreshGalleryFile(new File(path));
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(path);
        sharingIntent.setType(mimeType + "/*");
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app; the content URI lets the receiving app read the file without
        // access to its path.
        Uri uri = FileProvider.getUriForFile(CompareActivity.this, getApplicationContext().getPackageName() + ".provider", file);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
        // The chooser lets the user pick any app that accepts the intent.
        startActivity(Intent.createChooser(sharingIntent, "Share File"));
    }

    /**
     * Shares to one app by package name. Nothing happens if the result file is missing; a missing
     * app is reported as not installed, any other failure as a file that can not be shared.
     */
    void shareFileApp(String path, String appName, String packageName) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(path);
            if (file.exists()) {
                sharingIntent.setType(mimeType + "/*");
                // Restricts the intent to one package; if that app is absent, startActivity throws
                // ActivityNotFoundException, which the first catch reports.
                sharingIntent.setPackage(packageName);
                Uri uri = FileProvider.getUriForFile(CompareActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                startActivity(sharingIntent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(CompareActivity.this, appName + " have not been installed.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(CompareActivity.this, "This file can not be shared", Toast.LENGTH_SHORT).show();
        }
    }

    public void refreshGalleryFile(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from ContextUtils.localName, so resources load in
        // the app's chosen language.
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    // Percentage of the original size saved by compression
    private int getPercentage(long original, long compress) {
        // The float cast keeps the fraction: original 1000 and compress 250 give 100 - 25 = 75; a
        // result larger than the original gives a negative value.
        return (int) (100 - (float) compress / original * 100);
    }
}
