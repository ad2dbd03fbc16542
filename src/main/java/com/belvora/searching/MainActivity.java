package com.belvora.searching;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    private AudioManager audioManager;
    private boolean isAudioMuted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sticky immersive mode lets a swipe show the bars briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and mute audio in the WebView
        runOnUiThread(() -> {
            WebView webView = getBridge().getWebView();
            // The flag keeps the mute script to once per pause; only AudioContexts the page pushed
            // into window.__audioContexts are suspended.
            if (webView != null && !isAudioMuted) {
                // Use JS to mute Howler and pause <audio>, <video>, registered AudioContexts and Tone.js
                webView.evaluateJavascript(
                    "(function() {" +
                    "try {" +
                    // Mute Howler.js
                    "if (typeof Howler !== 'undefined') { Howler.mute(true); }" +
                    // Pause all <audio> and <video> elements
                    "document.querySelectorAll('audio, video').forEach(el => el.pause());" +
                    // Suspend Web Audio API contexts registered in window.__audioContexts
                    "if (typeof AudioContext !== 'undefined' || typeof webkitAudioContext !== 'undefined') {" +
                    "const contexts = window.__audioContexts || [];" +
                    "contexts.forEach(ctx => { if (ctx && ctx.suspend) ctx.suspend(); });" +
                    "}" +
                    // Pause Tone.js if present
                    "if (typeof Tone !== 'undefined' && Tone.Transport) { window.__toneStarted = Tone.Transport.state === 'started'; Tone.Transport.pause(); }" +
                    "} catch (e) { console.error('Error muting audio:', e); }" +
                    "})()", null);
            }
        });
        // Mute at the system level as well
        if (audioManager != null) {
            // This mutes the device-wide music stream, not just this app's audio, until onResume
            // clears it.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        // Set after the runnable because lifecycle callbacks run on the UI thread, where
        // runOnUiThread executes immediately, so the check above still sees the pre-pause value.
        isAudioMuted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unmute and resume audio in the WebView
        runOnUiThread(() -> {
            WebView webView = getBridge().getWebView();
            // On the first resume after onCreate the flag is false, so the script is skipped but
            // the system unmute still runs.
            if (webView != null && isAudioMuted) {
                // Paused audio and video elements are not restarted here; only Howler, registered
                // contexts and a Tone transport that was playing resume.
                webView.evaluateJavascript(
                    "(function() {" +
                    "try {" +
                    // Unmute Howler.js
                    "if (typeof Howler !== 'undefined') { Howler.mute(false); }" +
                    // Resume Web Audio API contexts registered in window.__audioContexts
                    "if (typeof AudioContext !== 'undefined' || typeof webkitAudioContext !== 'undefined') {" +
                    "const contexts = window.__audioContexts || [];" +
                    "contexts.forEach(ctx => { if (ctx && ctx.resume) ctx.resume(); });" +
                    "}" +
                    // Resume Tone.js if it was playing
                    "if (typeof Tone !== 'undefined' && Tone.Transport && window.__toneStarted) { Tone.Transport.start(); }" +
                    "} catch (e) { console.error('Error resuming audio:', e); }" +
                    "})()", null);
            }
        });
        // Unmute at the system level
        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        isAudioMuted = false;
    }
}
