// Stand-in for the Getui push SDK's PushManager: keeps the push switch and silent time the app
// sets; no push service runs, so nothing is ever delivered.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;
    private boolean turnedOn;
    private int silentBeginHour = -1;
    private int silentDurationHours;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        initialized = true;
    }

    public synchronized void turnOnPush(Context context) {
        if (initialized) {
            turnedOn = true;
        }
    }

    public synchronized void turnOffPush(Context context) {
        turnedOn = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return turnedOn;
    }

    /** Quiet hours: from beginHour (0-23) for durationHours (0-23, 0 clears them). */
    public synchronized boolean setSilentTime(Context context, int beginHour, int durationHours) {
        if (beginHour < 0 || beginHour > 23 || durationHours < 0 || durationHours > 23) {
            return false;
        }
        silentBeginHour = durationHours == 0 ? -1 : beginHour;
        silentDurationHours = durationHours;
        return true;
    }

    public synchronized void stopService(Context context) {
        turnedOn = false;
        initialized = false;
    }
}
