/*
 * Runnable that runs loadInBackground on AsyncExecutor and then hands one callback to the main
 * thread through BaseApp.postToMainThread. Flags are guarded by a shared lock: attaching a
 * callback while a load runs sets rerunRequested, making run() loop for another pass, and the
 * callback is posted only after a pass with no rerun pending. The callback is held weakly, so a
 * collected one is posted as null, which postToMainThread ignores.
 */
package com.quatetix.api.lib.async;

import com.quatetix.api.lib.BaseApp;

import java.lang.ref.WeakReference;

public abstract class LoadingTask implements Runnable {
    boolean done = false;
    protected abstract void loadInBackground();
    boolean cancelled = false;
    boolean running = false;
    boolean rerunRequested = false;

    boolean started = false;
    private final Object lock = new Object();
     WeakReference<Runnable> pendingCallback;
    private void resetState() {
        rerunRequested = false;
        running = true;
        done = false;
        cancelled = false;
    }
    public final boolean hasPendingRun() {
        return cancelled | rerunRequested;
    }

    public final boolean isDone() {
        return done;
    }

    /**
     * Always causes a load: starts a new run when finished or idle, or requests one more pass if
     * running.
     */
    public void attachCallback(Runnable callback) {

        synchronized (lock) {
            pendingCallback = new WeakReference<>(callback);
            if (done) {
                done = false;
                start();
            } else if (running)
                 rerunRequested = true;
            else
                start();

        }
    }
    public synchronized void start() {
        started = true;
        running = true;
        AsyncExecutor.execute(this);
    }
    /**
     * When idle after an earlier run, posts the callback at once without reloading; the first call
     * starts the load.
     */
    public void attachOrRun(Runnable callback) { //attach a UI based pending callback,will be called on UI thread
        synchronized (lock) {
            boolean canRun = !(running | rerunRequested);
            if (!canRun)
                pendingCallback = new WeakReference<>(callback);
            else {
                if (started) {
                    BaseApp.postToMainThread(callback);
                } else {//first run, put here to run later.
                    pendingCallback = new WeakReference<>(callback);
                    start();
                }
            }
        }
    }
    @Override
    public void run() {
        boolean again;
        do {
             // Clears rerunRequested before loading, so requests arriving during this pass trigger
             // another one.
             resetState();
             try {
                 loadInBackground();
             } catch(Exception ex) {
                 ex.printStackTrace();
             }
             // One step under the lock: another pass or done, and the callback handed on, so a
             // callback attached meanwhile is neither lost nor starts a second run.
             synchronized (lock) {
                 running = again = rerunRequested;
                 done = !again;
                if (!hasPendingRun() && pendingCallback !=  null) {
                    BaseApp.postToMainThread(pendingCallback.get());
                    pendingCallback.clear();
                    pendingCallback = null;
                }
             }

        } while (again);
    }
}
