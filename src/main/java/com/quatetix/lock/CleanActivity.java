/*
 * Runs a storage cleaning screen in two phases. initViews shows used and total storage; once both
 * storage permissions are held, it starts three CleanManager scans whose items go to the
 * uninstall, APK and system cache containers. When all three scans report done, the action button
 * appears. Tapping it slides the spinner in and cleans the containers one at a time, driven by the
 * step counter: each container's finish callback increments step and calls nextStep, so the order
 * is uninstall, system cache, then APKs. After the last one the spinner slides off, the guide
 * result moves into view and an interstitial ad is requested. The counters updated by scan and
 * clean callbacks are changed under a static lock.
 */
package com.quatetix.lock;

import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.transition.Explode;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.quatetix.clean.CleanItem;
import com.quatetix.clean.CleanManager;
import com.quatetix.clean.Util;
import com.quatetix.lock.myview.CleanContainer;
import com.quatetix.lock.myview.CleanView;
import com.quatetix.lock.myview.LockGuideContainer;
import com.quatetix.lock.myview.LockGuideResult;

public class CleanActivity extends AbsActivity {
    /**
     * Static, so one lock object is shared by every instance of this activity.
     */
    private static Object lock = new Object();
    private ConstraintLayout rootLayout;
    private CleanView cleanView;
    private CleanContainer uninstallContainer;
    private CleanContainer systemCacheContainer;
    private CleanContainer apkContainer;
    private TextView actionView;
    private TextView countView;
    private TextView usedView;
    private LockGuideResult guideResult;
    /**
     * Running total of sizes reported through cleanCallback, shown formatted in countView.
     */
    private long cleanedSize = 0;
    /**
     * Counts scans that have reported done; the action button appears when it reaches 3.
     */
    private int finishedCount = 0;
    private ConstraintSet constraintSet = new ConstraintSet();

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    /**
     * 0 means not started, 1 to 3 name the container being cleaned, and any higher value ends the
     * run.
     */
    private int step = 0;

    /**
     * Trace: step 1 cleans uninstall; its finish makes step 2 and cleans system cache, then step 3
     * cleans APKs, then step 4 falls to the else branch. Each container is cleaned only after the
     * one before it reports finished.
     */
    private void nextStep() {
        if (step == 1) {
            uninstallContainer.cleanSelected(cleanListener);
        } else if (step == 2) {
            systemCacheContainer.cleanSelected(cleanListener);
        } else if (step == 3) {
            apkContainer.cleanSelected(cleanListener);
        } else {
            if (cleanView != null) {
                cleanView.stopSpinning();
            }
            transitionCleanView(false);
            // Waits 200 ms after the slide-out begins before binding and showing the result.
            guideResult.postDelayed(new Runnable() {
                public void run() {
                    CleanActivity.this.showGuideAndFinish();
                }
            }, 200);
        }
    }

    /**
     * Sizes accumulate under the lock and the total is reformatted each time; for example, reports
     * of 1,000,000 then 500,000 bytes display the formatted value of 1,500,000.
     */
    private CleanContainer.ICleanCallback cleanCallback = new CleanContainer.ICleanCallback() {
        @Override
        public void onSizeChanged(long size) {
            synchronized (lock) {
                cleanedSize += size;
                if (countView != null) {
                    countView.setText(Formatter.formatFileSize(com.quatetix.lock.Application.getAppContext2(), cleanedSize));
                }
            }
        }
    };

    private CleanContainer.ICleanListener cleanListener = new CleanContainer.ICleanListener() {
        // Passes each cleaned item's size to the spinner view, apart from the container's own size
        // callback.
        public void onItemCleaned(long size) {
            if (cleanView != null) {
                cleanView.addSize(size);
            }
        }

        public void onCleanFinished() {
            step++;
            nextStep();
        }
    };

    /**
     * The three scans are started back to back; each one's done callback goes to onCleanItemDone,
     * and found items are added only if the matching container has been looked up.
     */
    private void startCleaning() {
        CleanManager.scanUninstalled(this, new CleanManager.ICleanCallback() {
            public void onItemFound(CleanItem item) {
                if (uninstallContainer != null) {
                    uninstallContainer.addItem(item);
                }
            }

            public void onCleanItemDone() {
                CleanActivity.this.onCleanItemDone();
            }
        });
        CleanManager.scanApks(this, new CleanManager.ICleanCallback() {
            public void onItemFound(CleanItem item) {
                if (apkContainer != null) {
                    apkContainer.addItem(item);
                }
            }

            public void onCleanItemDone() {
                CleanActivity.this.onCleanItemDone();
            }
        });
        CleanManager.scanSystemCache(this, new CleanManager.ICleanCallback() {
            public void onItemFound(CleanItem item) {
                if (systemCacheContainer != null) {
                    systemCacheContainer.addItem(item);
                }
            }

            public void onCleanItemDone() {
                CleanActivity.this.onCleanItemDone();
            }
        });
    }

    /**
     * Any tap on a guide item closes the screen, and the clean event is tracked only if the ad is
     * actually shown.
     */
    private void showGuideAndFinish() {
        guideResult.bind(new LockGuideContainer.IGuideItemCallback() {
            public void onGuideItemClick(int position) {
                CleanActivity.this.finish();
            }

        });
        AndroidSdk.showAd("default", new AdListener() {
            public void onAdShown() {
                super.onAdShown();
                AndroidSdk.trackEvent("inter_unlock_others_clean");
            }

        });
        // Clearing both vertical constraints and then tying them to the parent's top and bottom
        // centres the result in the root layout, animated by a 300 ms Explode.
        constraintSet.clear(guideResult.getId(), ConstraintSet.TOP);
        constraintSet.clear(guideResult.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(guideResult.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(guideResult.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        Explode explode = new Explode();
        explode.setDuration(300);
        explode.setInterpolator(new AccelerateInterpolator());
        TransitionManager.beginDelayedTransition(rootLayout, explode);
        constraintSet.applyTo(rootLayout);
    }

    private void startClean() {
        // A tap while a run is under way or over starts nothing.
        if (step != 0) {
            return;
        }
        transitionCleanView(true);
        // Posted to the view's queue, so spinning and step 1 begin after this click handling has
        // returned.
        cleanView.post(new Runnable() {
            public void run() {
                cleanView.startSpinning();
                step = 1;
                nextStep();
            }
        });
    }

    /**
     * With show true, the view is pinned to the parent's top and bottom (centred); with false, its
     * top is tied to the parent's bottom, which puts it just below the visible area. Both changes
     * slide over 300 ms.
     */
    private void transitionCleanView(boolean show) {
        constraintSet.clear(cleanView.getId(), ConstraintSet.TOP);
        constraintSet.clear(cleanView.getId(), ConstraintSet.BOTTOM);
        if (show) {
            constraintSet.connect(cleanView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(cleanView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        } else {
            constraintSet.connect(cleanView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }
        Slide slide = new Slide();
        slide.setDuration(300);
        slide.setInterpolator(new AccelerateInterpolator());
        TransitionManager.beginDelayedTransition(rootLayout, slide);
        constraintSet.applyTo(rootLayout);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_clean);
        AndroidSdk.trackEvent("unlock_clean");
        rootLayout = (ConstraintLayout) findViewById(R.id.root);
        // The set starts as a copy of the layout's constraints, and later edits build up in this
        // same set, so each transition keeps the changes made by earlier ones.
        constraintSet.clone(rootLayout);
        cleanView = (CleanView) findViewById(R.id.cleanView);
        guideResult = (LockGuideResult) findViewById(R.id.guideResult);
        actionView = (TextView) findViewById(R.id.action);
        countView = (TextView) findViewById(R.id.count);
        usedView = (TextView) findViewById(R.id.used);
        uninstallContainer = (CleanContainer) findViewById(R.id.uninstall);
        systemCacheContainer = (CleanContainer) findViewById(R.id.systemCache);
        apkContainer = (CleanContainer) findViewById(R.id.apks);
        uninstallContainer.setCallback(cleanCallback);
        systemCacheContainer.setCallback(cleanCallback);
        apkContainer.setCallback(cleanCallback);
        long total = Util.getTotalStorage();
        long free = Util.getFreeStorage();
        // Example: 64 GB total and 20 GB free gives 44 GB used, shown as used/total; used is
        // formatted in full and total in short form.
        long used = total - free;
        usedView.setText(Formatter.formatFileSize(this, used) + "/" + Formatter.formatShortFileSize(this, total));
        // 0 is PackageManager.PERMISSION_GRANTED; when both permissions are held, the scan starts
        // after 500 ms, otherwise request code 1 leads to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                public void run() {
                    CleanActivity.this.startCleaning();
                }
            }, 500);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
        actionView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CleanActivity.this.startClean();
            }
        });
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CleanActivity.this.finish();
            }
        });
    }

    /**
     * Called once by each of the three scans; the count is never reset, so the button is revealed
     * on the third call only.
     */
    public void onCleanItemDone() {
        synchronized (lock) {
            finishedCount++;
            if (finishedCount == 3) {
                actionView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan starts 500 ms after both permissions are granted.
        if (requestCode == 1 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                public void run() {
                    CleanActivity.this.startCleaning();
                }
            }, 500);
        }
    }
}
