/*
 * Loads native ads for placements read from a JSON configuration, keeps at most one loaded ad per
 * placement, and hands them out as inflated template views. init parses the placements into
 * NativeItem entries and starts the ads SDK, whose completion callback requests every idle item.
 * Each successful load stores the ad and posts true to adState, while each failure marks the item
 * idle again and schedules one delayed retry. inflateAd consumes one stored ad, then requests
 * loads for idle items so the used placement is refilled.
 */
package com.quatetix.lock.admob;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.client.AndroidSdk;
import com.quatetix.api.lib.BaseApp;
import com.quatetix.lock.admob.template.NativeTemplateStyle;
import com.quatetix.lock.admob.template.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmobUtil {

    private static AdmobUtil instance;
    /**
     * Ads ready to show, keyed by placement; loadAd skips a placement already present here, and
     * inflateAd removes the entry it shows.
     */
    private Map<String, NativeAd> loadedAds = new HashMap<>();
    /**
     * Placements in configuration order; inflateAd scans them in this order, so earlier entries
     * are served first.
     */
    private List<NativeItem> nativeItems = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Observers get true after each successful load and false when inflateAd leaves no stored ads;
     * postValue lets the ad callbacks update it from any thread.
     */
    private MutableLiveData<Boolean> adState = new MutableLiveData<>();

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            loadPendingItems();
        }
    };

    private AdmobUtil() {

    }

    public static AdmobUtil getInstance() {
        if(instance == null) {
            synchronized (AdmobUtil.class) {
                if(instance == null) {
                    instance = new AdmobUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Requests an ad for every item with status 0; items that are loading (2) or loaded (1) are
     * left alone, so repeated calls do not start duplicate requests.
     */
    private void loadPendingItems() {
        if(nativeItems != null && nativeItems.size() > 0) {
            for (NativeItem item : nativeItems) {
                if(item.status == 0) {
                    loadAd(BaseApp.getAppContext(), item);
                }
            }
        }
    }

    private void scheduleRetry() {
        // Dropping any pending retry first means several failures in quick succession still
        // produce only one retry pass.
        handler.removeCallbacks(retryTask);
        handler.postDelayed(retryTask, 10000);   //延迟10秒后再次尝试
    }

    private void parseNativeItems() {
        try {
            String data = AndroidSdk.f();
            JSONObject mainObj = new JSONObject(data);
            JSONArray jsonArray = mainObj.optJSONArray("native");
            // With three entries the priorities are 3, 2, 1; an entry without a placement is
            // skipped but still uses up its index, so priorities can have gaps.
            int widget = jsonArray.length();
            for(int i = 0; i < widget; i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                JSONObject params = obj.optJSONObject("p");
                String placement = params.optString("placement");
                if(placement != null && !placement.equals("")) {
                    NativeItem item = new NativeItem();
                    item.priority = widget - i;
                    item.placement = placement;
                    item.status = 0;   //idle
                    nativeItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (NativeItem item : nativeItems) {
                Log.e("SDK native", "nativeItems-->" + item.toString());
            }
        }
    }

    /**
     * Returns null when nothing is stored or no configured placement has a stored ad.
     */
    public synchronized View inflateAd(int template) {
        if(loadedAds.size() == 0) {
            return null;
        }
        try {
            for (NativeItem item : nativeItems) {
                if(loadedAds.containsKey(item.placement)) {
                    NativeAd ad = loadedAds.remove(item.placement);  //将要删除的元素取出
                    if(ad != null) {
                        NativeTemplateStyle templateStyle =
                                new NativeTemplateStyle.Builder().setBackground(new ColorDrawable(Color.WHITE)).build();
                        TemplateView inflateView = (TemplateView) View.inflate(BaseApp.getAppContext(), template, null);
                        inflateView.setStyles(templateStyle);
                        inflateView.setNativeAd(ad);
                        // Resetting to idle lets the finally block below request a fresh ad for
                        // the placement just used.
                        item.status = 0;
                        return inflateView;
                    }
                }
            }
            if(loadedAds.size() <= 0) {
                adState.postValue(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the return of a view above, so idle placements are
            // requested again right after one is consumed.
            loadPendingItems();
        }
        return null;
    }

    /**
     * Must run once before any ad is shown: without parsing there are no items, and the first
     * loads start from the SDK initialization callback.
     */
    public void init(Context context) {
        parseNativeItems();

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadPendingItems();
            }
        });
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("F3AA2725AA3DA747EB97A1CF0EB2FC90"))
                .build();
        MobileAds.setRequestConfiguration(configuration);
    }

    public void loadAd(Context context, NativeItem item) {
        Log.e("SDK native", "start native-->" + item.toString());
        // A placement that already holds an unused ad is not requested again.
        if(loadedAds.containsKey(item.placement)) {
            return;
        }

        // Marked loading (2) so loadPendingItems does not issue a second request while this one is
        // in flight.
        item.status = 2;

        Log.e("SDK native", "start load-->" + item.toString());

        AdLoader adLoader = new AdLoader.Builder(context, item.placement)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(final NativeAd nativeAd) {
                        Log.e("SDK native", "native loaded");
                        item.status = 1;
                        loadedAds.put(item.placement, nativeAd);
                        adState.postValue(true);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("SDK native", "native load error");
                        item.status = 0;   //status error will retry
                        scheduleRetry();
                    }
                })
                .build();

        // Load the Native ad.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("F3AA2725AA3DA747EB97A1CF0EB2FC90"))
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void observe(Observer<Boolean> observer) {
        adState.observeForever(observer);
    }
    public void removeObserver(Observer<Boolean> observer) {
        adState.removeObserver(observer);
    }

    /**
     * One configured placement; status moves from 0 to 2 on request, from 2 to 1 on success or
     * back to 0 on failure, and from 1 to 0 when inflateAd uses its ad.
     */
    class NativeItem {
        public String placement;
        public int priority;
        public int status;   // 0 is init, 1 is loaded, 2 is loading

        @Override
        public String toString() {
            return "NativeItem{" +
                    "id='" + placement + '\'' +
                    ", widget=" + priority +
                    ", status=" + status +
                    '}';
        }
    }
}
