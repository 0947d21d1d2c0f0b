/*
 * Boots the app's launch activity under Robolectric and checks its window and view layout. The
 * activity class is taken from the launch intent, so the test follows whichever activity launches
 * the app. The window must be full screen and have no title. Its content must hold a
 * RelativeLayout with the game's GLSurfaceView first and an AdView banner second. The banner is
 * pinned to the top-left, and the game view sits below it through the banner's id.
 */
package com.veldarix.planeshoot.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Loads the GL shadow for every AndroidGraphics built during the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

    /** EGL belongs to the device, which the host JVM lacks. */
    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        @Implementation
        protected boolean checkGL20() {
            // Answering true lets the launcher's graphics setup go on to build its GLSurfaceView
            // instead of failing the GL 2.0 check.
            return true;
        }
    }

    @Test
    public void launcherShowsBannerAboveGameView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when no activity handles the launch intent, and the next line then throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so the views are in place.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        RelativeLayout layout = (RelativeLayout) activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        // The order matters: the casts below expect the game view at index 0 and the banner at 1.
        assertEquals(2, layout.getChildCount());
        GLSurfaceView gameView = (GLSurfaceView) layout.getChildAt(0);
        AdView banner = (AdView) layout.getChildAt(1);
        // The BELOW rule on the game view refers to this id.
        assertEquals(12345, banner.getId());

        int[] bannerRules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, bannerRules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, bannerRules[RelativeLayout.ALIGN_PARENT_LEFT]);
        int[] gameRules = ((RelativeLayout.LayoutParams) gameView.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, gameRules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // BELOW holds the anchor view's id rather than TRUE.
        assertEquals(12345, gameRules[RelativeLayout.BELOW]);
    }
}
