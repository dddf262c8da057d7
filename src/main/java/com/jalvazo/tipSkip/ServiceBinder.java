package com.jalvazo.tipSkip;

import android.os.Binder;

/**
 * Binder that is used to bind the service
 */
public final class ServiceBinder extends Binder {
    /** The service that uses this binder*/
    final TipSkipService service;

    public ServiceBinder(TipSkipService s){
        this.service = s;
    }

    /**
     * Get the MediaController used to control players
     * @return MediaController
     */
    public final MediaKeyController getPlayerControl() {
        return service.playerControl;
    }

    /**
     * Keeps the service running and registers it as listener of the KnockDetector
     */
    public final void notifyKnockDetector() {
        // keepRunning is set first, so the service is always registered. With it false, the
        // detector would get a null listener and knocks would be dropped.
        service.keepRunning = true;
        service.knockDetector.setListener(service.keepRunning ? service : null);
    }
}
