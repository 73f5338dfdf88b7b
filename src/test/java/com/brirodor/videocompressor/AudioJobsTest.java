/*
 * Robolectric tests that open MainActivity, tap a music tool, pick the first track from
 * MediaActivity's list, set the tool's controls and name the output in the rename dialog. runJob
 * then starts the service that the progress screen asked for, and ffprobe checks the file it
 * wrote. Tracks are made with ffmpeg in the Music folder under TestSupport.root(). The helpers run
 * in that order: home, firstRow, button, rename, runJob.
 */
package com.brirodor.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.activity.AudioCompressorActivity;
import com.brirodor.videocompressor.activity.AudioCutterActivity;
import com.brirodor.videocompressor.activity.AudioPlayerActivity;
import com.brirodor.videocompressor.activity.CompareActivity;
import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.activity.MediaActivity;
import com.brirodor.videocompressor.activity.PrograssActivity;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The audio jobs as a user runs them from the home page: compress a track (bitrate and sample rate
 * from the seek bars) and cut a span of a track, both picked from the device's music list.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

    /**
     * Both jobs write here, below the storage root; the compress test also checks that nothing
     * lands under the same subfolder of the app's private files directory.
     */
    private static final String FAST_AUDIOS = "Music/Fast Video Compressor/Fast Audios";

    @Before
    public void setUp() {
        TestSupport.mediaStore();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new process: the music list starts as a list.
        MediaActivity.isListAudio = true;
    }

    @Test
    public void compressesATrackToTheChosenBitrateAndSampleRate() {
        File tone = tone();
        home().findViewById(R.id.imgMusicComp).performClick();
        MediaActivity media = TestSupport.startNext(MediaActivity.class);
        RecyclerView list = media.findViewById(R.id.recyclerViewVideo);
        View row = firstRow(list);
        // A span count of 1 is the list layout, which setUp restores by resetting the static flag
        // that would otherwise carry over from an earlier test in the same JVM.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("tone.mp3", text(row, R.id.txtAudioName));
        assertEquals("00:00:06", text(row, R.id.txtAudioDuration));
        assertEquals(Constant.formatFileSize(tone.length()), text(row, R.id.txtAudioSize));
        row.performClick();

        AudioCompressorActivity screen = TestSupport.startNext(AudioCompressorActivity.class);
        ((SeekBar) screen.findViewById(R.id.bitrateSeekbar)).setProgress(25);
        ((SeekBar) screen.findViewById(R.id.freqSeekbar)).setProgress(33);
        // Choosing M4A sets the extension of small.m4a; the ffprobe check below needs only the
        // reported format name to contain m4a.
        screen.findViewById(R.id.radioM4A).performClick();
        button(screen).performClick();
        rename("small");

        CompareActivity compare = runJob(CompareActivity.class);
        File out = new File(TestSupport.root(), FAST_AUDIOS + "/small.m4a");
        assertTrue(out.exists());
        assertFalse(new File(TestSupport.app().getFilesDir(), "Fast Video Compressor/Fast Audios/small.m4a").exists());
        assertTrue(TestSupport.run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of",
                "default=nw=1:nk=1", out.getAbsolutePath()).contains("m4a"));
        assertEquals("aac", TestSupport.probe(out, "a", "codec_name"));
        assertEquals("32000", TestSupport.probe(out, "a", "sample_rate"));
        assertEquals("2", TestSupport.probe(out, "a", "channels"));
        // The delta of 8000 accepts any rate from 120000 to 136000 b/s, since the encoded stream's
        // measured rate sits near its target rather than on it.
        assertEquals(128000, Integer.parseInt(TestSupport.probe(out, "a", "bit_rate")), 8000);
        assertEquals(compare.getString(R.string.original_size) + Constant.formatFileSize(tone.length()),
                text(compare.getWindow().getDecorView(), R.id.originalTxt));
        assertEquals(compare.getString(R.string.compressed_size) + Constant.formatFileSize(out.length()),
                text(compare.getWindow().getDecorView(), R.id.compressTxt));
        assertEquals(compare.getString(R.string.audio_file_has_been_compressed),
                text(compare.getWindow().getDecorView(), R.id.txtDescrip));
    }

    @Test
    public void cutsTheChosenSpanUnderTheDefaultName() {
        tone();
        home().findViewById(R.id.imgMusicCutter).performClick();
        MediaActivity media = TestSupport.startNext(MediaActivity.class);
        RecyclerView list = media.findViewById(R.id.recyclerViewVideo);
        firstRow(list);
        // The grid button changes the layout, so the wait lasts until the rows are laid out again
        // with three columns before the first cell is clicked.
        media.findViewById(R.id.imgGrid).performClick();
        TestSupport.waitFor("the music grid", 10000, () -> list.getChildCount() > 0
                && ((GridLayoutManager) list.getLayoutManager()).getSpanCount() == 3);
        list.getChildAt(0).performClick();

        AudioCutterActivity cutter = TestSupport.startNext(AudioCutterActivity.class);
        SeekBar start = cutter.findViewById(R.id.seekBarStart);
        SeekBar end = cutter.findViewById(R.id.seekBarEnd);
        // The end goes to 4000 ms first, so the start set to 5000 just after must be clamped back
        // to 4000, as the two asserts check.
        end.setProgress(4000);
        // The start can't pass the end.
        start.setProgress(5000);
        assertEquals(4000, start.getProgress());
        assertEquals("00:00:04", text(cutter.getWindow().getDecorView(), R.id.txtStartTime));
        // Start 1500 and end 4000 select 2.5 s, which the duration check below expects within 0.1
        // s.
        start.setProgress(1500);
        button(cutter).performClick();
        // An empty name keeps the default one.
        rename("");

        AudioPlayerActivity player = runJob(AudioPlayerActivity.class);
        File[] outs = new File(TestSupport.root(), FAST_AUDIOS).listFiles();
        assertEquals(1, outs.length);
        // Exactly one output is expected, named AC_ followed by 14 digits and ending in .mp3, the
        // same extension as the source track.
        assertTrue(outs[0].getName(), outs[0].getName().matches("AC_\\d{14}\\.mp3"));
        // The player screen gets the output through the "path" extra as a serialized
        // VideoPlayerModel.
        assertEquals(outs[0].getPath(), ((VideoPlayerModel) player.getIntent().getSerializableExtra("path")).getPath());
        double seconds = Double.parseDouble(TestSupport.run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "default=nw=1:nk=1", outs[0].getPath()));
        assertEquals(2.5, seconds, 0.1);
    }

    @Test
    public void anEmptyMusicListShowsTheToast() throws Exception {
        // A file of two bytes or less is no track.
        File empty = new File(TestSupport.root(), "Music/empty.mp3");
        empty.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so the assert makes sure a new
        // empty file was made.
        assertTrue(empty.createNewFile());
        home().findViewById(R.id.imgMusicComp).performClick();
        MediaActivity media = TestSupport.startNext(MediaActivity.class);
        TestSupport.waitFor("the toast", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Music found in device\nPlease add music in sdCard", ShadowToast.getTextOfLatestToast());
        // When no track qualifies, the list is never given an adapter.
        assertNull(((RecyclerView) media.findViewById(R.id.recyclerViewVideo)).getAdapter());
    }

    /** A 6 s 44.1 kHz stereo sine as a 320 kb/s MP3 in the device's Music folder. */
    private static File tone() {
        File tone = TestSupport.ffmpeg(new File(TestSupport.root(), "Music/tone.mp3"), "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=6", "-ac", "2", "-b:a", "320k");
        TestSupport.feedMetadata(tone);
        return tone;
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tool buttons live in the first page's fragment view, not in the activity's own
        // layout, so the test waits until both can be found.
        TestSupport.waitFor("the home page", 10000,
                () -> main.findViewById(R.id.imgMusicComp) != null && main.findViewById(R.id.imgMusicCutter) != null);
        return main;
    }

    private static View firstRow(RecyclerView list) {
        TestSupport.waitFor("the music list", 10000, () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Types the name into the rename dialog and presses its OK button. */
    private static void rename(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtdes)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /** Opens the progress screen, runs the service it started, and opens the screen it goes to. */
    private static <T extends Activity> T runJob(Class<T> next) {
        TestSupport.startNext(PrograssActivity.class);
        // Robolectric records a started service without running it, so the intent is taken here
        // and ProgressService is built with it, then driven by startCommand with flags 0 and start
        // id 1.
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertNotNull("no service was started", service);
        Robolectric.buildService(ProgressService.class, service).create().startCommand(0, 1);
        // The job encodes for real, hence the 60 s limit; its end shows up as the next started
        // activity, which peek leaves in place for startNext to take.
        TestSupport.waitFor("the end of the job", 60000,
                () -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        return TestSupport.startNext(next);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen's only Button (its action button has no id). */
    private static Button button(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static Button find(View view) {
        // RadioButton and CheckBox are Buttons too, so compound buttons are skipped, or the format
        // radio buttons could be returned; the search is depth first in child order.
        if (view instanceof Button && !(view instanceof android.widget.CompoundButton)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // A subtree with no plain Button gives null; if the whole screen has none, the caller's
        // performClick throws.
        return null;
    }
}
