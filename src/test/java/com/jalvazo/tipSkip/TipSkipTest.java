/*
 * Checks the app end to end on Robolectric. Each test starts through open, which uses Start's
 * helpers to add an accelerometer, install players, start the service and launch the main screen.
 * The tests then act through touches, clicks, sensor samples or preference writes. They check the
 * keys that arrived, either as broadcasts to Google Play Music or as events dispatched through the
 * AudioManager. Knock tests sleep in real time, because knocks are reported from timer threads
 * after a pause. The billing stub's static paid flag is shared by all tests and is reset after
 * each one.
 */
package com.jalvazo.tipSkip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.KeyEvent.KEYCODE_MEDIA_NEXT;
import static android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
import static android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipSkipTest {
    private static final String MUSIC = "com.google.android.music";
    /**
     * Robolectric gives each test a new application, so broadcasts, toasts and preferences start
     * empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TipSkipService> service;
    private ActivityController<? extends Activity> screen;

    @After
    public void unpaid() {
        // paid is static, so without this reset a paid test would leave later tests seeing the
        // selector as owned.
        BillingService.setPaid(false);
    }

    /** The start's path: an accelerometer, the players with media button receivers, the service, the launcher */
    private TipSkipActivity open(String... players) throws Exception {
        Start.addAccelerometer();
        for (String player : players)
            Start.installPlayer(player, true);
        service = Start.startService();
        screen = Start.launch();
        return (TipSkipActivity) screen.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The idle runs what the click posted, such as billing answers, before the caller checks
     * anything.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private Intent nextStarted(Activity activity, Class<?> expected) {
        // Takes the next started intent off the queue. When there is none it is null, and
        // getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ImageView icon(Activity activity, int row, int column) {
        ViewGroup playerLayout = (ViewGroup) activity.findViewById(R.id.playerLayout);
        // Row index, then column index within that row; for example (2, 4) is the fifth icon of
        // the third row.
        return (ImageView) ((ViewGroup) playerLayout.getChildAt(row)).getChildAt(column);
    }

    private static void touch(Activity activity, int action, long time, float x) {
        // downTime 0, metaState 0 and y fixed at 400; only x and the time change, so every gesture
        // is horizontal.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 400, 0));
    }

    private static void swipe(Activity activity, float from, float to) {
        touch(activity, MotionEvent.ACTION_DOWN, 0, from);
        // A 200-pixel move over 40 ms. For example, 250 to 50 moves left, which the help text maps
        // to next track.
        touch(activity, MotionEvent.ACTION_MOVE, 20, (from + to) / 2);
        touch(activity, MotionEvent.ACTION_UP, 40, to);
    }

    private static void tap(Activity activity) {
        // Down and up at the same x, 50 ms apart, so nothing moves.
        touch(activity, MotionEvent.ACTION_DOWN, 0, 150);
        touch(activity, MotionEvent.ACTION_UP, 50, 150);
    }

    private static String describe(KeyEvent event) {
        // For example, a KEYCODE_MEDIA_NEXT down event gives "87 down".
        return event.getKeyCode() + (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up");
    }

    /** The keys sent as broadcasts to Google Play Music */
    private List<String> musicKeys() {
        List<String> keys = new ArrayList<String>();
        // Both the action and the target package must match, so broadcasts of other kinds are
        // ignored.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && MUSIC.equals(intent.getPackage()))
                keys.add(describe((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)));
        return keys;
    }

    /** The keys sent through the audio service */
    private List<String> audioKeys() {
        List<String> keys = new ArrayList<String>();
        // Events handed to AudioManager.dispatchMediaKeyEvent, in the order they were sent.
        for (KeyEvent event : shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents())
            keys.add(describe(event));
        return keys;
    }

    /**
     * presses(85) gives ["85 down", "85 up"], the shape sendKey produces for one key.
     */
    private static List<String> presses(int... keys) {
        List<String> events = new ArrayList<String>();
        for (int key : keys) {
            events.add(key + " down");
            events.add(key + " up");
        }
        return events;
    }

    private void accelerate(float z, int samples) {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Each sample goes straight to every registered listener on this thread, stamped with the
        // current time.
        for (int i = 0; i < samples; i++)
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {0, 0, z}).setTimestamp(System.nanoTime()).build());
    }

    /** More than 100 calm samples and the start-up cooldown */
    private void settle() throws InterruptedException {
        // z holds GRAVITY_EARTH with x and y at zero, so the phone reads as lying still. 110
        // samples and 1100 ms leave a margin over the 100 samples and the cooldown.
        accelerate(SensorManager.GRAVITY_EARTH, 110);
        Thread.sleep(1100);
    }

    /** A series of knocks on the back, then the wait until it is reported */
    private void knock(int knocks) throws InterruptedException {
        for (int i = 0; i < knocks; i++) {
            // One knock is a single sample at twice gravity followed by five calm ones. Knocks 250
            // ms apart count as one series, and the last 600 ms lets the series end and be
            // reported.
            accelerate(2 * SensorManager.GRAVITY_EARTH, 1);
            accelerate(SensorManager.GRAVITY_EARTH, 5);
            Thread.sleep(250);
        }
        Thread.sleep(600);
    }

    @Test
    public void startOpensMainScreenWithBoundForegroundService() throws Exception {
        // Music plus two other players give three icons and no dialog.
        TipSkipActivity activity = open(MUSIC, "a.b", "c.d");
        assertEquals(3, Start.countIcons(activity));
        assertNull(dialog());
        // The service runs in the foreground with notification id 1337, and tapping the
        // notification opens the main screen.
        assertEquals(1337, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Clap on the back to skip the track!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(TipSkipActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The same instance: the connection handed the screen the controller of the service that
        // Start registered.
        assertTrue(activity.playerControl != null && activity.playerControl == service.get().playerControl);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void missingPlayerDialogAndItsButtons() throws Exception {
        // With no players at all, the screen reports Music as missing, and the negative button
        // only closes the dialog.
        open();
        assertEquals("Google Play Music not installed", shadowOf(dialog()).getTitle());
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());

        // Music installed without a media button receiver: slot 0 stays null, and the screen shows
        // the inactive icon and the disabled dialog.
        Start.installPlayer(MUSIC, false);
        Activity activity = Start.launch().get();
        assertEquals("Google Play Music is disabeld", shadowOf(dialog()).getTitle());
        assertEquals(R.drawable.googleplay_inactive, shadowOf(icon(activity, 0, 0).getDrawable()).getCreatedFromResId());
        // The first neutral click comes without the store package and gives a toast. Once that
        // package exists, the same button opens the market link for Music.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Google Play Store is not installed please install", ShadowToast.getTextOfLatestToast());
        Start.installPlayer("com.android.vending", false);
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=com.google.android.music", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void playerIconsFillThreeRowsOfFiveAndDimAllButMusic() throws Exception {
        // Music plus 16 others, 17 in all, but only 15 icons are expected, in three rows, so two
        // are not shown.
        String[] players = new String[17];
        players[0] = MUSIC;
        for (int i = 1; i < players.length; i++)
            players[i] = "player.p" + i;
        TipSkipActivity activity = open(players);
        ViewGroup playerLayout = (ViewGroup) activity.findViewById(R.id.playerLayout);
        assertEquals(3, playerLayout.getChildCount());
        assertEquals(15, Start.countIcons(activity));
        // Without the selector, only Music's icon is opaque (alpha 255); all other icons are
        // dimmed to 50.
        assertEquals(255, icon(activity, 0, 0).getImageAlpha());
        assertEquals(50, icon(activity, 0, 1).getImageAlpha());
        assertEquals(50, icon(activity, 2, 4).getImageAlpha());
        // A click on the icon area opens the buy screen.
        playerLayout.performClick();
        nextStarted(activity, BuyActivity.class);
    }

    @Test
    public void infoButtonShowsHelp() throws Exception {
        TipSkipActivity activity = open(MUSIC);
        activity.findViewById(R.id.main_button_info).performClick();
        assertEquals("Help", shadowOf(dialog()).getTitle());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("2 knocks: next track"));
    }

    @Test
    public void exitStopsServiceAndReleasesWakeLockWhileLeavingKeepsIt() throws Exception {
        TipSkipActivity activity = open(MUSIC);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Leaving without using exit shows a toast, stops no service and keeps the wake lock held.
        screen.pause().stop().destroy();
        assertEquals("tipSkip now runs in background", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        ShadowToast.reset();
        // A second screen on the same service. The positive button of the exit dialog finishes it
        // and asks for TipSkipService to stop.
        activity = (TipSkipActivity) (screen = Start.launch()).get();
        activity.findViewById(R.id.main_button_powerOff).performClick();
        assertEquals("Exit", shadowOf(dialog()).getTitle());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(TipSkipService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screen.pause().stop().destroy();
        // Robolectric only records the stop request, so the service is destroyed here by hand
        // before the wake lock is checked.
        service.destroy();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(wakeLock.isHeld());
        // The knock detector no longer stores the sensor event rate every second
        SharedPreferences rate = app.getSharedPreferences("Frequenz", Context.MODE_PRIVATE);
        // The stored rate is cleared, then the test waits more than a second; a timer still
        // running would have written it again.
        rate.edit().clear().commit();
        Thread.sleep(1100);
        assertFalse(rate.contains("Frequenz"));
    }

    @Test
    public void gesturesSendPlayPauseNextAndPrevious() throws Exception {
        TipSkipActivity activity = open(MUSIC);
        // A tap, a left swipe and a right swipe give play/pause, next and previous. With
        // SelectedPlayer at 0, each is one press sent to Music.
        tap(activity);
        swipe(activity, 250, 50);
        swipe(activity, 50, 250);
        assertEquals(presses(KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_NEXT, KEYCODE_MEDIA_PREVIOUS), musicKeys());
    }

    @Test
    public void knocksSendTheActionOfTheirCount() throws Exception {
        // The filter keeps the change of the samples and drops the steady gravity
        AccelerationFilter filter = new AccelerationFilter();
        filter.ready = true;
        for (int i = 0; i < 20; i++)
            filter.update(0, 0, 1);
        assertEquals(0, filter.accelZ, 1e-6);
        // After twenty equal samples accelZ is 0. A step of 1 on z then gives an accelZ of 1/27,
        // about 0.037.
        filter.update(0, 0, 2);
        assertEquals(1 / 27.0, filter.accelZ, 1e-6);

        open(MUSIC);
        settle();
        // With the default actions, 2, 3 and 4 knocks give next, double previous (previous pressed
        // twice) and play/pause.
        knock(2);
        knock(3);
        knock(4);
        assertEquals(presses(KEYCODE_MEDIA_NEXT, KEYCODE_MEDIA_PREVIOUS, KEYCODE_MEDIA_PREVIOUS, KEYCODE_MEDIA_PLAY_PAUSE), musicKeys());
    }

    @Test
    public void selectedPlayerRoutesToMusicOrAudioService() throws Exception {
        TipSkipActivity activity = open(MUSIC);
        tap(activity);
        // Changed between the taps: the first tap goes to Music, and the second already follows
        // the new value through the audio service.
        app.getSharedPreferences("PlayerSettings", Context.MODE_PRIVATE).edit().putInt("SelectedPlayer", 1).commit();
        tap(activity);
        // A new controller reads SelectedPlayer 1 in its constructor, so its next also goes
        // through the audio service.
        new MediaKeyController(app).next();
        assertEquals(presses(KEYCODE_MEDIA_PLAY_PAUSE), musicKeys());
        assertEquals(presses(KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_NEXT), audioKeys());
    }

    @Test
    public void settingsSaveKnockActionAndSensitivity() throws Exception {
        TipSkipActivity activity = open(MUSIC);
        activity.findViewById(R.id.settingButton).performClick();
        // Builds the settings screen from the very intent the settings button started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(activity, SettingsActivity.class)).setup().get();
        ListPreference twoKnocks = (ListPreference) settings.findPreference("2knockAction");
        assertEquals("2", twoKnocks.getValue());
        // The default for 2 knocks is "2". After changing it to "5", two knocks send play/pause,
        // as the last check shows.
        twoKnocks.setValue("5");
        SeekBar sensiBar = (SeekBar) settings.findViewById(R.id.sensiBar);
        assertEquals(100, sensiBar.getProgress());
        // setProgress triggers onProgressChanged, which saves 40 at once.
        sensiBar.setProgress(40);
        assertEquals(40, app.getSharedPreferences("SensiSetting", Context.MODE_PRIVATE).getInt("SensiSetting", 100));
        settle();
        knock(2);
        assertEquals(presses(KEYCODE_MEDIA_PLAY_PAUSE), musicKeys());
    }

    @Test
    public void buyScreenListsPlayersAndBuyEndsUnpaid() throws Exception {
        // Music is installed without a receiver, and a.b with one; the positive button of the
        // resulting dialog opens the buy screen.
        Start.installPlayer(MUSIC, false);
        TipSkipActivity activity = open("a.b");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, nextStarted(activity, BuyActivity.class)).setup().get();
        // The adapter is set later, after the loader thread's work. This polls up to 100 times, 10
        // ms apart, running main-thread posts in between.
        for (int i = 0; i < 100 && buy.playerListView.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        ListAdapter players = buy.playerListView.getAdapter();
        // Two entries: null for Music, which has no receiver, then a.b.
        assertEquals(2, players.getCount());
        assertNull(players.getItem(0));
        TextView label = (TextView) players.getView(0, null, buy.playerListView).findViewById(R.id.player_list_item_textView);
        assertEquals("Google Play Music is disabled", label.getText().toString());

        // The stub posts an unpaid answer and idle delivers it. The result is the toast, with
        // PlayerSettings left unchanged.
        buy.findViewById(R.id.buyButton).performClick();
        idle();
        assertEquals("tipSkip Player Selector was not paid", ShadowToast.getTextOfLatestToast());
        SharedPreferences settings = app.getSharedPreferences("PlayerSettings", Context.MODE_PRIVATE);
        assertFalse(settings.getBoolean("PlayerSelectorPurchased", false));
        assertEquals(0, settings.getInt("SelectedPlayer", 0));
    }

    @Test
    public void paidSelectorLightsAllPlayersAndUsesAudioService() throws Exception {
        // Set before open, so every ownership query answers owned; unpaid resets it after the
        // test.
        BillingService.setPaid(true);
        TipSkipActivity activity = open(MUSIC, "a.b");
        assertTrue(activity.purchased);
        assertEquals(1, activity.selectedPlayer);
        // With the selector bought, a second player's icon is fully opaque, and a tap goes only
        // through the audio service.
        assertEquals(255, icon(activity, 0, 1).getImageAlpha());
        tap(activity);
        assertEquals(presses(KEYCODE_MEDIA_PLAY_PAUSE), audioKeys());
        assertTrue(musicKeys().isEmpty());
    }
}
