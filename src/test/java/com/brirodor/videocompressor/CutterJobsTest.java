/*
 * Runs the app's video cutter, audio extractor and music changer end to end under Robolectric on
 * media that ffmpeg builds, then checks the saved files with ffprobe. A test calls media() to
 * write a file and register its metadata with the retriever and the shadow media player. It then
 * calls open() to tap a home tool, the first folder and the first video, and save() to name the
 * output, run the job service to its end and read the path that the player screen receives. setUp
 * runs before each test so that the folder lists can read storage.
 */
package com.brirodor.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.activity.AudioCutterSelectionActivity;
import com.brirodor.videocompressor.activity.AudioPlayerActivity;
import com.brirodor.videocompressor.activity.ChangeMusicActivity;
import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.activity.MediaActivity;
import com.brirodor.videocompressor.activity.PrograssActivity;
import com.brirodor.videocompressor.activity.VideoDetailsActivity;
import com.brirodor.videocompressor.activity.VideoPlayerActivity;
import com.brirodor.videocompressor.activity.VideoToAudioActivity;
import com.brirodor.videocompressor.activity.VideoTrimmerActivity;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Cut a video, extract its audio and change its music, each from the home page's tool buttons
 * through the video folders and the progress screen to the player, on videos made with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class CutterJobsTest {

    /**
     * A 6 s 320x240 test pattern at 25 fps. The trailing space lets the constants be joined into
     * one argument line that media() later splits on single spaces.
     */
    private static final String VIDEO = "-f lavfi -i testsrc=size=320x240:rate=25:duration=6 ";
    /**
     * A 6 s mono tone at 22050 Hz, encoded as AAC. The 22050 rate and single channel mark the
     * video's own sound, so checks on a saved file can tell kept audio from audio that was
     * re-encoded or replaced.
     */
    private static final String SOUND = "-f lavfi -i sine=frequency=440:sample_rate=22050:duration=6 -c:a aac -ac 1 ";
    /** A key frame every second, so a stream-copied cut starts where it is asked to. */
    private static final String H264 = "-c:v libx264 -g 25 -pix_fmt yuv420p";

    /**
     * Runs before every test: it prepares the media store and grants read permission on the shadow
     * application before any screen that lists storage is built.
     */
    @Before
    public void setUp() {
        TestSupport.mediaStore();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void cutVideo() {
        // The seek bars take milliseconds, so 2000..5000 below keeps 5000 − 2000 = 3000 ms, which
        // the duration check allows to be off by 0.2 s.
        media(new File(TestSupport.root(), "Movies/Clips/talk.mp4"), VIDEO + SOUND + H264);
        open(R.id.imgVideoCutter);
        VideoTrimmerActivity trimmer = TestSupport.startNext(VideoTrimmerActivity.class);
        ((SeekBar) trimmer.findViewById(R.id.seekBarTrimmerStart)).setProgress(2000);
        ((SeekBar) trimmer.findViewById(R.id.seekBarTrimmerEnd)).setProgress(5000);
        // The cut is named "cut" in the rename dialog and goes to the video player, which receives
        // it under the extra "path_palyer".
        File cut = save(trimmer, R.string.cut_and_save, "cut", VideoPlayerActivity.class, "path_palyer");
        assertEquals(new File(TestSupport.root(), "Movies/Fast Video Compressor/Fast Videos/cut.mp4"), cut);
        assertEquals(3.0, seconds(cut, "v"), 0.2);
        // The cut keeps the source's audio stream as well as its video.
        assertEquals("audio", TestSupport.probe(cut, "a", "codec_type"));
    }

    @Test
    public void cutMkvIsReencodedToMp4UpToTheEnd() {
        // Same streams as the mp4 case, but in an mkv container.
        media(new File(TestSupport.root(), "Movies/Clips/talk.mkv"), VIDEO + SOUND + H264);
        open(R.id.imgVideoCutter);
        VideoTrimmerActivity trimmer = TestSupport.startNext(VideoTrimmerActivity.class);
        // The end stays at the video's end; 2500..6000 ms is cut from 2.5 s for 3.5 s.
        ((SeekBar) trimmer.findViewById(R.id.seekBarTrimmerStart)).setProgress(2500);
        File cut = save(trimmer, R.string.cut_and_save, "cut", VideoPlayerActivity.class, "path_palyer");
        assertEquals(new File(TestSupport.root(), "Movies/Fast Video Compressor/Fast Videos/cut.mp4"), cut);
        // mpeg4 rather than the source's H.264 shows that this path re-encodes the video instead
        // of copying the stream.
        assertEquals("mpeg4", TestSupport.probe(cut, "v", "codec_name"));
        // The mono source comes out with two channels, which is a further sign of re-encoding.
        assertEquals("2", TestSupport.probe(cut, "a", "channels"));
        // The end bar was left at 6000 ms, so 6000 − 2500 = 3500 ms is about 3.5 s.
        assertEquals(3.5, seconds(cut, "v"), 0.2);
    }

    @Test
    public void extractAudio() {
        media(new File(TestSupport.root(), "Movies/Clips/talk.mp4"), VIDEO + SOUND + H264);
        open(R.id.imgVideoToAudio);
        VideoToAudioActivity toAudio = TestSupport.startNext(VideoToAudioActivity.class);
        ((SeekBar) toAudio.findViewById(R.id.seekBarTrimmerStart)).setProgress(1000);
        ((SeekBar) toAudio.findViewById(R.id.seekBarTrimmerEnd)).setProgress(4000);
        // No format radio is tapped before this first save, so its .aac extension is the screen's
        // default format; audio results reach AudioPlayerActivity under the extra "path".
        File aac = save(toAudio, R.string.convert_to_audio, "voice", AudioPlayerActivity.class, "path");
        assertEquals(new File(TestSupport.root(), "Music/Fast Video Compressor/Fast Audios/voice.aac"), aac);
        // Choosing M4A changes only the extension of the next save, so the same name "voice" gives
        // a second file that does not collide with the first.
        toAudio.findViewById(R.id.radioM4A).performClick();
        // Less than a second, from 1.5 s.
        ((SeekBar) toAudio.findViewById(R.id.seekBarTrimmerStart)).setProgress(1500);
        ((SeekBar) toAudio.findViewById(R.id.seekBarTrimmerEnd)).setProgress(2300);
        File m4a = save(toAudio, R.string.convert_to_audio, "voice", AudioPlayerActivity.class, "path");
        assertEquals(new File(TestSupport.root(), "Music/Fast Video Compressor/Fast Audios/voice.m4a"), m4a);
        for (File audio : new File[]{aac, m4a}) {
            assertEquals("audio", TestSupport.probe(audio, "a", "codec_type"));
            // An empty probe result stands for no stream of that kind, so each extracted file has
            // audio and no video.
            assertEquals("", TestSupport.probe(audio, "v", "codec_type"));
        }
        // 4000 − 1000 ms gives 3.0 s, within 0.2 s.
        assertEquals(3.0, seconds(aac, "a"), 0.2);
        // 2300 − 1500 ms gives 0.8 s. The tolerance is tightened to 0.1 s because a 0.2 s margin
        // would be large against so short a clip.
        assertEquals(0.8, seconds(m4a, "a"), 0.1);
    }

    @Test
    public void videoWithoutAudioOpensNothing() {
        // Video only: the SOUND arguments are left out.
        media(new File(TestSupport.root(), "Movies/Clips/silent.mp4"), VIDEO + H264);
        open(R.id.imgVideoToAudio);
        assertEquals("this video does not have audio", ShadowToast.getTextOfLatestToast());
        // After the toast, nothing further is started; the tool screen never opens.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void changeMusic() {
        media(new File(TestSupport.root(), "Movies/Clips/talk.mp4"), VIDEO + SOUND + H264);
        // A 3 s stereo 48 kHz tone. Every one of these values differs from the video's own sound,
        // so the saved file shows which audio it carries.
        File track = media(new File(TestSupport.root(), "Music/tune.mp3"),
                "-f lavfi -i sine=frequency=880:sample_rate=48000:duration=3 -ac 2");
        open(R.id.imgChangeMusic);
        ChangeMusicActivity changer = TestSupport.startNext(ChangeMusicActivity.class);
        // The first row of the music list is this track, and its path comes back through the
        // picker's result.
        assertEquals(track.getAbsolutePath(), pick(changer));
        // Only the picked track is heard; muting silences both, unmuting brings the track back.
        SimpleExoPlayer video = ReflectionHelpers.getField(changer, "exoPlayer");
        ShadowMediaPlayer preview = shadowOf((MediaPlayer) ReflectionHelpers.getField(changer, "previePlayer"));
        View mute = changer.findViewById(R.id.btnMute);
        // With a track picked, the video's own player is already silent and only the preview
        // plays.
        assertEquals(0f, video.getVolume(), 0);
        assertEquals(1f, preview.getLeftVolume(), 0);
        mute.performClick();
        assertEquals(0f, video.getVolume(), 0);
        assertEquals(0f, preview.getLeftVolume(), 0);
        // Unmuting restores the preview to full volume while the video player stays at 0.
        mute.performClick();
        assertEquals(0f, video.getVolume(), 0);
        assertEquals(1f, preview.getLeftVolume(), 0);
        // Uses the screen's plain save label, and the result goes to the video player just as cuts
        // do.
        File changed = save(changer, R.string.save, "tune", VideoPlayerActivity.class, "path_palyer");
        assertEquals(new File(TestSupport.root(), "Movies/Fast Video Compressor/Fast Videos/tune.mp4"), changed);
        // The picked track's stereo 48 kHz sound, 3 s long, instead of the video's own.
        assertEquals("48000", TestSupport.probe(changed, "a", "sample_rate"));
        assertEquals("2", TestSupport.probe(changed, "a", "channels"));
        // 3.0 s is the track's length, not the video's 6 s.
        assertEquals(3.0, seconds(changed, "a"), 0.2);
    }

    @Test
    public void aTrackThePlayerCannotOpenIsPickedWithoutACrash() throws Exception {
        media(new File(TestSupport.root(), "Movies/Clips/talk.mp4"), VIDEO + SOUND + H264);
        // Not audio, so the device's player can't open it.
        File track = new File(TestSupport.root(), "Music/broken.mp3");
        track.getParentFile().mkdirs();
        // Plain text bytes under an .mp3 name. No media info is registered for this file, unlike
        // the files made by media().
        Files.write(track.toPath(), "not audio".getBytes());
        open(R.id.imgChangeMusic);
        ChangeMusicActivity changer = TestSupport.startNext(ChangeMusicActivity.class);
        assertEquals(track.getAbsolutePath(), pick(changer));
        // The label still offers muting, so the failed preview leaves the mute state where it was.
        assertEquals(changer.getString(R.string.mute_video), ((TextView) changer.findViewById(R.id.txtMute)).getText().toString());
        // The video is still silenced even though the picked track could not play.
        assertEquals(0f, ((SimpleExoPlayer) ReflectionHelpers.getField(changer, "exoPlayer")).getVolume(), 0);
    }

    @Test
    public void muteDropsTheSoundAndUnmuteKeepsIt() {
        media(new File(TestSupport.root(), "Movies/Clips/talk.mp4"), VIDEO + SOUND + H264);
        open(R.id.imgChangeMusic);
        ChangeMusicActivity changer = TestSupport.startNext(ChangeMusicActivity.class);
        SimpleExoPlayer player = ReflectionHelpers.getField(changer, "exoPlayer");
        TextView label = changer.findViewById(R.id.txtMute);
        changer.findViewById(R.id.btnMute).performClick();
        assertEquals(changer.getString(R.string.unmute_video), label.getText().toString());
        // Muting switches the label to the unmute text and drops the video player's volume to 0.
        assertEquals(0f, player.getVolume(), 0);
        File muted = save(changer, R.string.save, "muted", VideoPlayerActivity.class, "path_palyer");
        assertEquals("video", TestSupport.probe(muted, "v", "codec_type"));
        // A save while muted writes a video stream and no audio stream.
        assertEquals("", TestSupport.probe(muted, "a", "codec_type"));
        changer.findViewById(R.id.btnMute).performClick();
        assertEquals(changer.getString(R.string.mute_video), label.getText().toString());
        // Unmuting puts the label and the volume back to full.
        assertEquals(1f, player.getVolume(), 0);
        File kept = save(changer, R.string.save, "kept", VideoPlayerActivity.class, "path_palyer");
        assertEquals("22050", TestSupport.probe(kept, "a", "sample_rate"));
        // The kept audio is the source's own: its 22050 Hz rate and full 6 s length.
        assertEquals(6.0, seconds(kept, "a"), 0.2);
    }

    /** Picks the first track of the music list and hands the picker's result back; returns its path. */
    private static String pick(ChangeMusicActivity changer) {
        // The button is found by its visible text, not by id.
        text(changer, R.string.pick_music).performClick();
        // peek leaves the intent in the queue so that startNext can still take it; the same intent
        // is passed back later as the original request.
        Intent request = shadowOf(TestSupport.app()).peekNextStartedActivity();
        AudioCutterSelectionActivity picker = TestSupport.startNext(AudioCutterSelectionActivity.class);
        item(picker, R.id.recyclerViewAudio).performClick();
        // The picker finishes itself once a row is tapped.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are delivered to the changer as a real activity
        // result would be.
        shadowOf(changer).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent().getStringExtra("path");
    }

    /** Makes a media file and gives the retriever and the media player its real metadata. */
    private static File media(File file, String args) {
        // The argument line is split on single spaces, so no single argument may itself contain a
        // space.
        TestSupport.ffmpeg(file, args.split(" "));
        TestSupport.feedMetadata(file);
        // ffprobe's format duration in seconds becomes whole milliseconds, e.g. 6.0 → 6000, and is
        // registered with zero preparation delay so that the shadow player can prepare this data
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) Math.round(Double.parseDouble(TestSupport.run("ffprobe", "-v", "error",
                        "-show_entries", "format=duration", "-of", "default=nw=1:nk=1", file.getAbsolutePath())) * 1000), 0));
        return file;
    }

    /** The duration of a file's first video ("v") or audio ("a") stream. */
    private static double seconds(File file, String stream) {
        // The probe's duration field, read as seconds, for the first stream of the given kind.
        return Double.parseDouble(TestSupport.probe(file, stream, "duration"));
    }

    /** Taps a tool on the home page, then the first video folder, then its first video. */
    private static void open(int tool) {
        // A fresh home screen is built on every call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tool).performClick();
        MediaActivity media = TestSupport.startNext(MediaActivity.class);
        item(media, R.id.recyclerViewVideo).performClick();
        VideoDetailsActivity details = TestSupport.startNext(VideoDetailsActivity.class);
        // The tap only starts the tool's screen; the caller builds it with startNext and the class
        // it expects.
        item(details, R.id.recyclerViewVideoD).performClick();
    }

    private static View item(Activity activity, int list) {
        RecyclerView recycler = activity.findViewById(list);
        // Rows can appear only after the list has loaded, so the first child is polled for up to
        // 20 s instead of being read at once.
        TestSupport.waitFor("a list item", 20000, () -> recycler.getChildCount() > 0);
        return recycler.getChildAt(0);
    }

    private static View text(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // The first view whose text matches is returned; with no match, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * Taps the save button, names the file in the rename dialog, runs the job the progress screen
     * starts as the device would, and returns the file the player opens.
     */
    private static File save(Activity activity, int button, String name, Class<? extends Activity> player, String key) {
        text(activity, button).performClick();
        // The save button's tap opens the rename dialog, so it is the latest dialog.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.txtdes)).setText(name);
        rename.findViewById(R.id.btnOk).performClick();
        // This call removes the progress intent from the queue, so the next intent that is peeked
        // is whatever the job starts afterward.
        Intent next = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(PrograssActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PrograssActivity> progress = Robolectric.buildActivity(PrograssActivity.class, next).setup();
        // The service intent that the progress screen started while being set up.
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        // Robolectric does not run started services by itself, so the service is created and sent
        // one start command by hand, with flags 0 and start id 1.
        Robolectric.buildService(ProgressService.class, service).create().startCommand(0, 1);
        // The queue is only peeked, so that startNext can still build the player screen; the job
        // has up to 60 s to finish.
        TestSupport.waitFor("the player", 60000, () -> {
            Intent last = shadowOf(TestSupport.app()).peekNextStartedActivity();
            return last != null && last.getComponent().getClassName().equals(player.getName());
        });
        // The progress screen finished itself; the device destroys it, and its stop request goes
        // to a service that has already ended.
        progress.pause().stop().destroy();
        // Leftover service intents, including the stop request, are cleared so that they do not
        // reach the next save's getNextStartedService.
        shadowOf(TestSupport.app()).clearStartedServices();
        Activity opened = TestSupport.startNext(player);
        // The player's extra holds a VideoPlayerModel whose path is the saved file.
        File file = new File(((VideoPlayerModel) opened.getIntent().getSerializableExtra(key)).getPath());
        assertTrue(file + " exists", file.isFile());
        return file;
    }
}
