/*
 * Runs the app once without a device. main stores the player names, runs the start test through
 * JUnit, and exits with 0 or 1. The test adds an accelerometer, installs each named player with a
 * media button receiver, starts the service and launches the main screen. It then prints any
 * dialog still showing and the player icon count, and saves the drawn screen as a PNG. TipSkipTest
 * calls the same static helpers in the same order. The service's binder is registered before
 * launch so that a bind from the screen finds it.
 */
package com.jalvazo.tipSkip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts tipSkip on Robolectric, which stands in for the Android system and the device. Not a
 * test: run by `mvn -q test-compile exec:java -Dexec.args="<player package names>"`.
 * It does the system's part: an accelerometer, the given players, the service, the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        // Robolectric loads this class again in its own class loader: the names go as a property.
        System.setProperty("tipSkip.players", String.join(" ", args));
        // Runs each @Test of Start under RobolectricTestRunner, which gives start a fresh
        // Robolectric application.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // Exit code 1 when any failure was printed above, otherwise 0.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        addAccelerometer();
        // A missing property gives an empty string, and split then yields one empty name. Doubled
        // spaces also yield empty names; the isEmpty check skips all of them.
        for (String player : System.getProperty("tipSkip.players", "").split(" "))
            if (!player.isEmpty())
                installPlayer(player, true);
        startService();
        Activity activity = launch().get();
        // The latest dialog built during this run, or null if there is none. It is printed only
        // while it is still showing, for example the dialog about a missing player.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        System.out.println("Player icons: " + countIcons(activity));
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on launch having laid the
        // window out. GraphicsMode NATIVE makes Robolectric draw real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist. try-with-resources closes the file even when
        // compress throws.
        try (FileOutputStream out = new FileOutputStream("target/tipSkip.png")) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/tipSkip.png");
    }

    /** The device's accelerometer */
    static void addAccelerometer() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's getDefaultSensor gives null for a type that was never added, so this must
        // run before anything looks the sensor up.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Installs a package, with an ACTION_MEDIA_BUTTON receiver when it answers media buttons */
    static void installPlayer(String packageName, boolean answersMediaButton) {
        // Each call adds to the package manager of the current Robolectric application.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packageManager.installPackage(info);
        if (answersMediaButton) {
            // The receiver name is just the package name plus a suffix. What loadPlayers reads
            // back from the resolved receiver is its package name.
            ComponentName receiver = new ComponentName(packageName, packageName + ".MediaButtonReceiver");
            // A receiver that is already present is not added a second time.
            packageManager.addReceiverIfNotPresent(receiver);
            packageManager.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        }
    }

    /** Creates and starts TipSkipService and hands its binder to bindService, as Android does */
    static ServiceController<TipSkipService> startService() {
        Application app = RuntimeEnvironment.getApplication();
        // create runs onCreate. startCommand(0, 1) calls onStartCommand with flags 0 and start id
        // 1.
        ServiceController<TipSkipService> service = Robolectric.buildService(TipSkipService.class).create().startCommand(0, 1);
        Intent intent = new Intent(app, TipSkipService.class);
        // Robolectric does not bind services by itself. After this call, any bindService for
        // TipSkipService receives the binder of this same instance. That is why the screen and the
        // caller share one controller.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
        return service;
    }

    /** Starts the activity that the manifest's launcher intent names */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Found through the manifest's launcher entry, not a fixed class.
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and then the
        // next line throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(launcher, 0);
        // setup runs create, start, postCreate, resume and visible in turn.
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), launcher).setup();
        // Runs the main-thread posts made during start-up, such as handler answers, before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sums the children of each row of playerLayout; each row must be a ViewGroup or the cast
     * throws. Example: 17 players shown as three rows of five give 15.
     */
    static int countIcons(Activity activity) {
        ViewGroup playerLayout = (ViewGroup) activity.findViewById(R.id.playerLayout);
        int icons = 0;
        for (int i = 0; i < playerLayout.getChildCount(); i++)
            icons += ((ViewGroup) playerLayout.getChildAt(i)).getChildCount();
        return icons;
    }
}
