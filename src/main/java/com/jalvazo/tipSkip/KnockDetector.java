package com.jalvazo.tipSkip;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Detects knocks as sudden jumps of the filtered z acceleration. It counts consecutive knocks and
 * reports the count 400 ms after the last one.
 */
public final class KnockDetector implements SensorEventListener {
    /**
     * Called from Timer threads while onSensorChanged runs on the sensor thread.
     */
    protected final synchronized void clearCooldown(){
		cooldown = false;
    }

    /** AccelerometerFilter, filters the accelerometer data*/
    private AccelerationFilter filter = new AccelerationFilter();
    /** Context that initialized the KnockDetector*/
    private Context context;
    /** Application's sensor manager */
    SensorManager sensorManager;
    /** Application's accelerometer */
    Sensor accelerometer;
    /** Listener that listens to knock Events */
    private KnockListener listener;
    /** Peak of the X axis value of accelerometer data */
    private double peakX;
    /** Peak of the Y axis value of accelerometer data */
    private double peakY;
    /** Peak of the Z axis value of accelerometer data */
    private double peakZ;
    /** Timer that periodically decays the sensitivity */
    private Timer decayTimer;
    /** Timer that notifies the listener after the last knock*/
    private Timer notifyTimer;
    /** Timer that stores the event rate every second */
    private Timer frequencyTimer;
    /** SensivityBar Value*/
    private int sensitivity;
    /**windowPeak is the maximum absolute value of the accelerometer data over the window of time.  */
    private double windowPeak;
    /** If the  absolute value of a sensor event exceeds this threshold, we register it */
    private double threshold = 0.05;
    /** Is true when knockcooldown is active*/
    private boolean cooldown = true;
    /**Stores amount of accelerometer event that occured, every second this stores the amount and resets the value to 0*/
    private int eventCount;
    /**List of the measured accelerometer events*/
    private ArrayList<Double> samples;
    /** The threshold of the previous knock */
    private double lastThreshold;
    /** The amount of knocks that are detected*/
    private int knockCount = 0;

    /**
     *
     * @param c context
     */
    public KnockDetector(Context c) {
        filter.ready = true;
        samples = new ArrayList<Double>();
        eventCount = 0;
        context = c;
        // Stays 100 until the first decaySensitivity reads the saved SensiSetting.
        sensitivity = 100;

        // get an accelerometer, if there is one
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // FASTEST delivers events as fast as the device allows. eventCount measures that rate.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        // give everything a moment to settle down before we start sensing
        new Timer().schedule(new ClearCooldownTask(this), 1000);
        // Every second, the number of sensor events since the last run is stored under "Frequenz".
        frequencyTimer = new Timer();
        frequencyTimer.schedule(new SaveFrequencyTask(this),1000,1000);
    }

    protected final synchronized void saveFrequency(){
        int frequenz = eventCount;
        eventCount = 0;
        SharedPreferences frequenzLog = context.getSharedPreferences("Frequenz", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = frequenzLog.edit();
        edit.putInt("Frequenz", frequenz);
        edit.commit();
    }
    /**
     * Sets the KnockListener
     * @param l the used knocklistener
     */
    public final void setListener(KnockListener l) {
        this.listener = l;
    }

    /**
     * Alert our listener to knocks, and reset the knock count.
     */
    protected final synchronized void notifyKnocks() {
        if (listener != null) {
            // Reports how many knocks the finished series had, then resets so the next series
            // starts at 0.
            listener.onKnock(knockCount);
        }
        knockCount = 0;
    }

    /**
     * Reloads the sensitivity setting and decays the peaks when the
     * window peak stayed below 80% of them.
     */
    protected final synchronized void decaySensitivity() {
    	// Runs every second via decayTimer. For example, with peakX 0.5, a windowPeak of 0.3 is
    	// below 0.4, so all peaks shrink to 80 %, giving peakX 0.4.
    	SharedPreferences sensi = context.getSharedPreferences("SensiSetting", Context.MODE_PRIVATE);
    	sensitivity = sensi.getInt("SensiSetting", 100);
        double localMax = peakX > peakY ? peakX : peakY;
        if (windowPeak < localMax * 0.8) {
            peakX *= 0.8;
            peakY *= 0.8;
            peakZ *= 0.8;
        }

        // The window restarts with every tick.
        windowPeak = 0;
    }

    /**
     * Stop the KnockDetector from monitoring the accelerometer.
     */
    public final void stop() {
        // Cancels the decay, report and rate timers along with the sensor listener.
        sensorManager.unregisterListener(this);
        frequencyTimer.cancel();
        if (decayTimer != null) decayTimer.cancel();
        if (notifyTimer != null) notifyTimer.cancel();
    }

    /**
     * Acceleration changed.
     */
    public final synchronized void onSensorChanged(SensorEvent event) {
    	// Counted before the type check, so every sensor event adds to the rate.
    	eventCount++;
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        // Filter the input
        filter.update(event.values[0] / SensorManager.GRAVITY_EARTH,
                event.values[1] / SensorManager.GRAVITY_EARTH, event.values[2] / SensorManager.GRAVITY_EARTH);

        // Local maximum of the x and y peaks before this sample; when it grows the
        // decay timer restarts, otherwise the peaks decay over time.
        double previousMax = peakX > peakY ? peakX : peakY;

        //Absolute values of the filtered axes
        double valueX = filter.accelX < 0 ? -filter.accelX : filter.accelX;
        double valueY = filter.accelY < 0 ? -filter.accelY : filter.accelY;
        double valueZ = filter.accelZ < 0 ? -filter.accelZ : filter.accelZ;

        // Peaks only grow here. They shrink through decaySensitivity or the peakZ reset below.
        if (valueX > peakX) peakX = valueX;
        if (valueY > peakY) peakY = valueY;
        if (valueZ > peakZ) peakZ = valueZ;

        double localMax = peakX > peakY ? peakX : peakY;
        
        //The bigger of this sample's x and y values, for the window peak
        double samplePeak = valueX > valueY?valueX:valueY;
        // A new x/y maximum restarts the decay timer, with its first run immediate and then every
        // 1000 ms.
        if (localMax > previousMax) {
            // New maximum: restart the decay timer
            if (decayTimer != null) decayTimer.cancel();
            decayTimer = new Timer();
            decayTimer.schedule(new DecaySensitivityTask(this), 0, 1000);

            windowPeak = 0;
        }
        
        // windowPeak holds the largest |x| or |y| since the last decay tick or restart.
        if (samplePeak > windowPeak) windowPeak = samplePeak; //If x or y value is bigger assign the number to the windowPeak

        // count and sum of the positive z samples
        double positiveCount = 0;
        double localSum = 0;
        
        //Store the filtered z value
        samples.add(filter.accelZ);
        double diff = 0;
        //Calculate the mean of the input z
        //Stores the last 100 readings
        //If there are more than a set value (100) remove the first one
        if (samples.size() > 100) {
            // At most 100 z values are kept. Until more than 100 have arrived, diff and the mean
            // stay 0.
            samples.remove(0); //Keep 100 samples in memory
            peakZ = 0;

            // Sums and counts only the positive z values.
            for (int i = 0; i < samples.size(); i++) { //Calculate the mean
                if (samples.get(i) > 0) {
                    positiveCount++;
                    localSum += samples.get(i);
                    if (samples.get(i) > peakZ)
                        peakZ = samples.get(i);
                }
            }
            if (positiveCount > 0) localSum = localSum / positiveCount; // average of the positive z values, 0 if none
            
            diff = samples.get(samples.size() - 2) - filter.accelZ; //difference between the previous and the current z value
        }
        // weight derived from the sensitivity setting
        double weight = ((100.0 - sensitivity) / 100.0);
        // For example, sensitivity 80 gives weight 0.2 and baseThreshold 0.0041.
        double baseThreshold = 0.02 * weight + 0.0001;

        //Increase threshold weight by the local maximum
        threshold = 0.055 * weight + 0.005 + (1 + 3 * localMax) * localMax;
        // Sensitivity 100 gives a ceiling of 0.15 − 0.06/2 = 0.12, and sensitivity 0 gives 0.1475.
        // Sensitivity 80 with localMax 0.01 gives a threshold of about 0.0263.
        double thresholdCeiling = 0.15 - (0.005 + (0.055 * (sensitivity / 100.0))) / 2;

        // little motion and high sensitivity: the threshold follows the average z value
        if (localMax < 0.02 && sensitivity > 66) {
            // In calm conditions with high sensitivity, the threshold follows the mean positive z,
            // capped lower at 0.015.
            threshold = 11.0 * localSum + baseThreshold;
            thresholdCeiling = 0.015;
        }

        // during a knock series keep the threshold of the previous knock
        if (knockCount == 2 || knockCount == 3)
            threshold = lastThreshold;

        // The ceiling is applied last, so it also caps a reused lastThreshold.
        if (threshold > thresholdCeiling) threshold = thresholdCeiling;

        // a jump of the z value beyond the threshold counts as a knock
        if ((diff < -threshold) || (diff > threshold)) {
            // ignore events immediately after last acceptable input
            if (!cooldown) {
                // Kept so that the knocks that follow in this series use the same threshold.
                lastThreshold = threshold;
                knockCount++;
                cooldown = true;
                // For 150 ms after a counted knock, further jumps are ignored, so one knock's
                // trailing samples are not counted again.
                new Timer().schedule(new ReleaseCooldownTask(this), 150);

                // ...start evaluating consecutive knocks; when a window passes
                // without knocks, notify our listeners, and reset!
                if (notifyTimer != null) notifyTimer.cancel();
                notifyTimer = new Timer();
                // Each knock pushes the report 400 ms later. The series ends once 400 ms pass
                // without a knock.
                notifyTimer.schedule(new FireKnockTask(this), 400);
            }
        }
    }

	/**
	 * Accuracy changes are ignored.
	 */
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
