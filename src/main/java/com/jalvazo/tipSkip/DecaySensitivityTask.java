package com.jalvazo.tipSkip;

import java.util.TimerTask;

/**
 * Run by decayTimer, immediately and then every second, to decay the peaks.
 */
final class DecaySensitivityTask extends TimerTask {
    final KnockDetector detector;

    DecaySensitivityTask(KnockDetector detector) {
        super();
        this.detector = detector;
    }
    
    @Override
    public final void run() {
        detector.decaySensitivity();
    }
}
