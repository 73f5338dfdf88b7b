/*
 * Checks the files page, the video and audio players, the image viewer and the My Videos / My
 * Audios screen against four files that setUp writes into the app's save folders. setUp sets their
 * modification times 10 s apart so that the newest-first order is photo, video, audio, pdf. Tests
 * build MainActivity on page 1 with filesPage() and lay it out so that its fragments have views.
 * They bind list rows straight through the adapter with row(), click them with tap(), and check
 * what was started with next(), which takes intents from the shadow application's queue in order.
 */
package com.brirodor.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brirodor.videocompressor.activity.AudioPlayerActivity;
import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.activity.MyVideoCreationActivity;
import com.brirodor.videocompressor.activity.VideoPlayerActivity;
import com.brirodor.videocompressor.activity.ViewImageActivity;
import com.brirodor.videocompressor.framgment.AudioCreationFragment;
import com.brirodor.videocompressor.framgment.MyCreationFragment;
import com.brirodor.videocompressor.model.VideoPlayerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The files page (MainActivity page 1), the players, the image viewer and the My Videos / My Audios
 * screen, with files saved where the app saves them on API 30+.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {

    /**
     * Rebuilt before every test by setUp, so each test starts with all four files present even
     * though some tests delete one.
     */
    private File video, audio, photo, pdf;

    @Before
    public void setUp() throws Exception {
        TestSupport.mediaStore();
        // On the device the external storage directory is the storage root the app keeps its
        // files under; FileProvider's cached roots belong to an earlier test's folders.
        ShadowEnvironment.setExternalStorageDirectory(TestSupport.root().toPath());
        // The cache is a private static map, so it outlives a single test's application and can
        // only be reached by reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File root = TestSupport.root();
        // A 1 s 160x120 clip at 10 fps, saved in the app's video folder.
        video = TestSupport.ffmpeg(new File(root, "Movies/Fast Video Compressor/Fast Videos/clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=1", "-pix_fmt", "yuv420p");
        audio = TestSupport.ffmpeg(new File(root, "Music/Fast Video Compressor/Fast Audios/tone.mp3"),
                "-f", "lavfi", "-i", "sine=duration=1");
        // A single 64x48 frame; the image viewer test checks that the bitmap is 64 wide.
        photo = TestSupport.ffmpeg(new File(root, "Pictures/Fast Video Compressor/Fast Photos/pic.jpg"),
                "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1");
        pdf = new File(root, "Documents/Fast Video Compressor/Fast PDF Files/doc.pdf");
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Only a minimal PDF header and end marker. The files page goes by the file, and
            // opening a PDF only hands a content URI to a viewer.
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        // Only the video and the audio get metadata from the retriever; the photo and the PDF do
        // not need it.
        TestSupport.feedMetadata(video);
        TestSupport.feedMetadata(audio);
        // Offsets from one timestamp: photo −10 s, video −20 s, audio −30 s, pdf −40 s, which
        // gives the newest-first order the tests expect.
        long now = System.currentTimeMillis();
        pdf.setLastModified(now - 40000);
        audio.setLastModified(now - 30000);
        video.setLastModified(now - 20000);
        photo.setLastModified(now - 10000);
    }

    @Test
    public void filesPageListsNewestFirstFiltersByKindAndOpensEachKind() {
        MainActivity main = filesPage();
        MyCreationFragment page = fragment(main, MyCreationFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // The expected order under All follows the modification times set in setUp.
        File[] newestFirst = {photo, video, audio, pdf};
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // Each row's joined text contains its file name at the expected position.
            assertTrue(text(row(list, i).itemView).contains(newestFirst[i].getName()));
        }

        tap(row(list, 1).itemView);
        assertEquals(video.getPath(), model(next(VideoPlayerActivity.class), "path_palyer").getPath());
        tap(row(list, 2).itemView);
        assertEquals(audio.getPath(), model(next(AudioPlayerActivity.class), "path").getPath());
        tap(row(list, 0).itemView);
        // Images are passed as a plain string extra, not as a VideoPlayerModel.
        assertEquals(photo.getPath(), next(ViewImageActivity.class).getStringExtra("imageFile"));
        // The PDF has no in-app screen; it goes out as an ACTION_VIEW with the PDF type and a
        // provider content URI.
        tap(row(list, 3).itemView);
        Intent view = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertProviderUri(view.getData(), pdf);

        int[] filters = {R.id.imgVideo, R.id.imgMusic, R.id.imgPhoto, R.id.imgDocs};
        File[] shown = {video, audio, photo, pdf};
        for (int i = 0; i < filters.length; i++) {
            // lnHide opens the top slider, and the kind filters are only tapped after it is
            // visible.
            page.getView().findViewById(R.id.lnHide).performClick();
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.topLayout).getVisibility());
            page.getView().findViewById(filters[i]).performClick();
            RecyclerView filtered = page.getView().findViewById(R.id.recyclerView);
            // Each kind filter leaves one row, the single file of that kind.
            assertEquals(1, filtered.getAdapter().getItemCount());
            tap(row(filtered, 0).itemView);
            // pathOf reads whichever extra or URI the started screen uses, so the four kinds can
            // be checked alike.
            assertTrue(pathOf(shadowOf(TestSupport.app()).getNextStartedActivity()).endsWith(shown[i].getName()));
        }
        page.getView().findViewById(R.id.lnHide).performClick();
        // imgAll brings back all four rows.
        page.getView().findViewById(R.id.imgAll).performClick();
        assertEquals(4, ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void backOnTheFilesPageClosesTheOpenSliderFirst() {
        MainActivity main = filesPage();
        View page = fragment(main, MyCreationFragment.class).getView();
        ViewPager pager = main.findViewById(R.id.viewpager);
        page.findViewById(R.id.lnHide).performClick();
        // Lets the slider's delayed main-looper work run, 600 ms of simulated time, before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, page.findViewById(R.id.topLayout).getVisibility());

        // The first back press only hides the slider and stays on page 1.
        main.onBackPressed();
        assertEquals(View.GONE, page.findViewById(R.id.topLayout).getVisibility());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Once the slider is hidden, back moves the pager to page 0.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void videoPlayerGoesHomeOrToFilesAndDeletesThroughTheMediaStore() {
        // Each open() builds a new files page and a new player.
        VideoPlayerActivity player = open(video, VideoPlayerActivity.class);
        player.findViewById(R.id.home).performClick();
        // The home button starts MainActivity without "myfile" set to true, and btnGoTo sets it,
        // the extra that filesPage() uses to land on page 1.
        assertFalse(next(MainActivity.class).getBooleanExtra("myfile", false));
        player = open(video, VideoPlayerActivity.class);
        player.findViewById(R.id.btnGoTo).performClick();
        assertTrue(next(MainActivity.class).getBooleanExtra("myfile", false));

        player = open(video, VideoPlayerActivity.class);
        player.findViewById(R.id.imgDelete).performClick();
        pressDelete();
        // The delete dialog's confirm press removes the file from disk.
        assertFalse(video.exists());
        assertEquals(player.getString(R.string.video_deleted_successfully), ShadowToast.getTextOfLatestToast());
        // After the delete, MainActivity is started with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((next(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void audioPlayerSharesAContentUriAndSaysWhenTheAppIsMissing() {
        AudioPlayerActivity player = open(audio, AudioPlayerActivity.class);
        assertTrue(text(player.findViewById(R.id.jcplayerView)).contains(audio.getName()));
        player.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertProviderUri(send.getParcelableExtra(Intent.EXTRA_STREAM), audio);

        // This host has no app that takes the send, as when WhatsApp is not installed.
        shadowOf(TestSupport.app()).checkActivities(true);
        player.findViewById(R.id.imgShareWApp).performClick();
        assertEquals("WhatsApp have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageViewerShowsTheBitmapSharesAndDeletes() {
        ViewImageActivity viewer = open(photo, ViewImageActivity.class);
        ImageView image = viewer.findViewById(R.id.imageView);
        // The width of 64 is the generated JPEG's, which shows that the real file was decoded.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        viewer.findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(TestSupport.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertProviderUri(send.getParcelableExtra(Intent.EXTRA_STREAM), photo);

        viewer.findViewById(R.id.deleteView).performClick();
        pressDelete();
        assertFalse(photo.exists());
        // After the delete the viewer returns to MainActivity; next() asserts that it was started.
        next(MainActivity.class);
    }

    @Test
    public void myVideosAndMyAudiosListWhatTheAppSaved() {
        // The extra "chekc" selects the screen: 0 gives My Videos, 1 gives My Audios.
        String[] titles = {"My Videos", "My Audios"};
        for (int check = 0; check < 2; check++) {
            MyVideoCreationActivity screen = Robolectric.buildActivity(MyVideoCreationActivity.class,
                    new Intent(TestSupport.app(), MyVideoCreationActivity.class).putExtra("chekc", check)).setup().get();
            layOut(screen);
            assertEquals(titles[check], ((TextView) screen.findViewById(R.id.txtName)).getText().toString());
            // Both modes show their list in an AudioCreationFragment.
            RecyclerView list = fragment(screen, AudioCreationFragment.class).getView().findViewById(R.id.recyclerView);
            // Each mode lists only its own kind, so exactly one of the four files appears.
            assertEquals(1, list.getAdapter().getItemCount());
            tap(row(list, 0).itemView);
            if (check == 0) {
                assertEquals(video.getPath(), model(next(VideoPlayerActivity.class), "path_palyer").getPath());
            } else {
                assertEquals(audio.getPath(), model(next(AudioPlayerActivity.class), "path").getPath());
            }
        }
    }

    /**
     * Built with "myfile" true, the home screen opens on page 1, the files page.
     */
    private static MainActivity filesPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(TestSupport.app(), MainActivity.class).putExtra("myfile", true)).setup().get();
        layOut(main);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        return main;
    }

    /** Taps the file's row under All on the files page and starts the screen it asks for. */
    private <T extends android.app.Activity> T open(File file, Class<T> type) {
        RecyclerView list = fragment(filesPage(), MyCreationFragment.class).getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i).itemView;
            if (text(row).contains(file.getName())) {
                tap(row);
                return TestSupport.startNext(type);
            }
        }
        throw new AssertionError(file + " is not listed");
    }

    /**
     * Robolectric does not lay out views by itself. Measuring exactly 480x800 and idling the
     * looper gives pager fragments and lists their views and rows.
     */
    private static void layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the type that has a view; instances without a view, such as
     * pages that were never created, are skipped.
     */
    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row the list shows at that position, made and bound by the list's adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Joins the text of every TextView below the view, depth first, putting "|" after each, e.g.
     * "clip.mp4|…". Callers only test whether it contains a name.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Clicks the view if it has a listener; otherwise it descends into every child, so rows whose
     * listener sits on an inner view are still opened.
     */
    private static void tap(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tap(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The file a started screen was asked to show. */
    private static String pathOf(Intent intent) {
        if (intent.hasExtra("imageFile")) {
            return intent.getStringExtra("imageFile");
        }
        if (intent.hasExtra("path") || intent.hasExtra("path_palyer")) {
            return model(intent, intent.hasExtra("path") ? "path" : "path_palyer").getPath();
        }
        return intent.getData().getLastPathSegment();
    }

    /** Presses the delete dialog's positive button; the dialog hands the press on through the looper. */
    private static void pressDelete() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the intent off the queue, so each call checks the next screen that was started.
     */
    private static Intent next(Class<?> type) {
        Intent intent = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static VideoPlayerModel model(Intent intent, String key) {
        return (VideoPlayerModel) intent.getSerializableExtra(key);
    }

    /**
     * The URI must be a content URI from the app's provider authority, the package name plus
     * ".provider", ending in the file's name.
     */
    private static void assertProviderUri(Uri uri, File file) {
        assertEquals("content", uri.getScheme());
        assertEquals(TestSupport.app().getPackageName() + ".provider", uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());
    }
}
