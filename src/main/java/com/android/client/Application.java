/*
 * Tracks how long the app process stays in the foreground and reports the running total to IvySdk.
 * The application registers itself as a process lifecycle observer. The lifecycle callbacks then
 * set inBackground, and a timer task reads that flag every five seconds to decide whether to add
 * time and report it.
 */
package com.android.client;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.ivy.IvySdk;

import java.util.Timer;
import java.util.TimerTask;

public class Application extends MultiDexApplication implements DefaultLifecycleObserver {
    private long foregroundSeconds = 0;
    private boolean inBackground = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here is what makes the onCreate, onStart and onStop lifecycle callbacks
        // below fire.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        inBackground = false;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        inBackground = true;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        inBackground = false;
        // Every 5 seconds in the foreground, report the accumulated foreground time to the SDK
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    if (!inBackground) {
                        // The total is never reset, so it keeps growing across background periods.
                        // The first tick runs with no delay, so the reports go 5, 10, 15.
                        foregroundSeconds += 5;
                        IvySdk.reportForegroundSeconds(foregroundSeconds);
                    }
                } catch (Exception e) {
                }
            }
        }, 0, 5000);
    }
}
