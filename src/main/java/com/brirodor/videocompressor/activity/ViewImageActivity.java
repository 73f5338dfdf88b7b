/*
 * Shows one image file full-screen and lets the user delete it or share it. The path comes from
 * the IMAGE_FILE_KEY extra and feeds every action: decoding for display, the delete dialog and the
 * five share buttons. Deleting goes through MediaStore on Android 11 and up, and through
 * File.delete plus a gallery refresh below that. In both cases whether the file still exists
 * decides the message, and success opens a fresh MainActivity task. Sharing wraps the file in a
 * FileProvider content Uri, either through the system chooser or aimed at one app package.
 */
package com.brirodor.videocompressor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.MyApp;
import com.brirodor.videocompressor.view.TouchOrZoomImageView;

import java.io.File;

public class ViewImageActivity extends Activity {

    private TouchOrZoomImageView mImageView;
    private View mDeleteView;
    private String mImagePath;
    /**
     * Intent extra key for the absolute image path; callers must set it.
     */
    public static final String IMAGE_FILE_KEY = "imageFile";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_image);
        mImagePath = getIntent().getStringExtra(IMAGE_FILE_KEY);
        AdmobInterstitialClass.refreshAdSmall(this, findViewById(R.id.framlayoutAds));
        mDeleteView = findViewById(R.id.deleteView);
        mDeleteView.setOnClickListener((v) -> mDeletAskOption(mImagePath));
        mImageView = findViewById(R.id.imageView);
        // With no path the view stays empty, though the delete and share buttons are still wired
        // up.
        if (mImagePath != null) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Decodes at full size with default options; decodeFile returns null for a file it
            // can't decode, leaving the view blank.
            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath, bmOptions);
            mImageView.setImageBitmap(bitmap);
        }

        findViewById(R.id.backButton).setOnClickListener(view -> onBackPressed());

        findViewById(R.id.imgShare).setOnClickListener(view -> shareFile(mImagePath));

        findViewById(R.id.imgShareFb).setOnClickListener(view -> shareFileApp(mImagePath, "Facebook", "com.facebook.katana"));

        findViewById(R.id.imgShareWApp).setOnClickListener(view -> shareFileApp(mImagePath, "WhatsApp", "com.whatsapp"));

        findViewById(R.id.imgShareIns).setOnClickListener(view -> shareFileApp(mImagePath, "Instagram", "com.instagram.android"));


        findViewById(R.id.imgShareGmail).setOnClickListener(view -> shareFileApp(mImagePath, "Gmail", "com.google.android.gm"));

    }

    @Override

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));

    }

    private void mDeletAskOption(String mImagePath) {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.do_you_want_to_delete_image))
                .setPositiveButton(getResources().getString(R.string.delete), (dialog, whichbutton) -> {
                    File file = new File(mImagePath);
                    // Android 11 and up deletes through the MediaStore row matching the path;
                    // older versions delete the file directly, then refresh the gallery so its
                    // entry goes too.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        delete(file);

                    } else {
                        if (file.exists()) {
                            if (file.delete()) {
                                refreshGallery(file.getAbsolutePath());
                            }
                        }
                    }
                    dialog.dismiss();
                    // The outcome is judged by whether the file still exists rather than by any
                    // return value, so both branches report the same way.
                    if (file.exists()) {
                        Toast.makeText(ViewImageActivity.this, getResources().getString(R.string.image_not_deleted), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(ViewImageActivity.this, getResources().getString(R.string.image_deleted_successfully), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ViewImageActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("compare", true);
                    startActivity(intent);
                    finish();

                    // Shows an interstitial every third deletion once the counter cycles: from 1
                    // it goes to 2, then 3, and at 3 the ad shows and the counter resets to 1.
                    if (MyApp.deleteCount >= 3) {
                        AdmobInterstitialClass.getDefaultInstance(ViewImageActivity.this).showInterstitialAd(ViewImageActivity.this);
                        MyApp.deleteCount = 1;
                    } else {
                        MyApp.deleteCount++;
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Deletes the MediaStore Files row whose DATA column equals the absolute path, and tries once
     * more if the file is still there. It returns true only when the file is gone afterwards.
     */
    public boolean delete(File file) {
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        ContentResolver contentResolver = getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri,  MediaStore.Files.FileColumns.DATA + " = ?", selectionArgs);
        if (file.exists()) {
            contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", selectionArgs);
        }
        return !file.exists();
    }

    void shareFile(String uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File newImage = new File(uri);
        if (newImage.exists()) {
            shareIntent.setType("image/*");
            // The authority is the package name plus ".provider" and must match the FileProvider
            // declared for the app; nothing happens when the file doesn't exist.
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", newImage).toString();

            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

            startActivity(Intent.createChooser(shareIntent, "Share File"));
        }
    }

    /**
     * Like shareFile, but setPackage sends the intent straight to one app instead of the chooser.
     * ActivityNotFoundException means that app isn't installed. Any other exception, such as
     * getUriForFile rejecting a path outside the provider's roots, gets a generic message.
     */
    void shareFileApp(String uri, String app, String packageName) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File newImage = new File(uri);
            if (newImage.exists()) {
                shareIntent.setType("image/*");
                shareIntent.setPackage(packageName);
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", newImage).toString();

                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

                startActivity(shareIntent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, app + " have not been installed.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "This file can not be shared", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On KitKat and up, an existing file is rescanned with a media-scan broadcast; a missing one,
     * as after a successful delete, has its Images row removed by path. Below KitKat it broadcasts
     * a media-mounted event for the whole external storage.
     */
    public void refreshGallery(final String filePath) {
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (file.exists()) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(filePath));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                try {
                    getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?", new String[]{new File(filePath).getPath()});

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
        }
    }
}
