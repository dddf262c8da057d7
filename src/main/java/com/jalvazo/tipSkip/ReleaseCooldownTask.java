/*
 * Timer task that ends the short cooldown after an accepted knock, so the detector can count the
 * next one.
 */
package com.jalvazo.tipSkip;

import java.util.TimerTask;

final class ReleaseCooldownTask extends TimerTask {
    final KnockDetector detector;

    ReleaseCooldownTask(KnockDetector detector) {
        super();
        this.detector = detector;
    }
    
    @Override
    public final void run() {
        detector.clearCooldown();
    }
}
