package com.brirodor.videocompressor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.activity.NotificationViewActivity;
import com.brirodor.videocompressor.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app as the device does (MyApp, then the launcher SplashActivity), waits for the start
 * button, taps it, opens the activity it started and saves screenshots of both screens under
 * target/screens/. Run with: mvn test -Dtest=StartApp
 * With -Dnotification=true the launch intent carries i="true", t, d, l as a notification tap does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.mediaStore();
        Intent launch = new Intent(TestSupport.app(), SplashActivity.class);
        boolean notification = Boolean.getBoolean("notification");
        if (notification) {
            launch.putExtra("i", "true").putExtra("t", "Hello").putExtra("d", "A message for you").putExtra("l", "");
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        View start = splash.findViewById(R.id.btnStart);
        TestSupport.waitFor("the start button", 20000, () -> start.getVisibility() == View.VISIBLE);
        System.out.println("Screenshot: " + TestSupport.screenshot(splash, new File("target/screens/splash.png")));
        start.performClick();
        if (notification) {
            NotificationViewActivity next = TestSupport.startNext(NotificationViewActivity.class);
            System.out.println("Screenshot: " + TestSupport.screenshot(next, new File("target/screens/notification.png")));
        } else {
            MainActivity main = TestSupport.startNext(MainActivity.class);
            assertEquals(0, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            System.out.println("Screenshot: " + TestSupport.screenshot(main, new File("target/screens/main.png")));
        }
    }
}
