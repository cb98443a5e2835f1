/*
 * Static helpers for a reflective app-op lookup, dp-to-pixel conversion, screen size, overlay
 * permission checks, launching URL and store intents, list refresh and dialog display. The vendor
 * flags stay false until detectVendorFlags is called, so canShowOverlay only takes the Huawei and
 * Xiaomi branches after that call.
 */
package com.quatetix.api.lib;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.lang.reflect.Method;

public class Utils {

	public static boolean isXiaomi;
	public static boolean isHuawei;

    public static void logInfo(String str) {
    }
    public static void logError(String str) {
        Log.e("utils", str);
    }
    public static void logPair(String key, String value) {
    }

    public static boolean hasUsageAccess(Context context) {
        int mode = getAppOpMode(context, 43); // AppOpsManager.OP_GET_USAGE_STATS
        return (mode != -1 && mode != AppOpsManager.MODE_ALLOWED);
   }

    /**
     * Calls the hidden AppOpsManager.checkOp(op, uid, package) by reflection with this app's uid
     * and package name; any failure, such as a missing method or package, is printed and returns
     * -1.
     */
    public static int getAppOpMode(Context context, int id) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appops = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            checkOp.setAccessible(true);
            return (int)checkOp.invoke(appops, id, app.uid, app.packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * The product is truncated toward zero: 10 dp at density 2.625 gives 26.25, returned as 26.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists from API 13; older devices fall back to the deprecated width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            display.getSize(size);
        else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    public static boolean canShowOverlay(Context mContext) {
        boolean canDrawOverlay = true;
        // On KitKat or later and not Huawei, op 24 must report mode 0, so a failed lookup (-1)
        // counts as denied; otherwise overlays count as allowed unless the device is Xiaomi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isHuawei) {
            canDrawOverlay = (getAppOpMode(mContext, 24 /*AppOpsManager.OP_SYSTEM_ALERT_WINDOW*/) == 0);
        } else {
            canDrawOverlay = !isXiaomi;
        }
        return canDrawOverlay;
    }

    public static void detectVendorFlags() {
		// Case-insensitive substring match on the manufacturer string.
		String vendor = Build.MANUFACTURER.toLowerCase();
		isXiaomi = vendor.contains("xiaomi");
		isHuawei = vendor.contains("huawei");
	}

    /**
     * Replaces the intent's data with the parsed link; a non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK, and setFlags overwrites any flags already set.
     */
    public static void startIntentSafely(Context context, String link, Intent intent) {
        intent.setData(Uri.parse(link));

        try {
            if (context instanceof Activity)
                context.startActivity(intent);
            else
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    public static void refreshListView(AbsListView listView) {  //refresh view after stopping scroll
        if (listView == null)
            return;
        // Requires the list's adapter to be a BaseAdapter subclass.
        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
		  }
	}

    public static void openStoreLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // A Play Store web URL like ".../details?id=com.x" is reduced to "com.x" and falls through
        // to the store path; any other http link opens directly, and a bare package name skips
        // this block.
        if (link.startsWith("http")) {
            link = link.replace("https://play.google.com/store/apps/details?id=", "");
            if (link.startsWith("http")) {
                startIntentSafely(context, link, intent);
                return;
            }
        }

        String storePrefix = "https://play.google.com/store/apps/details?id=";
        try {
            // If the Play Store package is installed and not disabled, the market scheme is used
            // and the intent is pinned to it; when it is absent the lookup throws, which is
            // caught, and the web URL is kept.
            int enabled = context.getPackageManager().getApplicationEnabledSetting("com.android.vending");
            if (enabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                storePrefix = "market://details?id=";
                intent.setPackage("com.android.vending"); //try to go to google play
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startIntentSafely(context, storePrefix + link, intent);
    }

    public static void showDialogWithOverlay(Dialog dlg, boolean hasOverlay) {
        // The window type is set before show() because it must be in place before the window is
        // added.
        if (hasOverlay)
            dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();
    }
        
}
