package com.jalvazo.tipSkip;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

/**
 * Long-running service that owns the MediaKeyController and the KnockDetector, and maps series of
 * 2, 3 or 4 knocks to player commands.
 */
public class TipSkipService extends Service implements KnockListener {
    /**True to keep the service running in background*/
    boolean keepRunning = false;
    /**The binder to the service*/
    private final ServiceBinder binder = new ServiceBinder(this);
    /**Counter for the Activities that are bound*/
    private int bindCount = 0;
    /**The Player Control that can be used to send playercommands*/
    MediaKeyController playerControl;
    /**The knockDetectr that detects Knocks in the accelerometer data*/
    KnockDetector knockDetector;
    /**WakeLock that is used to keep the app alive in background*/
    PowerManager.WakeLock wakeLock;

    /**
     * Performs the action that is specified in the preferences and corrosponts with the input
     * @param action Action assigned to knocks in settings, could be previous, skip...
     */
    private void performKnockAction(int action) {
        // Action codes: 2 next, 3 previous, 4 doublePrevious, 5 playPause. Any other value does
        // nothing.
        if (action == 2)
            playerControl.next();
        if (action == 3)
            playerControl.previous();
        if (action == 4)
            playerControl.doublePrevious();
        if (action == 5)
           playerControl.playPause();
    }

    /** Is called when tipSkip detektects a shake
     * @param knocks  the number of knocks
     */
    @Override
    public final void onKnock(int knocks) {
        // Actions are stored as strings. The defaults are 2 knocks → 2 (next), 3 → 4
        // (doublePrevious) and 4 → 5 (playPause). A non-numeric value throws
        // NumberFormatException, and other knock counts are ignored.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (knocks == 2)
            performKnockAction(Integer.parseInt(settings.getString("2knockAction", "2")));
        if (knocks == 3)
            performKnockAction(Integer.parseInt(settings.getString("3knockAction", "4")));
        if (knocks == 4)
            performKnockAction(Integer.parseInt(settings.getString("4knockAction", "5")));
    }

    /**
     * Creates an binder for the activity that wants to connect
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Counts active clients. onUnbind decrements the count and may stop the service at zero.
        bindCount++;
        return binder;
    }

    /**
     * Starts the service by initializing the knockdetector and mediacontroller
     */
    @Override
    public void onCreate() {
        playerControl = new MediaKeyController(this);
        knockDetector = new KnockDetector(this);
        // Must follow creating knockDetector. This sets keepRunning and makes this service the
        // knock listener.
        binder.notifyKnockDetector();
    }

    /**
     * Stops the knockdetector and releases the wake lock
     */
    @Override
    public void onDestroy() {
        knockDetector.stop();
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Invoked when an activity is rebinded
     */
    @Override
    public void onRebind(Intent intent) {
        // A rebind is counted like a fresh bind, pairing with onUnbind returning true.
        onBind(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new Notification(R.drawable.ic_stat_tipskipicon, "tipSkip", System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, TipSkipActivity.class), 0);
        notification.setLatestEventInfo(this, "tipSkip", "Clap on the back to skip the track!", pendingIntent);
        PowerManager mgr = (PowerManager) getBaseContext().getSystemService(POWER_SERVICE);
        // Every main screen starts the service again: one wake lock serves them all.
        if (wakeLock == null) {
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tipSkip Background Service");
            // A partial wake lock keeps the CPU running with the screen off, so sensor processing
            // continues.
            wakeLock.acquire();
        }
        // FLAG_NO_CLEAR stops "clear all" from removing the foreground notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(1337, notification);
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    /**
     * Stops service on not connected
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;
        // Stops only when the last client leaves and keepRunning is false. onCreate sets
        // keepRunning to true and nothing shown resets it.
        if (bindCount == 0 && !keepRunning) {
            stopSelf();
            wakeLock.release();
        }
        // Returning true makes later binds arrive through onRebind.
        return true;
    }
}
