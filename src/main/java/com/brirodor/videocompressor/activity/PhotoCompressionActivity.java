/*
 * Compresses one image, given by the path extra, to JPEG using a user-chosen maximum width, height
 * and compression percent. It then opens CompareActivity with the new and the original paths.
 * onCreate prefills the size fields from the image's decoded bounds. The compress button runs
 * storeImage, whose rename dialog passes a file name to getCompress. getCompress has Compressor
 * write into the folder from getOutputMediaFile, then either copies the result into MediaStore
 * with moveFile on API 30+ or renames it in place and triggers a media scan. When ads are
 * available, a Unity interstitial is shown before the compare screen.
 */
package com.brirodor.videocompressor.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.model.ImagePreviewModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.DialogUtils;
import com.brirodor.videocompressor.utils.MyApp;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PhotoCompressionActivity extends AppCompatActivity {
    private TextView txtPercent;
    private SeekBar seekBar;
    private EditText extHeight;
    private EditText extWidth;
    private String TAG = "Compressor";

    private String path;
    private Bitmap bitmap;
    private File actualImage;
    private File compressedImage;
    private String mBaseFolderPath;
    /**
     * Shared-storage root taken from the app's external files path, e.g.
     * /storage/emulated/0/Android/data/…/files gives /storage/emulated/0.
     */
    private String kept;
    private Dialog dialogEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_compression);

        // Calling run() instead of start() executes the ad refresh on the main thread during
        // onCreate.
        new Thread(() -> AdmobInterstitialClass.refreshAd(PhotoCompressionActivity.this,
                findViewById(R.id.bannerContainer), null)).run();


        findViewById(R.id.imgBack).setOnClickListener(v -> {
            onBackPressed();
        });

        mBaseFolderPath = getExternalFilesDir(null).getAbsolutePath();
        kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));

        // The path extra is required, because new File(null) below throws when it is missing.
        path = getIntent().getStringExtra("path");
        seekBar = findViewById(R.id.seekBar);
        txtPercent = findViewById(R.id.txtPercent);
        extHeight = findViewById(R.id.extHieght);
        extWidth = findViewById(R.id.extWidth);

        // Read only the image bounds to prefill width and height
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(path).getAbsolutePath(), options);
        // If the file cannot be decoded, outHeight and outWidth are -1, and those values are what
        // get prefilled.
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        extWidth.setText(imageWidth + "");
        extHeight.setText(imageHeight + "");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the bar; getCompress reads the progress at compression
                // time.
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

    private void storeImage() {
        final String fileName = "PC_" + getOutFileName();
        // OK compresses under the name typed in the dialog; Cancel still compresses, using the
        // default PC_<stamp> name.
        DialogUtils.createRenameDailog(this, fileName, new DialogUtils.OnClickRename() {
            @Override
            public void OnClickOk(String message) {

                getCompress(message);
            }

            @Override
            public void OnClickCancel() {

                getCompress(fileName);
            }
        }).show();

    }

    private void getCompress(String fileName) {
        // A null here means the working folder could not be created, so nothing is compressed.
        File imageFile = getOutputMediaFile();

        if (imageFile == null) {
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            return;
        }
        actualImage = new File(path);

        try {


            int compressValue = seekBar.getProgress();
            // Progress is the compression percent and quality is 100 minus it, so 30 gives quality
            // 70 and 0 gives 100. A progress of 100 is capped at 99, which keeps quality at least
            // 1.
            if (compressValue == 100) {
                compressValue = 99;
            }
            // Both size fields must be non-empty. Non-numeric text makes parseInt throw, and the
            // outer catch logs it and says the photo can not be compressed.
            if (!extHeight.getText().toString().equals("") && !extWidth.getText().toString().equals("")) {
                // Compressor scales the image to fit within the entered maximum width and height,
                // writes the JPEG into the working folder and returns the new file.
                compressedImage = new Compressor.Builder(this)
                        .setMaxWidth(Integer.parseInt(extWidth.getText().toString()))
                        .setMaxHeight(Integer.parseInt(extHeight.getText().toString()))
                        .setQuality(100 - compressValue)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(imageFile.getAbsolutePath())
                        .build()
                        .compressToFile(actualImage);
                String newPath = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On API 30+ the working folder is the app's private files dir, so the result
                    // is copied into Pictures/Fast Video Compressor/Fast Photos. newPath is where
                    // that MediaStore entry is expected on disk, and the exists check turns a
                    // missing copy into the catch's error toast.
                    newPath = kept + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Fast Video Compressor/Fast Photos" + File.separator + fileName + ".jpeg";
                    moveFile(compressedImage.getAbsolutePath(), newPath);
                    if (!new File(newPath).exists()) {
                        throw new FileNotFoundException(newPath);
                    }
                } else {
                    String oldPath = compressedImage.getAbsolutePath();
                    // Below API 30, Compressor already wrote into the public Fast Photos folder,
                    // so renameTo just gives the file the chosen name.
                    File file = new File(kept + File.separator + "Fast Video Compressor/Fast Photos" + File.separator + fileName + ".jpeg");
                    new File(oldPath).renameTo(file);
                    newPath = file.getAbsolutePath();
                    // The scan broadcast makes the renamed file visible to gallery apps.
                    refreshGallery(file);
                }
                Intent compareIntent = new Intent(this, CompareActivity.class);
                compareIntent.putExtra("path", new ImagePreviewModel(newPath, path));
                compareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The interstitial is tried only when checkConnection reports a connection and the
                // Unity SDK is initialised; otherwise the compare screen opens at once. Every
                // listener outcome except a click ends by opening it.
                if (AdmobInterstitialClass.checkConnection(getApplicationContext()) == true && UnityAds.isInitialized() == true) {
                    // layoutAdsIntrs is shown as an overlay while the ad loads; on start it is
                    // swapped for viewBlackScreen.
                    findViewById(R.id.layoutAdsIntrs).setVisibility(View.VISIBLE);
                    UnityAds.show( this, "Interstitial_Android", new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {

                            Log.d("TAG","Photo Comp. Unity fail");
                            findViewById(R.id.layoutAdsIntrs).setVisibility(View.GONE);
                            findViewById(R.id.viewBlackScreen).setVisibility(View.GONE);
                            startActivity(compareIntent);
                        }

                        @Override
                        public void onUnityAdsShowStart(String s) {



                            findViewById(R.id.layoutAdsIntrs).setVisibility(View.GONE);
                            findViewById(R.id.viewBlackScreen).setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onUnityAdsShowClick(String s) {

                        }

                        @Override
                        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                            Log.d("fff","onUnityAdsShowComplete");
                            // Requests the next Unity ad before leaving, so a later compression
                            // can show one.
                            MyApp.loadUnityAd();
                            findViewById(R.id.layoutAdsIntrs).setVisibility(View.GONE);
                            findViewById(R.id.viewBlackScreen).setVisibility(View.GONE);
                            // Opens the compare screen 700 ms later on the main thread, after both
                            // overlays have been hidden.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(compareIntent);
                                }
                            }, 700);
                        }
                    });
                } else {
                    Log.d("fff","Check="+UnityAds.isInitialized());
                    startActivity(compareIntent);
                }

            } else {
                Toast.makeText(PhotoCompressionActivity.this, "Height and Width Cant be Null", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, including compression errors and the FileNotFoundException above, ends
            // here with one generic toast and no navigation.
            e.printStackTrace();
            Toast.makeText(PhotoCompressionActivity.this, "This photo can not be compressed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index this file URI; only the
     * pre-API-30 path calls it.
     */
    public void refreshGallery(File imageFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * On API 30+, this creates a MediaStore image entry named after targetPath in Pictures/Fast
     * Video Compressor/Fast Photos, copies sourcePath into it in 1 KB chunks, then deletes
     * sourcePath.
     */
    private void moveFile(String sourcePath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(targetPath).getName());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                    + File.separator + "Fast Video Compressor/Fast Photos");

            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // If the insert returns null or the stream cannot be opened, out stays null, so the
            // first write throws into the catch below and the source file is left in place.
            if (imageUri != null) {
                try {
                    out = resolver.openOutputStream(imageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                }
            }
        }
        try {
            in = new FileInputStream(sourcePath);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file, and each write sends only the bytes actually read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();


            // Deleting the source only after both streams close removes the working copy from the
            // private files dir.
            new File(sourcePath).delete();

        } catch (Exception e) {
            Log.e("tag", Objects.requireNonNull(e.getMessage()));
        }
    }

    String getOutFileName() {
        // Same 14-digit day-month-year-hour-minute-second stamp as the default name; two
        // compressions in the same second share it.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);
        return sdf.format(new Date());
    }

    private File getOutputMediaFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // Compressor writes into the app's internal files dir, which moveFile later copies out
            // of.
            return getFilesDir();
        } else {
            File mediaStorageDir = new File(kept, "Fast Video Compressor/Fast Photos");
            /**Create the storage directory if it does not exist*/

            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            // mkdirs is tried again before the exists check, so null comes back only when the
            // folder still cannot be created.
            File mediaFile = new File(mediaStorageDir.getAbsolutePath());

            mediaFile.mkdirs();
            if (!mediaFile.exists()) {
                if (!mediaFile.mkdirs()) {
                    return null;
                }
            }
            return mediaFile;
        }
    }


    /**
     * Starts the rename-then-compress flow.
     */
    public void onclickCompressImage(View view) {
        storeImage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
