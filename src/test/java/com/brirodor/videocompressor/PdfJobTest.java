/*
 * Robolectric tests cover PDF compression from the system picker, from the PDF list reached below
 * Android R, and with a file that is not a PDF. They check the file that lands in the documents
 * folder, its page count and size, the toasts and the compare screen, plus sharing and an
 * unreadable pick. Test PDFs are built with iText from the noisy JPEGs of PhotoJobTest, so images
 * make up most of their size and shrink visibly; the tap, rename and text helpers are shared from
 * the same class.
 */
package com.brirodor.videocompressor;

import static com.brirodor.videocompressor.PhotoJobTest.rename;
import static com.brirodor.videocompressor.PhotoJobTest.tap;
import static com.brirodor.videocompressor.PhotoJobTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.activity.CompareActivity;
import com.brirodor.videocompressor.activity.CompressPDFActivity;
import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.activity.PDFReaderActivity;
import com.brirodor.videocompressor.utils.Constant;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Compressing a PDF: the picker (SDK 30+) or the PDF list -> CompressPDFActivity -> compare screen. */
@RunWith(RobolectricTestRunner.class)
public class PdfJobTest {

    /**
     * The public folder where compressed PDFs are expected; the app-private copy of the same path
     * must stay empty.
     */
    private final File documents = new File(TestSupport.root(), "Documents/Fast Video Compressor/Fast PDF Files");

    @Before
    public void setUp() {
        TestSupport.mediaStore();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void compressesAPdfPickedInTheSystemPicker() throws Exception {
        // Two pages, each holding a 1600x1200 JPEG, make a file large enough for the halving check
        // below.
        File pdf = pdf(new File(TestSupport.root(), "Download/scan.pdf"), 2, 1600, 1200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgPDFComp).performClick();
        Intent chooser = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/pdf", pick.getType());
        // The result is delivered against the chooser intent, as the request was made with it.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The picked PDF is copied before the compress screen starts, so the test polls until a
        // start is recorded.
        TestSupport.waitFor("the copy of the picked PDF", 10000,
                () -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);

        // The compress screen receives the app-private temp.pdf copy, byte for byte the picked
        // file.
        CompressPDFActivity compress = TestSupport.startNext(CompressPDFActivity.class);
        File temp = new File(main.getFilesDir(), "temp.pdf");
        assertEquals(temp.getPath(), compress.getIntent().getStringExtra("path"));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(temp.toPath()));
        ((SeekBar) compress.findViewById(R.id.seekBar)).setProgress(50);
        assertEquals("50%", text(compress.getWindow().getDecorView(), R.id.txtPercent));
        tap(compress, R.string.compress_pdf);
        // An empty name counts as cancel: the default "CP_" name is used.
        rename("");
        // Compression of the two pages may take long, hence up to sixty seconds for the compare
        // screen to be requested.
        TestSupport.waitFor("the compare screen", 60000,
                () -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);

        CompareActivity compare = TestSupport.startNext(CompareActivity.class);
        // The compress screen finishes once the compare screen is started.
        assertTrue(compress.isFinishing());
        String[] names = documents.list();
        assertEquals(1, names.length);
        // The default name is CP_ followed by fourteen digits, and only one file is written.
        assertTrue(names[0], names[0].matches("CP_\\d{14}\\.pdf"));
        File out = new File(documents, names[0]);
        assertFalse(new File(compress.getFilesDir(), "Fast Video Compressor/Fast PDF Files/" + names[0]).exists());
        PdfReader reader = new PdfReader(out.getPath());
        assertEquals(2, reader.getNumberOfPages());
        reader.close();
        // The result must be under half the size of the temp copy it was made from.
        assertTrue(out.length() + " of " + temp.length(), out.length() < temp.length() / 2);
        assertEquals(compress.getString(R.string.pdf_file_has_been_compressed), ShadowToast.getTextOfLatestToast());
        View screen = compare.getWindow().getDecorView();
        assertEquals(compare.getString(R.string.original_size) + Constant.formatFileSize(temp.length()), text(screen, R.id.originalTxt));
        assertEquals(compare.getString(R.string.compressed_size) + Constant.formatFileSize(out.length()), text(screen, R.id.compressTxt));
        assertEquals(compare.getString(R.string.pdf_file_has_been_compressed), text(screen, R.id.txtDescrip));

        // On the device the external storage directory is the root the result lies under;
        // FileProvider's cached roots belong to an earlier test's folders.
        ShadowEnvironment.setExternalStorageDirectory(TestSupport.root().toPath());
        // FileProvider keeps its path roots in a static cache; clearing it via reflection makes
        // the share read the roots again under the new external directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        compare.findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(TestSupport.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // IntentFilter.match returns a negative code when action or type differ, so the share must
        // be SEND with a type matching application/pdf.
        assertTrue(send.getType(), IntentFilter.create(Intent.ACTION_SEND, "application/pdf")
                .match(compare.getContentResolver(), send, false, "share") >= 0);

        // A picked document that cannot be read neither crashes nor opens the old copy.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // A failure on a background thread would reach the default handler; recording it lets the
        // test assert there was none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pdf.getParent(), "gone.pdf"))));
            // The sleep gives background work time to fail, and the idle runs anything it posted
            // to the main thread.
            Thread.sleep(2000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        // Comparing the list as a string shows any crash's message in the failure.
        assertEquals("[]", crashes.toString());
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void theReaderListsTheDevicePdfsAndOpensTheTappedOne() throws Exception {
        // Two PDFs in different folders and one text file; only the PDFs may be listed.
        File a = pdf(new File(TestSupport.root(), "Download/a.pdf"), 1, 50, 50);
        File b = pdf(new File(TestSupport.root(), "Documents/old/b.pdf"), 1, 50, 50);
        PhotoJobTest.write(new File(TestSupport.root(), "Download/notes.txt"), "notes".getBytes());
        // Below Android R the tool opens the reader behind a loading dialog, which is gone on return.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Q so the tap takes the pre-R path, and restored in finally so later
        // code sees the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            home.get().findViewById(R.id.imgPDFComp).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Pausing and stopping home mirrors leaving it for the reader; restarting and resuming it
        // at the end is the return on which the dialog must be gone.
        home.pause().stop();
        PDFReaderActivity reader = TestSupport.startNext(PDFReaderActivity.class);
        RecyclerView list = reader.findViewById(R.id.recyclerView);
        TestSupport.waitFor("the PDF list", 10000, () -> list.getChildCount() > 0);
        // Two items: the text file is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        Map<String, View> items = new HashMap<>();
        // Items are keyed by file name because the list order is not asserted.
        for (int i = 0; i < list.getChildCount(); i++) {
            items.put(text(list.getChildAt(i), R.id.txtFileName), list.getChildAt(i));
        }
        assertEquals(Constant.formatFileSize(a.length()), text(items.get("a.pdf"), R.id.txtFileSize));
        items.get("b.pdf").performClick();
        CompressPDFActivity compress = TestSupport.startNext(CompressPDFActivity.class);
        // Tapping a listed PDF hands its own path to the compress screen, with no copy in between.
        assertEquals(b.getAbsolutePath(), compress.getIntent().getStringExtra("path"));
        home.restart().resume();
        assertFalse(loading.isShowing());
    }

    @Test
    public void aFileThatIsNotAPdfIsNotCompressed() throws Exception {
        // The file has a .pdf name but holds plain text, so parsing fails.
        File notPdf = PhotoJobTest.write(new File(TestSupport.root(), "Download/broken.pdf"), "not a PDF".getBytes());
        CompressPDFActivity compress = Robolectric.buildActivity(CompressPDFActivity.class,
                new Intent(TestSupport.app(), CompressPDFActivity.class).putExtra("path", notPdf.getPath())).setup().get();
        tap(compress, R.string.compress_pdf);
        rename("broken_out");
        // The failure finishes the compress screen, so the test polls until it is finishing.
        TestSupport.waitFor("the failure", 10000, compress::isFinishing);
        assertEquals("PDF file Cannot be compress", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        // Neither the app-private folder nor the public documents folder may hold the named
        // output.
        assertFalse(new File(compress.getFilesDir(), "Fast Video Compressor/Fast PDF Files/broken_out.pdf").exists());
        assertFalse(new File(documents, "broken_out.pdf").exists());
    }

    /** A PDF of the given pages, each holding one photo-like JPEG of the given size. */
    private static File pdf(File file, int pages, int width, int height) throws Exception {
        // Missing folders are made first, so any path under the test root works.
        file.getParentFile().mkdirs();
        Document document = new Document();
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter.getInstance(document, out);
            document.open();
            for (int i = 0; i < pages; i++) {
                document.newPage();
                Image image = Image.getInstance(PhotoJobTest.jpeg(width, height));
                // scaleToFit keeps the aspect ratio within 500x700 points: 1600x1200 becomes
                // 500x375 because 500/1600 is the smaller factor. Only the placed size changes;
                // the embedded pixels stay as given.
                image.scaleToFit(500, 700);
                document.add(image);
            }
            document.close();
        }
        return file;
    }
}
