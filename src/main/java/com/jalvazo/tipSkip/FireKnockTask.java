/*
 * Timer task that hands the detector's knock count to its listener, after which the count is
 * reset.
 */
package com.jalvazo.tipSkip;

import java.util.TimerTask;

final class FireKnockTask extends TimerTask {
    final KnockDetector detector;

    FireKnockTask(KnockDetector detector) {
        super();
        this.detector = detector;
    }
    
    @Override
    public final void run() {
        detector.notifyKnocks();
    }
}
