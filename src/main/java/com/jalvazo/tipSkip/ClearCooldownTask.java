/*
 * Timer task that clears the knock detector's cooldown, letting knocks count once its delay
 * passes.
 */
package com.jalvazo.tipSkip;

import java.util.TimerTask;

final class ClearCooldownTask extends TimerTask {
    final KnockDetector detector;

    ClearCooldownTask(KnockDetector detector) {
        super();
        this.detector = detector;
    }
    
    @Override
    public final void run() {
        detector.clearCooldown();
    }
}
