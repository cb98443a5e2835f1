/*
 * Reports the external storage's total size and the bytes available to apps, each read through a
 * fresh StatFs on its path.
 */
package com.quatetix.clean;

import android.os.Environment;
import android.os.StatFs;

/**
 * The storage's size and free space, in bytes.
 */
public class Util {
    public static long getTotalStorage() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public static long getFreeStorage() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
