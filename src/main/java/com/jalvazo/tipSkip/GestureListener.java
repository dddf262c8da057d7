package com.jalvazo.tipSkip;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Maps touch gestures on the main screen to player commands. Every gesture is ignored while the
 * activity holds no playerControl.
 */
final class GestureListener implements GestureDetector.OnGestureListener{

	final TipSkipActivity activity;

	GestureListener(TipSkipActivity activity){
		this.activity = activity;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 **/
    @Override
    public final boolean onDown(MotionEvent arg0) {
        return false;
    }

	/*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	**/
    @Override
    public final boolean onFling(MotionEvent arg0, MotionEvent arg1, float speedX, float arg3) {
        if (activity.playerControl != null) {
            // A rightward fling (positive x speed) goes to the previous track and a leftward fling
            // to the next. A speed of exactly 0 does nothing.
            if (speedX > 0) {
                activity.playerControl.previous();
            }
            if (speedX < 0) {
                activity.playerControl.next();
            }
        }
        // The fling is not reported as consumed.
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	**/
    @Override
    public final void onLongPress(MotionEvent arg0) {
        //Does nothing
    }

	/*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	**/
    @Override
    public final boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }
    
    /**
     * Called when the user touches the screen but does not release it
     * @param arg0 Not used
     */
    @Override
    public final void onShowPress(MotionEvent arg0) {
        //Does nothing
    }

    /**
     * Called when the user releases the screen
     * @param arg0 Not used
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent arg0) {
        // A single tap toggles play/pause.
        if (activity.playerControl != null){
            activity.playerControl.playPause();   
        }
        return false;
    }
}
