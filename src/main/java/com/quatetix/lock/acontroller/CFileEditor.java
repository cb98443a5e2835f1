/*
 * Keeps one boolean flag per index plus a running count of set flags, so the count is read without
 * scanning; allocate must run before any other call.
 */
package com.quatetix.lock.acontroller;

import java.util.Arrays;

public class CFileEditor {
    boolean bits [];
    /**
     * Number of true entries in bits; toggle, resetAll and fillAll keep it in step, but writes
     * made through the array from getBits do not.
     */
    int setCount;

    private void resetAll() {
        Arrays.fill(bits, false);
        setCount = 0;
    }

    private void fillAll() {
        Arrays.fill(bits, true);
        setCount = bits.length;
    }

    public void release() {
        bits = null;
    }

    public final int getSetCount() {
        return setCount;
    }

    public final boolean isSet(int idx) {
        return bits[idx];
    }

    public final void clear() {
        resetAll();
    }

    public void allocate(int size) {
        bits = new boolean[size];
        resetAll();
    }

    public void toggle(int idx) {
        bits[idx] = !bits[idx];
        if (bits[idx]) {
            ++setCount;
        }
        else {
            --setCount;
        }
    }

    public void toggleAll() {
        if (setCount == bits.length) {
            resetAll();
        }
        else {
            fillAll();
        }
    }

    public final boolean[] getBits() {
        return bits;
    }
}
