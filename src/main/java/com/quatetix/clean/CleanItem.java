/*
 * A plain record of one deletable thing: its display name, absolute path, size in bytes and
 * whether it is checked.
 */
package com.quatetix.clean;

/**
 * One thing the cleaner can delete: a leftover folder, a cache folder or an APK file. Selected from the
 * start.
 */
public class CleanItem {
    public String name;
    public String path;
    public long size;
    public boolean selected = true;
}
