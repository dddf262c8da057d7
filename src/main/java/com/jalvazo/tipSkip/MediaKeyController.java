/*
 * Turns player commands into media key presses. Each public command sends a key down followed by a
 * key up for its key code. sendKeyEvent routes every event by audioServiceEnabled, which is read
 * from PlayerSettings at construction and can be changed later. All public methods are
 * synchronized on the instance, so the two presses of doublePrevious are never interleaved with a
 * key sent from another thread.
 */
package com.jalvazo.tipSkip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Sends media key presses to the player. With the audio service enabled they go to whichever
 * player the system routes media keys to, otherwise to Google Play Music alone.
 * Called from the main thread (gestures) and from Timer threads (knocks).
 */
public final class MediaKeyController {
    /** Context that sends the keys */
    private final Context context;
    /** True to send the keys through the AudioManager */
    private boolean audioServiceEnabled;

    public MediaKeyController(Context c) {
        context = c;
        // SelectedPlayer 1 stands for the audio service, so the choice holds after a restart.
        audioServiceEnabled = c.getSharedPreferences("PlayerSettings", Context.MODE_PRIVATE).getInt("SelectedPlayer", 0) == 1;
    }

    /**
     * Synchronized like the commands, so a switch lands between whole presses, never between a
     * down and its up.
     */
    public final synchronized void setAudioServiceEnabled(boolean enabled) {
        audioServiceEnabled = enabled;
    }

    public final synchronized void next() {
        sendKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public final synchronized void previous() {
        sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /** The first previous returns to the track's start, the second goes to the track before */
    public final synchronized void doublePrevious() {
        sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public final synchronized void playPause() {
        sendKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /** Sends a key down followed by a key up */
    private void sendKey(int keyCode) {
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void sendKeyEvent(KeyEvent event) {
        if (audioServiceEnabled) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).dispatchMediaKeyEvent(event);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
            // Limits the broadcast to that one package, so other players' receivers never see the
            // key.
            intent.setPackage("com.google.android.music");
            context.sendBroadcast(intent);
        }
    }
}
