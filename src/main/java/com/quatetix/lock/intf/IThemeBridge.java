package com.quatetix.lock.intf;

/**
 * What a lock screen layout (the app's own or a theme package's) asks of the app.
 */
public interface IThemeBridge {
    /** Checks the entered pattern or number (numeric) against the stored lock; true lets the user in. */
    boolean applyFlag(String input, boolean numeric);

    /** Shows the lock input anew, cleared. */
    void refresh();

    /** The name an intruder photo is saved under. */
    String getIntruderTag();
}
