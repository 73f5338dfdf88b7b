/*
 * Shows a notification's title, description and image, all passed in the launching intent, and
 * lets the user copy the text or save the displayed image as a PNG. onCreate reads the extras and
 * wires the buttons. The save button first passes checkPermissions; then loadBitmapFromView
 * snapshots the ImageView and saveImage crops and writes it. On API 30 and up the write goes
 * through MediaStore; on older versions it goes straight to a folder under the shared-storage
 * root. A successful save returns to MainActivity with a "compare" flag, shows an interstitial and
 * finishes this screen. The root path in kept is computed in onCreate, and it must be set before
 * saveImage runs on older APIs.
 */
package com.brirodor.videocompressor.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.CropTransparent;
import com.brirodor.videocompressor.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationViewActivity extends AppCompatActivity {
    /**
     * Shared-storage root derived in onCreate, e.g. /storage/emulated/0/Android/data/…/files
     * becomes /storage/emulated/0; read only by the pre-API-30 save path.
     */
    String kept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);


        fileName = "PC_" + getOutFileName();

        ImageView imageView = findViewById(R.id.imgImage);
        TextView txtTitle = findViewById(R.id.txtTitle);
        TextView txtDec = findViewById(R.id.txtDec);


        // Extras t, d and l carry the title, the description and an image location; each is
        // optional, and a missing one leaves the layout's default content in place.
        String title = getIntent().getStringExtra("t");
        String dec = getIntent().getStringExtra("d");
        String loc = getIntent().getStringExtra("l");
        if (title != null) {
            txtTitle.setText(title);
        }
        if (dec != null) {
            txtDec.setText(dec);
        }
        if (loc != null) {
            // Glide loads the image asynchronously, so a save tapped before the load completes
            // snapshots whatever the ImageView shows at that moment.
            Glide.with(this).load(loc).into(imageView);
        }
        // Each copy button does nothing when its matching extra was absent.
        findViewById(R.id.imgTitleCopy).setOnClickListener(v -> {
            if (title != null) {
                setClipboard(this, title);

            }
        });
        findViewById(R.id.imgDecCopy).setOnClickListener(v -> {
            if (dec != null) {
                setClipboard(this, dec);

            }
        });
        String filesDirPath = getExternalFilesDir(null).getAbsolutePath();
        // Everything before the first "/Android" is kept; if the path lacked that segment, indexOf
        // would give -1 and substring would throw.
        kept = filesDirPath.substring(0, filesDirPath.indexOf("/Android"));

        findViewById(R.id.imgSave).setOnClickListener(v -> {
            // Nothing is snapshotted or saved on a tap where checkPermissions returns false.
            if (checkPermissions()) {
                Bitmap b = loadBitmapFromView(imageView);

                saveImage(b);
            }
        });
        AdmobInterstitialClass.loadBanner(this, findViewById(R.id.bannerContainer));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    /**
     * API 30+ requests only read access, because saving there goes through MediaStore. API 23–29
     * need both read and write for the direct file write. Older versions grant storage at install,
     * so true is returned directly.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PermissionUtils.checkAndRequestPermissions(this, "android.permission.READ_EXTERNAL_STORAGE");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionUtils.checkAndRequestPermissions(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return true;
    }

    /**
     * Shares an existing file as a FileProvider content URI with temporary read permission; the
     * authority packageName + ".fileprovider" must match the declared provider. A missing file, or
     * no app able to receive the share, results in nothing happening.
     */
    private void mSharePhoto(String path) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        File fileWithinMyDir = new File(path);

        if (fileWithinMyDir.exists()) {
            intentShareFile.setType("image/*");
            Uri photoURI = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".fileprovider", fileWithinMyDir);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, photoURI);
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                    "Sharing Photo...");
            intentShareFile.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(Intent.createChooser(intentShareFile, "Share Photo..."));
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Draws the view's current pixels into a new ARGB_8888 bitmap of the same size. The view must
     * already be laid out, because a zero width or height makes createBitmap throw. Re-applying
     * its existing bounds does not move it.
     */
    private Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;

    }

    private String fileName;

    private void saveImage(Bitmap bitmap) {


        // Trims the snapshot with CropTransparent; if cropping throws, the uncropped snapshot is
        // saved instead.
        try {
            CropTransparent crop = new CropTransparent();
            bitmap = crop.crop(bitmap);
        } catch (Exception e) {

        }
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // saveImagetoGallery returns null on any failure; that ends the save with a toast and
            // keeps this screen open.
            if (saveImagetoGallery(bitmap) == null) {
                Toast.makeText(NotificationViewActivity.this,
                        "Photo could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            String baseName = "PC_" + getOutFileName();
            // Target is <root>/Fast Video Compressor/Fast Photos/PC_<stamp>.png; the folders are
            // created when missing.
            file = new File(kept + File.separator + "Fast Video Compressor/Fast Photos" + File.separator + "" + baseName + ".png");
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // The quality value has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(NotificationViewActivity.this,
                        "Photo could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Toast.makeText(NotificationViewActivity.this,
                "Photo saved successfully", Toast.LENGTH_SHORT).show();
        // Reached only after a successful write on either path.
        startActivity(new Intent(this, MainActivity.class).putExtra("compare", true));
        AdmobInterstitialClass.getDefaultInstance(this).showInterstitialAd(this);
        finish();
    }

    /**
     * Inserts a PNG named by the current epoch millis into Pictures/Fast Video Compressor/Fast
     * Photos. Returns a File built from that path, or null below API 30, when the insert yields no
     * URI or when the write fails.
     */
    private File saveImagetoGallery(Bitmap bitmap) {
        // Named by epoch millis rather than the PC_ stamp used on older APIs, so saved names
        // differ by API level.
        String fileName = System.currentTimeMillis() + ".png";

        OutputStream output = null;
        Uri imageUri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                    + File.separator + "Fast Video Compressor/Fast Photos");

            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri != null) {
                try {
                    output = resolver.openOutputStream(imageUri);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.close();
                    // Return a File object pointing at the saved image
                    String kept = this.getExternalFilesDir(null).getAbsolutePath();
                    kept = kept.substring(0, kept.indexOf("/Android"));
                    return new File(kept + "/" + Environment.DIRECTORY_PICTURES + File.separator +
                            "Fast Video Compressor/Fast Photos" + File.separator + fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null; // Return null if saving fails or for lower versions
    }

    String getOutFileName() {
        // Produces a 14-digit stamp: two-digit day, two-digit month, four-digit year, then 24-hour
        // hour, minute and second. Locale.US keeps the digits ASCII whatever the UI locale. Two
        // saves in the same second get the same stamp.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);
        return sdf.format(new Date());
    }

    public void OnBack(View view) {
        onBackPressed();
    }

    /**
     * Puts the text on the system clipboard under the label "Copied Text" and confirms with a
     * toast.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "text copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens MainActivity without calling super or finish, so back does not remove this activity
     * from the stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
    }


}
