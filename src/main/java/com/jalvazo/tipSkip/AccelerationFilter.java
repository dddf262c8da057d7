package com.jalvazo.tipSkip;

/**
 * Filter for accelerometer samples given in units of g. The results are in accelX, accelY and
 * accelZ after each update.
 */
public final class AccelerationFilter {
    /** Smoothing factor for the filter */
    private double smoothing = 0.11111111111111112;
    /** True when filter is ready*/
    public boolean ready;
    /** X Axis Value of accelerometer data */
    public double accelX;
    /** Y Axis Value of accelerometer data */
    public double accelY;
    /** Z Axis Value of accelerometer data */
    public double accelZ;
    /** Previous X axis value */
    private double previousX;
    /** Previous Y axis value */
    private double previousY;
    /** Previous Z axis value */
    private double previousZ;

    /**
     * Gives the magnitude of the vector (x,y,z)
     * @param x X axis value
     * @param y Y axis value
     * @param z Z axis value
     * @return the magnitude of the vector
     */
    private static double magnitude(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**Updates the Filter with new XYZ values*/
    public final void update(double x, double y, double z) {
        // smoothing is about 1/9.
        double alpha = smoothing;

        if (ready) {
        	// Adjusts the weight by the clamped difference of the magnitudes
            double jitter = Math.abs(magnitude(accelX, accelY, accelZ) - magnitude(x, y, z)) / 0.02 - 1.0;
            // jitter is clamped to [0, 1], so alpha = smoothing·(1 − 2·jitter/3), ranging from
            // smoothing down to smoothing/3.
            if (jitter > 1.0) jitter = 1.0; else if (jitter < 0.0) jitter = 0.0;
            double boost = smoothing * jitter / 3.0;
            alpha = (1.0 - jitter) * smoothing + boost;
        }

		// Scales the previous results plus the change of the values since the previous sample
        accelX = (x + accelX - previousX) * alpha;
        accelY = (y + accelY - previousY) * alpha;
        accelZ = alpha * (z + accelZ - previousZ);
        
        // Saved after use, so the next update sees this sample's change.
        previousX = x;
        previousY = y;
        previousZ = z;
    }
}
