/*
 * Process-wide static slots for a theme bridge: a Context, an IThemeBridge and two flags, with no
 * synchronization.
 */
package com.quatetix.lock.utiles;

import android.content.Context;

import com.quatetix.lock.intf.IThemeBridge;

public class ThemeBridge {

    public static Context context;
    public static IThemeBridge bridge;
    public static boolean enabled;
    public static boolean initialized;
}
