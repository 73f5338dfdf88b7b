/*
 * Robolectric tests compress a photo through the gallery and check the output's type, dimensions,
 * size and the compare screen, then check that an empty width or height or a blocked output folder
 * produces nothing. The gallery is walked by polling the visible fragment's list until items
 * appear. The class also holds helpers the PDF tests reuse: reading a TextView, tapping a button
 * by its label, confirming the latest rename dialog, and writing a noisy test JPEG to a file.
 */
package com.brirodor.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.activity.CompareActivity;
import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.activity.PhotoCompressionActivity;
import com.brirodor.videocompressor.activity.PhotosgalleryActivity;
import com.brirodor.videocompressor.framgment.gellery.ImageFolderFragment;
import com.brirodor.videocompressor.framgment.gellery.SelectImageFragment;
import com.brirodor.videocompressor.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/** Compressing a photo: home page -> gallery -> folder -> photo -> compression -> compare screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobTest {

    /**
     * The public folder where compressed photos land; a result already in it must not count as a
     * gallery folder.
     */
    private final File fastPhotos = new File(TestSupport.root(), "Pictures/Fast Video Compressor/Fast Photos");

    @Before
    public void setUp() {
        TestSupport.mediaStore();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void compressesAPhotoPickedInTheGallery() throws Exception {
        File photo = write(new File(TestSupport.root(), "DCIM/Camera/photo.jpg"), jpeg(1200, 900));
        // Dated 100 seconds back, so the old result written next is newer than the photo.
        photo.setLastModified(System.currentTimeMillis() - 100000);
        // A newer earlier result, listed first by the loader: the gallery leaves its folder out.
        write(new File(fastPhotos, "old.jpeg"), jpeg(100, 100));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgPhotoComp).performClick();
        PhotosgalleryActivity gallery = TestSupport.startNext(PhotosgalleryActivity.class);
        View folder = firstItem(gallery, ImageFolderFragment.class);
        // One folder: Camera, with the results folder left out.
        assertEquals(1, ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Camera", text(folder, R.id.txtFolderName));
        // A folder's size is the sum of its photos, here only photo.jpg.
        assertEquals(Constant.formatFileSize(photo.length()), text(folder, R.id.txtFolderSize));

        folder.performClick();
        View item = firstItem(gallery, SelectImageFragment.class);
        // The photo's name is shown in the view with the id txtVideoDuration.
        assertEquals("photo.jpg", text(item, R.id.txtVideoDuration));
        item.performClick();
        PhotoCompressionActivity compression = TestSupport.startNext(PhotoCompressionActivity.class);
        // Back shows the same folder fragment again, which loads anew: the new total, not the first.
        File more = write(new File(TestSupport.root(), "DCIM/Camera/more.jpg"), jpeg(300, 200));
        gallery.findViewById(R.id.imgBack).performClick();
        folder = firstItem(gallery, ImageFolderFragment.class);
        assertEquals(Constant.formatFileSize(photo.length() + more.length()), text(folder, R.id.txtFolderSize));
        // Back from the photo list returns to the folder fragment; the gallery activity itself
        // stays open.
        assertFalse(gallery.isFinishing());

        View form = compression.getWindow().getDecorView();
        // Width and height start as the source dimensions.
        assertEquals("1200", text(form, R.id.extWidth));
        assertEquals("900", text(form, R.id.extHieght));
        ((EditText) compression.findViewById(R.id.extWidth)).setText("600");
        ((EditText) compression.findViewById(R.id.extHieght)).setText("600");
        ((SeekBar) compression.findViewById(R.id.seekBar)).setProgress(30);
        assertEquals("30%", text(form, R.id.txtPercent));
        tap(compression, R.string.compress_photo);
        rename("myphoto");

        // Entering the name opens the compare screen without an extra wait.
        CompareActivity compare = TestSupport.startNext(CompareActivity.class);
        File out = new File(fastPhotos, "myphoto.jpeg");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(600, bounds.outWidth);
        // The aspect ratio is kept inside the 600x600 box: 1200x900 scales by min(600/1200,
        // 600/900) = 0.5 to 600x450.
        assertEquals(450, bounds.outHeight);
        assertTrue(out.length() < photo.length());
        // The temporary copy in files is removed after the save.
        assertFalse(new File(compression.getFilesDir(), "photo.jpg").exists());
        View screen = compare.getWindow().getDecorView();
        assertEquals(compare.getString(R.string.original_size) + Constant.formatFileSize(photo.length()), text(screen, R.id.originalTxt));
        assertEquals(compare.getString(R.string.compressed_size) + Constant.formatFileSize(out.length()), text(screen, R.id.compressTxt));
        assertEquals(compare.getString(R.string.photo_file_has_been_compressed), text(screen, R.id.txtDescrip));
    }

    @Test
    public void anEmptyWidthOrHeightOrAnUnsavableResultCompressesNothing() throws Exception {
        File photo = write(new File(TestSupport.root(), "DCIM/Camera/photo.jpg"), jpeg(1200, 900));
        PhotoCompressionActivity compression = Robolectric.buildActivity(PhotoCompressionActivity.class,
                new Intent(TestSupport.app(), PhotoCompressionActivity.class).putExtra("path", photo.getPath())).setup().get();
        // Baseline toast count, so each pass can demand exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        // Each pass sets both fields to 600 and then blanks one, width first and height second.
        for (int field : new int[]{R.id.extWidth, R.id.extHieght}) {
            ((EditText) compression.findViewById(R.id.extWidth)).setText("600");
            ((EditText) compression.findViewById(R.id.extHieght)).setText("600");
            ((EditText) compression.findViewById(field)).setText("");
            tap(compression, R.string.compress_photo);
            rename("empty");
            assertEquals(++toasts, ShadowToast.shownToastCount());
            assertEquals("Height and Width Cant be Null", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
            assertFalse(new File(fastPhotos, "empty.jpeg").exists());
            assertFalse(new File(compression.getFilesDir(), "photo.jpg").exists());
        }
        // A file in the folder's place: the media store can make no file there.
        write(fastPhotos, new byte[0]);
        ((EditText) compression.findViewById(R.id.extHieght)).setText("600");
        tap(compression, R.string.compress_photo);
        rename("blocked");
        assertEquals("This photo can not be compressed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    /** Waits until the gallery shows the given fragment with at least one item, and returns the first item. */
    private static View firstItem(PhotosgalleryActivity gallery, Class<?> fragment) {
        // A list with children alone is not enough, since the previous fragment's list may still
        // be showing; the visible fragment must also be of the given class.
        TestSupport.waitFor(fragment.getSimpleName(), 10000, () -> {
            RecyclerView list = gallery.findViewById(R.id.recyclerView);
            return fragment.isInstance(gallery.getVisibleFragment()) && list != null && list.getChildCount() > 0;
        });
        return ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildAt(0);
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the activity's button that shows the given text. */
    static void tap(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so
        // other views can match too.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Only buttons are kept, and exactly one must remain, so an ambiguous label fails the
        // test.
        views.removeIf(view -> !(view instanceof Button));
        assertEquals(1, views.size());
        views.get(0).performClick();
    }

    /** Types the name in the rename dialog shown last and presses OK. */
    static void rename(String name) {
        // Fails with a NullPointerException if no dialog has been shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtdes)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /** A photo-like JPEG: a colour gradient with noise. */
    static byte[] jpeg(int width, int height) {
        // The fixed seed gives the same noise, and so the same bytes, on every run.
        Random random = new Random(7);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int noise = random.nextInt(64);
                // Red is x*191/width plus noise, at most 190 + 63 = 253, so it stays below 256 and
                // never spills into alpha; green does the same with y, and blue ranges from 128 to
                // 191.
                pixels[y * width + x] = 0xFF000000 | (x * 191 / width + noise) << 16 | (y * 191 / height + noise) << 8 | 128 + noise;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 keeps most of the noise, so the file is large enough for the size checks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static File write(File file, byte[] data) throws Exception {
        // Missing parent folders are created, so any path under the test root can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
