/*
 * Counts finished media scans against an expected total and tells a listener once scanning is
 * marked finished and enough scans have arrived, whichever of the two happens last.
 */
package com.quatetix.lock;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class ScannerCallback implements MediaScannerConnection.OnScanCompletedListener {

    ScannerListener listener;
    public int expectedCount;
    public boolean finished;
    public int scannedCount;

    public ScannerCallback(ScannerListener listener) {
        super();
        this.listener = listener;
        expectedCount = 0;
        finished = false;
        scannedCount = 0;
    }

    public synchronized void addExpected(int count) {
        this.expectedCount += count;
    }

    public synchronized void markFinished() {
        this.finished = true;
        if (this.scannedCount >= this.expectedCount) {
            listener.onComplete();
        }
    }

    @Override
    public synchronized void onScanCompleted(String path, Uri uri) {
        // Scans before markFinished are only counted; after it, each scan reports either
        // completion or progress. For example, with 3 expected and 2 done, markFinished stays
        // silent and the third scan calls onComplete.
        this.scannedCount++;
        if (this.finished) {
            if (this.scannedCount >= this.expectedCount) {
                listener.onComplete();
            } else {
                this.listener.onItemScanned();
            }
        }
    }

    public interface ScannerListener {

        void onComplete();

        void onItemScanned();
    }
}
