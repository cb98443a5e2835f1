/*
 * Application subclass that, in the app's main process only, keeps the application context and a
 * Handler on the main looper in static fields for code that has no Activity, then schedules
 * SafeDB.init to run 1500 ms after start. In a process whose name contains a colon, onCreate
 * returns early, so getAppContext and getMainHandler return null there.
 */
package com.quatetix.api.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.quatetix.api.lib.io.SafeDB;

import java.util.List;

/**
 * Extends this acpplication to get a global context outside of activity context
 *
 * Context appContext = BaseApp.getAppContext();
 */
public class BaseApp extends Application {
	private static Context appContext;
	public static Context getAppContext() {
        return appContext;
    }
	/**
	 * Finds this process's name by matching its pid against the running-process list; returns null
	 * if the list is null or has no match.
	 */
	private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> infos = ((ActivityManager)context
         .getSystemService(Context.ACTIVITY_SERVICE))
         .getRunningAppProcesses();
        
        if (infos != null)
        for (ActivityManager.RunningAppProcessInfo procInfo : infos) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
   private static Handler mainHandler;
   public static Handler getMainHandler() {
       return mainHandler;
   }
   /**
    * Null runnables are ignored; needs onCreate to have created the handler in this process first.
    */
   public static void postToMainThread(Runnable runnable) {
       if(runnable != null)
           mainHandler.post(runnable);
   }
   protected boolean isRemoteProcess() {
	   String name = getCurrentProcessName(this);
	   
	   // Android names secondary processes "package:suffix", so a colon marks a non-main process;
	   // a null name counts as the main process.
	   if (name != null && name.contains(":")) {
		   return true;
	   }
	   
       return false;
   }
	@Override
   public void onCreate() {
	   super.onCreate();
	   
	   if (isRemoteProcess()) {
		   return;
	   }
	    // The handler is created first because the delayed SafeDB setup below is posted through
	    // it.
	    mainHandler = new Handler(this.getMainLooper());
	    appContext = getApplicationContext();
	    // initialize SafeDB 1.5 seconds after startup
	    mainHandler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            SafeDB.init();
	        }
	    }, 1500);
	}
	@Override
    public void onTerminate() {
        mainHandler = null;
         super.onTerminate();
    }
}
