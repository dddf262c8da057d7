/*
 * Timer task, run each second, that makes the detector store its sensor event count and reset it.
 */
package com.jalvazo.tipSkip;

import java.util.TimerTask;

final class SaveFrequencyTask extends TimerTask {
    final KnockDetector detector;

    SaveFrequencyTask(KnockDetector detector) {
        super();
        this.detector = detector;
    }
    
    @Override
    public final void run() {
        detector.saveFrequency();
    }
}
