/*
 * Robolectric tests drive the home screen, its drawer and dialogs, the splash-to-notification path
 * and the application start, and read each outcome from the intents the shadow application
 * records, the latest dialog and toast, and shared preferences. Two shadows replace the
 * interstitial load calls of both ad libraries and only bump one static counter, so a test can
 * tell whether a start asked for ads without loading any. setUp zeroes that counter, grants
 * storage reading and builds the store listing path that the rating and share checks compare
 * against. Started activities are read in order from the shadow queue, so a test must consume the
 * starts it causes before it can look at later ones.
 */
package com.brirodor.videocompressor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.activity.MediaActivity;
import com.brirodor.videocompressor.activity.NotificationViewActivity;
import com.brirodor.videocompressor.activity.PremiumActivity;
import com.brirodor.videocompressor.activity.SplashActivity;
import com.brirodor.videocompressor.utils.ExceptionHandler;
import com.brirodor.videocompressor.utils.MyApp;
import com.brirodor.videocompressor.utils.NetworkChangeReceiver;
import com.brirodor.videocompressor.viewmodels.PDFViewModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Home screen chrome, the notification screen and the process start; shadows count interstitial loads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainChromeTest.CountedAdmobLoads.class, MainChromeTest.CountedMaxLoads.class})
public class MainChromeTest {

    // Static because the shadow code runs in classes Robolectric creates and cannot reach the test
    // instance; setUp zeroes it so counts never carry over between tests.
    private static int interstitialRequests;

    // Replaces the static loader with a body that only counts, so no load callback is ever invoked
    // and code waiting on it never hears back.
    @Implements(InterstitialAd.class)
    public static class CountedAdmobLoads {
        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
            interstitialRequests++;
        }
    }

    // Shadows the instance method, so loadAd on any MaxInterstitialAd only counts.
    @Implements(MaxInterstitialAd.class)
    public static class CountedMaxLoads {
        @Implementation
        protected void loadAd() {
            interstitialRequests++;
        }
    }

    private Application app;
    private ShadowApplication device;
    private String store;

    @Before
    public void setUp() {
        TestSupport.mediaStore();
        app = TestSupport.app();
        device = shadowOf(app);
        // Reset per test because the static field survives between tests in the same run.
        interstitialRequests = 0;
        // Granted by default; the permission test denies it again before building the home screen.
        device.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        store = "play.google.com/store/apps/details?id=" + app.getPackageName();
    }

    private MainActivity home() {
        // setup() takes the activity through create, start, resume and visible, so the layout is
        // attached and clicks reach their listeners.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent next() {
        // Pops the oldest recorded start; it returns null once the queue is empty, which several
        // tests use to prove that nothing was launched.
        return device.getNextStartedActivity();
    }

    // Asserts that the next start is a chooser and returns the intent it wraps in EXTRA_INTENT.
    private Intent chosen() {
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The drawer slides only while the window draws, which the host does not do by itself. */
    private void settle(Activity activity) {
        // Idling for a second of virtual time runs the drawer's delayed work; drawing the decor
        // view onto a bitmap of its own size lets the slide advance, and the final idle runs what
        // that frame posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Replays the answer with the request code of the last recorded request, since that code is
    // what the activity matches; the arrays hold storage reading and the single given result.
    private static void answer(MainActivity main, int result) {
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{result});
    }

    @Test
    public void toolsAskForStorageUntilItIsGranted() {
        // Denied before the activity is built, so building the home screen already records one
        // request, kept as first.
        device.denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = home();
        Object first = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        View videoTool = main.findViewById(R.id.imgVideoComp);

        videoTool.performClick();
        // assertNotSame compares identities: a new request object means the tap asked again
        // instead of opening the tool.
        assertNotSame("the tool asks again", first, shadowOf(main).getLastRequestedPermission());
        answer(main, PackageManager.PERMISSION_DENIED);
        // ViewModelProviders.of with the activity as owner returns the same model the activity
        // itself uses.
        PDFViewModel pdfs = ViewModelProviders.of(main).get(PDFViewModel.class);
        idle();
        // A null LiveData value shows that no PDF load set a result after the denial.
        assertNull("denied: the PDF list is not started", pdfs.getmAllPDF().getValue());

        device.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answer(main, PackageManager.PERMISSION_GRANTED);
        // Polls up to ten seconds until the load sets a value, which proves the grant started it.
        TestSupport.waitFor("the PDF list", 10000, () -> pdfs.getmAllPDF().getValue() != null);
        while (next() != null) { // the permission requests, recorded as started activities
        }
        // With the queue drained, the next start is the one this tap causes.
        videoTool.performClick();
        Intent media = next();
        assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());
        // The default of -1 makes a missing "chekc" extra fail the check instead of reading as 0.
        assertEquals(0, media.getIntExtra("chekc", -1));
    }

    @Test
    public void lowRatingSendsFilledFeedbackByMailHighRatingOpensTheStore() {
        MainActivity main = home();
        main.findViewById(R.id.imgMenu).performClick();
        main.findViewById(R.id.rateus_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar stars = dialog.findViewById(R.id.dialog_rating_rating_bar);
        // setRating notifies the change listener, so a rating of 3 switches the dialog to the
        // feedback form without a touch.
        stars.setRating(3);
        assertEquals(View.GONE, stars.getVisibility());
        EditText feedback = dialog.findViewById(R.id.dialog_rating_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        View send = dialog.findViewById(R.id.dialog_rating_button_positive);
        send.performClick();
        // Sending with an empty box keeps the dialog up and starts nothing.
        assertTrue("empty feedback is ignored", dialog.isShowing());
        assertNull(next());
        feedback.setText("Too slow on big files");
        send.performClick();
        assertFalse(dialog.isShowing());
        // The filled text goes into a SENDTO mailto intent inside a chooser, with the text as
        // EXTRA_TEXT.
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Too slow on big files", mail.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.rateus_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(4);
        // A rating of 4 closes the dialog at once and opens the store listing by its market URI.
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next().getData());
        // Without a store app the web listing opens instead.
        Uri web = Uri.parse("http://" + store);
        // A minimal ResolveInfo naming a browser activity, enough for the package manager to
        // resolve the web listing.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With activity checking on, starting an intent that nothing resolves fails; the market
        // URI has no handler here, so only the registered http listing can open.
        device.checkActivities(true);
        main.findViewById(R.id.rateus_btn).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        // A rating of 5 takes the same high path and, with no store app, lands on the web listing.
        assertEquals(web, next().getData());
    }

    @Test
    public void drawerSharesPrivacyAndMoreApps() {
        MainActivity main = home();
        // Share wraps a SEND intent in a chooser whose text carries the https store link.
        main.findViewById(R.id.share_btn).performClick();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://" + store));
        main.findViewById(R.id.privacy_btn).performClick();
        // Privacy opens a page on the policy host, and more apps opens the market URI for this
        // package.
        assertEquals("policy.example", next().getData().getHost());
        main.findViewById(R.id.more_btn).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next().getData());
    }

    @Test
    public void premiumScreenLeavesTheUserUnpaidAndTheDrawerEntryNeedsAConnection() {
        MainActivity main = home();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network inactive, the drawer entry shows the connection toast and
        // starts nothing.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        main.findViewById(R.id.premium_btn).performClick();
        assertEquals("Please check your Internet connection and Try again.", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        shadowOf(connectivity).setDefaultNetworkActive(true);
        // A Wi-Fi transport on the active network's capabilities is what lets the drawer entry
        // start the premium screen.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        main.findViewById(R.id.premium_btn).performClick();
        assertEquals(PremiumActivity.class.getName(), next().getComponent().getClassName());

        // The home screen's own premium button is the second entry; its screen is started for real
        // so Continue can be pressed.
        main.findViewById(R.id.mainPremiumBtn).performClick();
        PremiumActivity premium = TestSupport.startNext(PremiumActivity.class);
        premium.findViewById(R.id.btnContinue).performClick();
        idle();
        // Billing is unavailable under Robolectric, so Continue only toasts.
        assertEquals(app.getString(R.string.premium_billing_unavailable), ShadowToast.getTextOfLatestToast());
        // The default is false, so a missing key also passes; the check is that no true was
        // written.
        assertFalse(app.getSharedPreferences("video_compressor_prefs", Context.MODE_PRIVATE).getBoolean("premium", false));
    }

    @Test
    public void premiumHidesBothEntriesAndAsksForNoInterstitial() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A first start without the premium flag must reach at least one of the two shadowed
        // loaders.
        assertTrue("a non-premium start preloads interstitials", interstitialRequests > 0);

        // commit() writes synchronously, so the next splash already reads the flag.
        app.getSharedPreferences("video_compressor_prefs", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit();
        interstitialRequests = 0;
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = home();
        // Idling runs posted work, so a late load request would still be counted before the
        // assert.
        idle();
        assertEquals(0, interstitialRequests);
        assertEquals(View.GONE, main.findViewById(R.id.mainPremiumBtn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.premium_btn).getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenShowsTheExitDialog() {
        MainActivity main = home();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.imgMenu).performClick();
        // Settling after the open is needed because the drawer only reaches its open state while
        // frames are drawn.
        settle(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Robolectric resets dialogs between tests, so null proves the first back showed no dialog
        // and only closed the drawer.
        assertNull("back closes the drawer first", ShadowDialog.getLatestDialog());

        // The dialog's buttons and its cancel end the process (System.exit), so none is pressed.
        main.onBackPressed();
        // The second back, with the drawer closed, shows the exit dialog with both buttons.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(exit.findViewById(R.id.btnOk));
        assertNotNull(exit.findViewById(R.id.btnNo));
    }

    @Test
    public void notificationScreenShowsCopiesAndSavesItsImage() throws Exception {
        // Asks the test helper for one frame of a 320x240 test pattern written as a PNG in
        // Download.
        File picture = TestSupport.ffmpeg(new File(TestSupport.root(), "Download/offer.png"),
                "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1");
        // The values of t and d reappear as title and description on the notification screen, and
        // l carries the picture's path.
        Intent launch = new Intent(app, SplashActivity.class).putExtra("i", "true").putExtra("t", "New filters")
                .putExtra("d", "Try the new compression presets").putExtra("l", picture.getAbsolutePath());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nine seconds of virtual time let the splash's timed steps finish before Start is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        splash.findViewById(R.id.btnStart).performClick();
        NotificationViewActivity screen = TestSupport.startNext(NotificationViewActivity.class);
        assertEquals("New filters", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Try the new compression presets", ((TextView) screen.findViewById(R.id.txtDec)).getText().toString());
        ImageView image = screen.findViewById(R.id.imgImage);
        // The picture is set after the screen is shown, so the test polls until the view has a
        // drawable.
        TestSupport.waitFor("the image", 10000, () -> image.getDrawable() != null);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy button replaces the clipboard's primary clip; only the first shows the copied
        // toast checked here.
        screen.findViewById(R.id.imgTitleCopy).performClick();
        assertEquals("New filters", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("text copied", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imgDecCopy).performClick();
        assertEquals("Try the new compression presets", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A file in the folder's place: the media store can make no file there, so nothing is saved.
        File blocked = new File(TestSupport.root(), "Pictures/Fast Video Compressor/Fast Photos");
        // Only the parent folders are made, so the plain file takes the place of the target
        // folder.
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        screen.findViewById(R.id.imgSave).performClick();
        assertEquals("Photo could not be saved", ShadowToast.getTextOfLatestToast());
        // A failed save toasts and starts nothing.
        assertNull(next());
        // Deleting the blocking file lets the second tap create the folder and save.
        assertTrue(blocked.delete());
        screen.findViewById(R.id.imgSave).performClick();
        File[] saved = new File(TestSupport.root(), "Pictures/Fast Video Compressor/Fast Photos").listFiles();
        // Exactly one file, with a .png name, lands in the photo folder.
        assertTrue(saved.length == 1 && saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // The saved bitmap has the image view's size, not necessarily the source's 320x240.
        assertEquals(image.getWidth(), png.getWidth());
        assertEquals(image.getHeight(), png.getHeight());
        assertEquals("Photo saved successfully", ShadowToast.getTextOfLatestToast());
        // After a successful save the screen starts the home screen.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void processStartInstallsAHandlerThatHandsOnAndRegistersTheNetworkReceiver() throws Exception {
        assertTrue(app instanceof MyApp);
        // The process start must register a NetworkChangeReceiver whose filter includes
        // CONNECTIVITY_ACTION.
        assertTrue(device.getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof NetworkChangeReceiver
                && r.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof ExceptionHandler);

        List<Throwable> handedOn = new ArrayList<>();
        // Installed before onCreate runs again, so the new ExceptionHandler finds this recorder as
        // the handler to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            app.onCreate();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
            // The thread's uncaught exception reaches the default handler on that thread before it
            // ends, so join() returns only after the hand-on ran.
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            failing.start();
            failing.join();
            assertEquals(1, handedOn.size());
            assertEquals("boom", handedOn.get(0).getMessage());
        } finally {
            // Restores the handler the process start installed, so later tests see the same
            // default.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }
}
