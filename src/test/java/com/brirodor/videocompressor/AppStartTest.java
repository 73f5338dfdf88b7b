/*
 * Runs a cold start under Robolectric, where the main looper's clock moves only when the test
 * idles it, so the splash delay can be checked from just before to just after it. After the start
 * button is clicked, the test takes the home screen, reads the pager's adapter to check its pages
 * and their views, and then switches pages with the bottom buttons.
 */
package com.brirodor.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.activity.SplashActivity;
import com.brirodor.videocompressor.framgment.CompressionFragment;
import com.brirodor.videocompressor.framgment.MyCreationFragment;
import com.brirodor.videocompressor.utils.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app starts as the device starts it: MyApp, the splash screen whose start button appears
 * after its delay, then the home screen with its two pages switched by the bottom buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashButtonAfterItsDelayOpensHomeWithTwoPages() {
        TestSupport.mediaStore();
        assertTrue(TestSupport.app() instanceof MyApp);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View start = splash.findViewById(R.id.btnStart);
        // Setup itself moves the clock by a few frames, hence the 100 ms margin either side of 8 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertNotEquals("the button shows only after 8 s", View.VISIBLE, start.getVisibility());
        // Another 200 ms takes the clock at least 100 ms past 8 s, whatever setup used, so the
        // button must be visible by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        MainActivity main = TestSupport.startNext(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals(0, pager.getCurrentItem());
        // The page's view is read straight from getItem(0), so the search below works only if that
        // call returns the fragment already attached to the pager; a detached one would give a
        // null view.
        View home = pages.getItem(0).getView();
        assertTrue(pages.getItem(0) instanceof CompressionFragment);
        for (int id : new int[]{R.id.imgVideoComp, R.id.imgMusicComp, R.id.imgPhotoComp, R.id.imgPDFComp,
                R.id.imgVideoCutter, R.id.imgChangeMusic, R.id.imgMusicCutter, R.id.imgVideoToAudio}) {
            assertNotNull(home.findViewById(id));
        }
        assertTrue(pages.getItem(1) instanceof MyCreationFragment);
        assertNotNull(pages.getItem(1).getView().findViewById(R.id.recyclerView));

        // The file button must select page 1 and the home button page 0; each click is checked at
        // once, so a button that did nothing would fail its assertion.
        main.findViewById(R.id.fileBtn).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.homeBtn).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
