/*
 * Drives the app's compression flow end to end under Robolectric, using real media files made by
 * ffmpeg. Each test builds clips under the storage root and feeds their metadata to the retriever.
 * It then taps through the home page, the folder list, the video list and the compressor screen
 * through the helper chain media(), compressor(), compress() and runJob(). runJob() starts
 * ProgressService by hand and waits in real time until the app starts its next screen; the test
 * then inspects that screen or probes the output with ffprobe. setUp registers the media provider,
 * grants storage reading and resets the static list-mode flag before any activity is built.
 */
package com.brirodor.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.activity.CompareActivity;
import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.activity.MediaActivity;
import com.brirodor.videocompressor.activity.PrograssActivity;
import com.brirodor.videocompressor.activity.VideoCompressorActivity;
import com.brirodor.videocompressor.activity.VideoDetailsActivity;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The video compression job as a user runs it: home page, folders, videos, compressor, rename
 * dialog, progress screen with ProgressService, then the compare screen or back home on failure.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressJobTest {

    /**
     * Output folder relative to the storage root; the tests both plant an already compressed video
     * here and expect the compressed results here.
     */
    private static final String OUT = "Movies/Fast Video Compressor/Fast Videos";

    @Before
    public void setUp() {
        TestSupport.mediaStore();
        // The read permission is granted before any activity is built, so no test ever has to
        // answer a permission request.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // MediaActivity.isList is static and outlives a test, so every test starts with it false
        // whatever ran before.
        MediaActivity.isList = false;
    }

    /**
     * A 2 s 320x240 video with audio under the storage root, its facts given to the retriever;
     * with noise it is over 2,000,000 bytes.
     */
    private static File clip(String path, boolean noise) {
        // Two lavfi inputs, a 320x240 test pattern and a sine tone, are encoded as MPEG-4 at -q:v
        // 2 with AAC audio, and -shortest trims the output to the 2 s they share. The noise filter
        // adds fresh random noise per frame, which is what pushes the file past 2,000,000 bytes,
        // about 8 Mbit/s over 2 s.
        File file = TestSupport.ffmpeg(new File(TestSupport.root(), path), "-f", "lavfi", "-i",
                "testsrc2=size=320x240:rate=25:duration=2" + (noise ? ",noise=alls=80:allf=t+u" : ""),
                "-f", "lavfi", "-i", "sine=duration=2",
                "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac", "-shortest");
        // Robolectric's retriever knows nothing of a file until it is fed. The compressor screen
        // reads these facts, e.g. the 320x240 resolution the first test waits for.
        TestSupport.feedMetadata(file);
        return file;
    }

    /** Taps the video compressor on the home page. */
    private static MediaActivity media() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops any activity the home page started on its own, so startNext below sees the one
        // started by the tap.
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        // The tile may appear only after background work, so the main looper is idled until the
        // view is in the tree.
        TestSupport.waitFor("the home page", 10000, () -> main.findViewById(R.id.imgVideoComp) != null);
        main.findViewById(R.id.imgVideoComp).performClick();
        return TestSupport.startNext(MediaActivity.class);
    }

    private static View firstItem(RecyclerView list) {
        // The list is filled asynchronously; this returns the first laid-out child, which is
        // adapter position 0 since nothing has scrolled.
        TestSupport.waitFor("a list item", 10000, () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Taps the first folder, then its first video. */
    private static VideoCompressorActivity compressor(MediaActivity media) {
        // In this mode the first child is a folder card, and tapping its background opens that
        // folder's video list.
        firstItem(media.findViewById(R.id.recyclerViewVideo)).findViewById(R.id.lnFolderBg).performClick();
        VideoDetailsActivity details = TestSupport.startNext(VideoDetailsActivity.class);
        firstItem(details.findViewById(R.id.recyclerViewVideoD)).findViewById(R.id.lnitemBg).performClick();
        return TestSupport.startNext(VideoCompressorActivity.class);
    }

    /** Taps compress and answers the rename dialog with the given name. */
    private static void compress(VideoCompressorActivity compressor, String name) {
        compressor.findViewById(R.id.btnShortCompress).performClick();
        // The latest dialog is the rename dialog that the compress tap just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtdes)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /**
     * Opens the progress screen and runs the service it started, as the device would, as the
     * service's second start; then checks that the service ends itself, which the device does on
     * stopSelf() or stopSelf(latest start id).
     */
    private static PrograssActivity runJob() {
        // The progress screen is the next started activity, while its service is queued separately
        // and fetched on the next line.
        PrograssActivity progress = TestSupport.startNext(PrograssActivity.class);
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(ProgressService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 2) delivers the intent with start id 2, as if the service had been
        // started twice; the checks below accept a stop id of either 0 or 2.
        ProgressService job = Robolectric.buildService(ProgressService.class, service).create().startCommand(0, 2).get();
        // The job counts as over once the app starts another screen, compare or main. Peeking
        // leaves that intent for the caller, and the 60 s bound covers a real ffmpeg run.
        TestSupport.waitFor("the end of the job", 60000,
                () -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(job).isStoppedBySelf());
        assertTrue(shadowOf(job).getStopSelfId() == 0 || shadowOf(job).getStopSelfId() == 2);
        return progress;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks the compare screen for the original and the compressed file. */
    private static void compare(File original, File result) {
        CompareActivity compare = TestSupport.startNext(CompareActivity.class);
        // Sizes are compared through the app's own formatter, and endsWith leaves any label before
        // the size unchecked.
        assertTrue(text(compare, R.id.originalTxt).endsWith(Constant.formatFileSize(original.length())));
        assertTrue(text(compare, R.id.compressTxt).endsWith(Constant.formatFileSize(result.length())));
        assertEquals(compare.getString(R.string.video_file_has_been_compressed), text(compare, R.id.txtDescrip));
    }

    @Test
    public void compressesSmallWithFfmpegFromTheHomePage() {
        File original = clip("DCIM/Camera/clip.mp4", true);
        // Only the noisy clip lies under DCIM/Camera. The old.mp4 in the output folder must not
        // count as a folder, as the folder count of 1 below requires.
        assertTrue(original.length() > 2000000);
        clip(OUT + "/old.mp4", false);
        MediaActivity media = media();
        RecyclerView folders = media.findViewById(R.id.recyclerViewVideo);
        View folder = firstItem(folders);
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) folder.findViewById(R.id.txtFolderName)).getText().toString());
        assertEquals(Constant.formatFileSize(original.length()),
                ((TextView) folder.findViewById(R.id.txtFolderSize)).getText().toString());
        // This switches to list mode, which shows up as the grid's span count dropping to 1; the
        // folder count must stay at 1.
        media.findViewById(R.id.imgGrid).performClick();
        TestSupport.waitFor("the list", 10000, () -> folders.getChildCount() > 0
                && ((GridLayoutManager) folders.getLayoutManager()).getSpanCount() == 1);
        assertEquals(1, folders.getAdapter().getItemCount());

        VideoCompressorActivity compressor = compressor(media);
        // The resolution text is filled after the metadata read, so the test waits for it rather
        // than reading it once.
        TestSupport.waitFor("the resolution", 10000, () -> text(compressor, R.id.txtResulotion).equals("320x240"));
        assertEquals(View.VISIBLE, compressor.findViewById(R.id.compressionMainLayout).getVisibility());
        // Picks the first option and the first compression level, which together lead to the
        // 106x80 output checked below.
        compressor.findViewById(R.id.optionsLayout1).performClick();
        compressor.findViewById(R.id.compressionLayout1).performClick();
        compress(compressor, "clip_small");
        PrograssActivity progress = runJob();
        // A positive seek bar shows that progress values reached the progress screen.
        assertTrue(((SeekBar) progress.findViewById(R.id.seekBar)).getProgress() > 0);

        File result = new File(TestSupport.root(), OUT + "/clip_small.mp4");
        assertTrue(result.exists());
        // The result must land under the storage root, not in the app's private files dir.
        assertFalse(new File(TestSupport.app().getFilesDir(), "Fast Video Compressor/Fast Videos/clip_small.mp4").exists());
        // a third of 320x240, each side rounded down to even
        assertEquals("106", TestSupport.probe(result, "v", "width"));
        assertEquals("80", TestSupport.probe(result, "v", "height"));
        assertTrue(result.length() < original.length());
        compare(original, result);
    }

    @Test
    public void smallMp4TakesTheQualityPath() {
        File original = clip("DCIM/Camera/clip.mp4", false);
        VideoCompressorActivity compressor = compressor(media());
        // Without noise the clip is small, and the compressor hides the compression-level layout.
        assertEquals(View.GONE, compressor.findViewById(R.id.compressionMainLayout).getVisibility());
        // The third option re-encodes to h264 and keeps the 320 width, as the probes below check.
        compressor.findViewById(R.id.optionsLayout3).performClick();
        compress(compressor, "clip_quality");
        runJob();

        File result = new File(TestSupport.root(), OUT + "/clip_quality.mp4");
        assertTrue(result.exists());
        assertEquals("h264", TestSupport.probe(result, "v", "codec_name"));
        assertEquals("320", TestSupport.probe(result, "v", "width"));
        compare(original, result);
    }

    @Test
    public void failingFfmpegReturnsToMain() throws Exception {
        // A few text bytes under a .mkv name. ffprobe finds no duration or bitrate in them, so the
        // compression fails either at the bitrate check or when ffmpeg exits non-zero.
        File broken = new File(TestSupport.root(), "DCIM/Broken/broken.mkv");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a video".getBytes());
        compress(compressor(media()), "broken_out");
        PrograssActivity progress = runJob();

        MainActivity main = TestSupport.startNext(MainActivity.class);
        // CLEAR_TASK shows that the app goes home in a fresh task instead of stacking main on the
        // progress screen.
        assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(progress.isFinishing());
    }

    @Test
    public void listModeOpensALoneFastVideosFolder() {
        File old = clip(OUT + "/old.mp4", false);
        MediaActivity.isList = true;
        try {
            VideoCompressorActivity compressor = compressor(media());
            // Even with only the output folder present and list mode on, the first item leads to
            // old.mp4, passed to the compressor as a VidoeDetailsModel under "path".
            assertEquals(old.getAbsolutePath(), ((VidoeDetailsModel) compressor.getIntent().getSerializableExtra("path")).getPath());
        } finally {
            // Restores the static flag even when the assertion fails.
            MediaActivity.isList = false;
        }
    }

    @Test
    public void emptyNameCompressesNothing() {
        clip("DCIM/Camera/clip.mp4", false);
        VideoCompressorActivity compressor = compressor(media());
        compressor.findViewById(R.id.btnShortCompress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.txtdes);
        // The dialog proposes CV_ followed by 14 digits; only the shape of that default is
        // checked.
        assertTrue(name.getText().toString().matches("CV_\\d{14}"));
        name.setText("");
        dialog.findViewById(R.id.btnOk).performClick();

        // An empty name closes the dialog, starts no screen and writes nothing into the private
        // output folder.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        File out = new File(TestSupport.app().getFilesDir(), "Fast Video Compressor/Fast Videos");
        assertTrue(!out.exists() || out.list().length == 0);
    }
}
