/*
 * Collects theme packages on a background thread, caches their preview images, and shows them in
 * two swipeable grids. In the installed grid, a tap writes the chosen package to the "theme"
 * preference. In the new grid, which is read from preferences, a tap opens a store link. The
 * static lists installedThemes, newThemes and seenThemes are shared by the loader, the grid
 * adapters and the click handlers, and seenThemes is guarded by its own monitor. initThemeContext
 * resolves the selected theme's Context into ThemeBridge.context, and picking a theme clears that
 * context so the next call rebuilds it.
 */
package com.quatetix.lock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatetix.api.lib.BaseActivity;
import com.quatetix.api.lib.Utils;
import com.quatetix.api.lib.controller.CListViewAdaptor;
import com.quatetix.api.lib.controller.CListViewScroller;
import com.quatetix.lock.async.ImageManager;
import com.quatetix.lock.utiles.CustomTheme;
import com.quatetix.lock.utiles.ThemeBridge;
import com.quatetix.lock.utiles.ThemeGridHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

// ThemesActivity — lists installed and new themes and switches the user's current theme.
public class ThemesActivity extends BaseActivity {
    /**
     * Package names for the installed grid; after a load, index 0 is "default", and the grid draws
     * one extra cell past the end for the custom entry.
     */
    public static final ArrayList<String> installedThemes = new ArrayList<>();
    /**
     * Packages named in preferences that were not found in the last load and already have a cached
     * preview; filled by loadNewThemes.
     */
    public static final ArrayList<String> newThemes = new ArrayList<>();
    /**
     * Packages found by the last load; the value is always true, so only key presence matters. The
     * map also serves as the lock for a load and for loadNewThemes.
     */
    public static final HashMap<String, Boolean> seenThemes = new HashMap<>();

    View installedThemesView;
    View newThemesView;

    @BindView(R.id.help)
    View help;

    /**
     * Selected theme name read from the "theme" preference, with "default" when unset; the
     * installed grid compares each cell with it to show the check mark.
     */
    public static String currentTheme;

    /**
     * Skips packages already found by the last load, so a theme is never in both lists, and skips
     * ones with no cached preview, since the new grid loads only from the cache directory. It
     * reads seenThemes, so callers hold that lock.
     */
    private static void addNewTheme(String pkg) {
        if (!seenThemes.containsKey(pkg) && ImageManager.isCached(pkg))
            newThemes.add(pkg);
    }

    /**
     * 缓存当前主题的Context到ThemeBridge.context中
     */
    public static void initThemeContext(Context context) {
        // The application context is both the fallback theme context and the base for creating
        // package contexts.
        Context dst = context.getApplicationContext();
        SharedPreferences prefs = Application.getPrefs();

        String themeName = prefs.getString("theme", null);
        // A "custom" theme uses the app's own context directly (the final else); any other name,
        // or none, goes through package lookup.
        if (themeName == null || !themeName.equals("custom")) {
            if (themeName != null) {
                try {
                    // Only checks that the package exists; when it is gone, the stale preference
                    // and any cached context are cleared, so the steps below fall back to the app
                    // context.
                    dst.getPackageManager().getPackageInfo(themeName, 0);
                } catch (PackageManager.NameNotFoundException e) { // theme package not installed
                    prefs.edit().remove("theme").apply();
                    ThemeBridge.context = null;
                    e.printStackTrace();
                }
            }

            // A context cached by an earlier call is reused; a theme pick or a missing package
            // resets it to null, which forces a rebuild here.
            if (ThemeBridge.context != null) return;

            Context themeContext = null;
            try {
                ClassLoader classLoader;
                try {
                    // With no theme set, themeContext stays null and the app context is used
                    // below.
                    if (themeName != null)
                        themeContext = dst.createPackageContext(themeName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A package that exists but cannot be loaded is also dropped from preferences,
                    // so later calls do not retry it.
                    prefs.edit().remove("theme").commit();
                    MyTracker.trackEvent("报错", "崩溃", Tools.describeError(e), 0);
                }

                if(themeContext != null){
                    // Reflection on ClassLoader's private parent field; any failure here lands in
                    // the outer catch, which falls back to the app context.
                    Field field = ClassLoader.class.getDeclaredField("parent");
                    field.setAccessible(true);
                    classLoader = themeContext.getClassLoader();
                    //将主题classLoader的parent替换为宿主的classLoader
                    field.set(classLoader, dst.getApplicationContext().getClassLoader());
                }else {
                    themeContext = dst;
                }

                ThemeBridge.context = themeContext;
            } catch (Exception e) {
                // Any failure leaves the app context in place, so ThemeBridge.context is never
                // left null by this method.
                ThemeBridge.context = dst;
                MyTracker.trackEvent("报错", Tools.describeError(e), "theme context", 0);
                e.printStackTrace();
            }
        } else
            ThemeBridge.context = dst;
    }

    /**
     * Adds pkg to collection only the first time it is seen in this load, so a package found both
     * by the intent query and through the shared uid appears once. It then disables the package's
     * ".Explore" component if it is not already disabled; any exception from that step is ignored.
     */
    protected static void addThemePackage(ArrayList<String> collection, PackageManager pm, String pkg) {
        if (!seenThemes.containsKey(pkg)) {
            collection.add(pkg);
            seenThemes.put(pkg, true);
        }

        try {
            int state = pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".Explore"));
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                pm.setComponentEnabledSetting(new ComponentName(pkg, pkg + ".Explore"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the scan on a new thread and posts the result through h; afterLoad runs on h's thread
     * after both lists are replaced.
     */
    public static void loadThemesAsync(final Context c, final Handler h, final Runnable afterLoad) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Built apart, one loader at a time; the grids' lists change only on the main thread.
                final ArrayList<String> themes = new ArrayList<>();
                synchronized (seenThemes) {
                    // Cleared first, so every package found counts as new to this load and is
                    // added once.
                    seenThemes.clear();
                    // Always index 0, which is why the preview loop starts at 1 and the grid draws
                    // position 0 with a bundled image.
                    themes.add("default");

                    PackageManager pm = c.getPackageManager();
                    Iterator<ResolveInfo> iter;
                    // Theme packages are found by an activity for this action in the default
                    // category.
                    iter = pm.queryIntentActivities(
                            new Intent("privacy.intent.action.LOCK_THEME").addCategory(Intent.CATEGORY_DEFAULT),
                            PackageManager.GET_ACTIVITIES).iterator();
                    while (iter.hasNext())
                        addThemePackage(themes, pm, iter.next().activityInfo.packageName);

                    // Packages sharing this app's uid are also treated as themes, except the app
                    // itself; a null result is skipped.
                    String[] thePackagesWithOurSharedUserId = pm.getPackagesForUid(c.getApplicationInfo().uid);
                    String myPkg = c.getPackageName();
                    if (thePackagesWithOurSharedUserId != null && thePackagesWithOurSharedUserId.length > 0)
                        for (String pkg : thePackagesWithOurSharedUserId)
                            if (!pkg.equals(myPkg))
                                addThemePackage(themes, pm, pkg);

                    int s = themes.size();
                    // Builds any missing preview cache from the theme's "preview1" drawable. A
                    // package without one is dropped: removing index i shifts the next item down,
                    // so i and s both step back. Example: with [default, a, b] and a failing, a is
                    // removed, i goes 1 to 0 to 1, s becomes 2, and b is checked at index 1.
                    for (int i = 1; i < s; i++) {
                        String pkg = themes.get(i);
                        if (!ImageManager.isCached(pkg))
                            try {
                                Context themeContext = c.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);

                                BitmapDrawable bd = (BitmapDrawable) themeContext.getResources().getDrawable(
                                        themeContext.getResources().getIdentifier("preview1", "drawable", pkg));

                                ImageManager.saveToDisk(pkg, bd.getBitmap());
                                // Recycled once written, so only the disk copy is used afterwards.
                                bd.getBitmap().recycle();
                            } catch (Exception e) { // no preview image
                                themes.remove(i);
                                i--;
                                s--;
                                e.printStackTrace();
                            }
                    }
                }

                // The list swap and loadNewThemes run in one posted task, so newThemes is filtered
                // against the seenThemes from this same load.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        installedThemes.clear();
                        installedThemes.addAll(themes);
                        synchronized (seenThemes) {
                            loadNewThemes();
                        }
                        afterLoad.run();
                    }
                });
            }
        };

        t.start();
    }

    /**
     * Rebuilds newThemes from preferences: from the ";"-joined "themes-new" string when present,
     * otherwise from the older "themes" string set. Each entry passes through addNewTheme, so
     * installed or preview-less packages are left out.
     */
    public static void loadNewThemes() {
        newThemes.clear();
        SharedPreferences prefs = Application.getPrefs();

        // move from a string set to ";" string
        String str = prefs.getString("themes-new", null);

        if (str == null) {
            Set<String> themes = prefs.getStringSet("themes", null);
            if (themes != null)
                for (String theme : themes)
                    addNewTheme(theme);
        } else {
            String[] themes = str.split(";");
            for (String theme : themes)
                addNewTheme(theme);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Called after a load; notifying the adapter makes it re-read installedThemes.size(). The new
     * grid is refreshed too, since newThemes changed in the same task.
     */
    private void refreshInstalledGrid() {
        final GridView gv = (GridView) installedThemesView.findViewById(R.id.theme_grid);
        ((BaseAdapter) gv.getAdapter()).notifyDataSetChanged();
        refreshNewGrid();
    }

    public void initViews() {
        setContentView(R.layout.theme_page);
        ButterKnife.bind(this);
        help.setVisibility(View.GONE);
        // Read before the grids bind, so the check mark is right on first draw.
        currentTheme = Application.getPrefs().getString("theme", "default");

        TextView title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title.setText(R.string.theme);
        title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_back_dark), null,
                null, null);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.themes_pager);

        final TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() must precede addTab when the TabHost is found by id.
        tabHost.setup();

        // Both tabs point at the same pager. A tab change moves the pager, and the pager's
        // listener moves the tab, keeping tab index and page index equal ("news" is 0, "install"
        // is 1).
        TabHost.TabSpec spec = tabHost.newTabSpec("news").setIndicator(getResources().getString(R.string.new_themes)).setContent(R.id.themes_pager);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("install").setIndicator(getResources().getString(R.string.installed_themes)).setContent(R.id.themes_pager);
        tabHost.addTab(spec);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (s.equals("news"))
                    viewPager.setCurrentItem(0, true);
                else
                    viewPager.setCurrentItem(1, true);
            }
        });

        // Both grid pages are inflated once and handed out by the pager adapter below; the new
        // grid's progress bar stays visible until refreshNewGrid.
        newThemesView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.theme_grid, null, false);
        GridView gv = (GridView) newThemesView.findViewById(R.id.theme_grid);

        gv.setAdapter(new CListViewAdaptor(new CListViewScroller(gv), R.layout.theme_grid_it) {
            @Override
            protected Object createHolder(View v) {
                return new ThemeGridHolder(v);
            }

            @Override
            protected void bindView(int position, Object holder, boolean isScrolling) {
                // Images load only while the grid is not scrolling; the flag is the inverse of
                // isScrolling.
                bindPreview(position, holder, !isScrolling);
            }

            @Override
            public int getCount() {
                return newThemes.size();
            }

            private void bindPreview(int position, Object holder, boolean load) {
                final ThemeGridHolder h = (ThemeGridHolder) holder;
                // A position past the list end gets an empty cell instead of an exception.
                if (newThemes.size() <= position)
                    h.preview.setImageDrawable(null);
                else {
                    String pkg = newThemes.get(position);
                    h.preview.loadImage(ImageManager.cacheDir + pkg, 0L, 0, load);
                }
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String pkg = newThemes.get(i);
                Utils.openStoreLink(getApplicationContext(), pkg);
                MyTracker.trackEvent("使用习惯", "下载主题", pkg, 1);
            }
        });

        installedThemesView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.theme_grid, null, false);
        final GridView installedGridView = (GridView) installedThemesView.findViewById(R.id.theme_grid);

        installedGridView.setAdapter(new CListViewAdaptor(new CListViewScroller(installedGridView), R.layout.theme_grid_it) {
            @Override
            protected Object createHolder(View v) {
                return new ThemeGridHolder(v);
            }

            @Override
            protected void bindView(int position, Object holder, boolean isScrolling) {
                bindInstalledPreview(position, holder, !isScrolling);
            }

            @Override
            public int getCount() {
                // One cell more than the list, for the trailing custom-theme entry. Example:
                // [default, a] gives 3 cells: default, a, custom.
                return installedThemes.size() + 1;
            }

            protected void bindInstalledPreview(int position, Object holder, boolean load) {
                final ThemeGridHolder h = (ThemeGridHolder) holder;
                String tmp;

                // The first and last positions use bundled images; the positions between load the
                // preview the loader cached.
                if (position == 0) {
                    tmp = "default";
                    h.selected.setVisibility(tmp.equals(currentTheme) ? View.VISIBLE : View.GONE);
                    h.preview.setImageResource(R.drawable.theme_bg);
                } else if (position == installedThemes.size()) {
                    tmp = "custom";
                    h.selected.setVisibility(tmp.equals(currentTheme) ? View.VISIBLE : View.GONE);
                    h.preview.setImageResource(R.drawable.add_theme);
                } else {
                    tmp = installedThemes.get(position);
                    h.preview.loadImage(ImageManager.cacheDir + tmp, 0L, 0, load);
                    h.selected.setVisibility(tmp.equals(currentTheme) ? View.VISIBLE : View.GONE);
                }
            }
        });

        installedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last cell starts custom theme setup; results reaching handleActivityResult
                // are passed to CustomTheme.handleResult.
                if (i == installedThemes.size()) CustomTheme.start(ThemesActivity.this);
                else {
                    SharedPreferences prefs = Application.getPrefs();
                    String pkg = installedThemes.get(i);

                    // Compared with the stored preference rather than currentTheme; "default" is
                    // stored by removing the key, which matches the "default" fallback used when
                    // reading it.
                    if (!prefs.getString("theme", "default").equals(pkg)) {
                        if (pkg.equals("default")) {
                            currentTheme = "default";
                            prefs.edit().remove("theme").putBoolean("theme-switched", true).apply();
                        } else {
                            currentTheme = pkg;
                            prefs.edit().putString("theme", pkg).putBoolean("theme-switched", true).apply();
                        }

                        MyTracker.trackEvent("使用习惯", "使用主题", pkg, 1);

                        // Clearing the cached context makes the next initThemeContext call build
                        // the context for the new package.
                        ThemeBridge.initialized = true;
                        ThemeBridge.context = null;

                        Toast.makeText(ThemesActivity.this, R.string.use_theme_success, Toast.LENGTH_SHORT).show();
                        Utils.refreshListView(installedGridView);
                    } else
                        Toast.makeText(ThemesActivity.this, R.string.theme_in_using, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The installed page hides its progress bar at once; it always has the default and custom
        // cells to show.
        installedThemesView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                tabHost.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Two fixed pages: 0 is new themes and 1 is installed, matching the tab order.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeViewAt(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = (position == 0) ? newThemesView : installedThemesView;
                container.addView(v);
                return v;
            }
        });
        viewPager.setCurrentItem(1, true);
        // Ends on page 0, matching the first tab.
        viewPager.setCurrentItem(0);

        // The handler uses the main looper, so list swaps and grid refreshes happen on the UI
        // thread.
        loadThemesAsync(this, new Handler(getMainLooper()), new Runnable() {
            @Override
            public void run() {
                refreshInstalledGrid();
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        try {
            // Redraws the installed grid so check marks follow currentTheme; any exception is only
            // logged.
            Utils.refreshListView((GridView) installedThemesView.findViewById(R.id.theme_grid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to CustomTheme whatever requestCode or resultCode is, then the
        // installed grid is redrawn.
        CustomTheme.handleResult(data);

        try {
            Utils.refreshListView((GridView) installedThemesView.findViewById(R.id.theme_grid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also hides the new page's progress bar, which therefore stays up until the first load
     * finishes.
     */
    public void refreshNewGrid() {
        final GridView gv = (GridView) newThemesView.findViewById(R.id.theme_grid);
        ((BaseAdapter) gv.getAdapter()).notifyDataSetChanged();
        newThemesView.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }
}
