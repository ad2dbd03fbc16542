/*
 * Robolectric tests that drive MainActivity through create, pause and resume and check what the
 * app does at each step. They look at the URL loaded into the Bridge's WebView, the window's
 * full-screen flags, the mute state of the music stream and the last JavaScript the WebView
 * evaluated. A shadow replaces ServiceWorkerController so that startup gets a controller whose
 * methods do nothing, and the @Before hook sets the current WebView package before any activity is
 * built.
 */
package com.belvora.searching;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.View;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {
    /** Host stand-in for the WebView provider's service worker controller, which Robolectric lacks. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            // The anonymous controller returns null settings and ignores the client it is given,
            // so any service worker setup the activity runs at startup has no effect.
            return new ServiceWorkerController() {
                @Override
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }

                @Override
                public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    /**
     * The tests read the music stream's mute state back through this manager after each lifecycle
     * step.
     */
    private final AudioManager audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);

    @Before
    public void setUpWebViewPackage() {
        // Host stand-in: the WebView package that the Bridge checks for a minimum version.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0";
        // JUnit runs this before every test, so the package is already set when each test builds
        // its activity.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
    }

    private static String lastScript(MainActivity activity) {
        // Only the most recent script is kept, so a later evaluation hides earlier ones; the
        // result is null if nothing was evaluated.
        return shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void startShowsTheWebAppFullScreenWithTheMusicStreamOn() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        // Opening the asset throws IOException if the page is missing from the assets, which fails
        // the test.
        activity.getAssets().open("public/index.html").close();
        int fullScreen = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Masking with the same three flags ignores any other visibility bits and fails unless all
        // three are set.
        assertEquals(fullScreen, activity.getWindow().getDecorView().getSystemUiVisibility() & fullScreen);
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        // The first resume has no pause before it, so it runs no script.
        assertNull(lastScript(activity));
    }

    @Test
    public void pauseMutesThePageAndTheMusicStream() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
        assertTrue(lastScript(activity).contains("Howler.mute(true)"));
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void resumeAfterPauseUnmutesThePageAndTheMusicStream() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
        assertTrue(lastScript(activity).contains("Howler.mute(false)"));
        // This is a plain substring match, so the evaluated script must contain this exact text,
        // spacing included.
        assertTrue(lastScript(activity).contains("window.__toneStarted) { Tone.Transport.start()"));
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    }
}
