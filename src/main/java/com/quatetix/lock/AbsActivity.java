/*
 * Provides the common screen base. Every layout is inflated into a LockableLayout root, and the
 * title bar's icon chooses between going back and opening the side menu. An optional search box
 * feeds a background SearchThread whose results come back on the main thread, and leaving the
 * screen may show an ad. Subclasses override hooks instead of onCreate. onCreate's fixed order
 * (state, initViews, help, search) means help and search find only the views that initViews
 * inflated, and both skip screens whose layout lacks those views.
 */
package com.quatetix.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.quatetix.api.lib.Utils;
import com.quatetix.lock.myview.Help;
import com.quatetix.lock.myview.MyMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. onCreate reads the intent (or, after recreation, the saved state), then runs the
 * content hook initViews, then fills the help panel behind the title's help button. The content sits in
 * lockableLayout; the title bar, the search box and the activity results are wired here for every screen.
 */
public class AbsActivity extends Activity {
    ImageButton upgrade;
    /**
     * Set by subclasses; setupHelp does nothing while this or shareBar is null.
     */
    LinearLayout helpScrollView;
    LinearLayout shareBar;
    LockableLayout lockableLayout;
    /**
     * The Activity itself, for code that needs a Context.
     */
    Context context;

    /**
     * Created only when the layout has a search box; null otherwise.
     */
    private SearchThread searchThread;
    /**
     * The icon last given to setupTitle, compared on each tap.
     */
    private int titleIconRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Made before initViews, so setContentView has a root to fill.
        lockableLayout = new LockableLayout(this, null);
        // A fresh start reads the intent; a recreated screen reads its saved state instead.
        if (savedInstanceState == null) {
            readIntent(getIntent());
        } else {
            restoreState(savedInstanceState);
        }
        // Must come before setupHelp and setupSearch, which look up views this layout inflates.
        initViews();
        setupHelp();
        setupSearch();
    }

    /** The help panel starts closed; the title's help button, shown when showHelp fills it, opens and closes it. */
    private void setupHelp() {
        View helpButton = findViewById(R.id.help);
        // Screens without the help button or either panel get no help wiring.
        if (helpButton == null || helpScrollView == null || shareBar == null) {
            return;
        }
        helpScrollView.setVisibility(View.GONE);
        shareBar.setVisibility(View.GONE);
        Help.refreshApps(this);
        // showHelp is asked only here, so its answer at creation fixes whether the button shows.
        helpButton.setVisibility(showHelp() ? View.VISIBLE : View.GONE);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles both panels together, so they always share one visibility.
                int visibility = helpScrollView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                helpScrollView.setVisibility(visibility);
                shareBar.setVisibility(visibility);
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Removes the previous layout, so a second call swaps the content instead of stacking it.
        lockableLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, lockableLayout, true);
        // The platform gets the LockableLayout as its content, so every screen's touches pass
        // through its lock.
        super.setContentView(lockableLayout);
    }

    /** The content hook: sets the screen's layout and views. */
    public void initViews() {
    }

    /** Reads the starting intent; runs before initViews on a fresh start. */
    protected void readIntent(Intent intent) {
    }

    /** Reads the state saved by onSaveInstanceState; runs before initViews after recreation. */
    protected void restoreState(Bundle savedInstanceState) {
    }

    /** Fills the help panel (Help.bindHelpMenu); false hides it. */
    protected boolean showHelp() {
        return false;
    }

    /** The title icon that goes back; any other icon opens the side menu. */
    protected int getHomeIconRes() {
        return R.drawable.title_back;
    }

    /** Whether leaving the screen shows the ad SDK's interstitial. */
    protected boolean isAdEnabled() {
        return true;
    }

    /** Whether the screen's list can be edited. */
    protected boolean isEditable() {
        return true;
    }

    /** Any activity result, after the platform's handling. */
    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
    }

    /** What the search box searches. */
    public List<SearchThread.SearchData> getSearchData() {
        return new ArrayList<>();
    }

    /** The matches of the search box's text, on the main thread. */
    public void onSearchResult(ArrayList<SearchThread.SearchData> results) {
    }

    /** The search box was cleared. */
    protected void onSearchCancel() {
    }

    public void onUpgrade() {
        // Opens the store page of this app's own package.
        Utils.openStoreLink(this, getPackageName());
    }

    /**
     * Sets the title text (-1 keeps it) and its icon; tapping the title goes back with the home icon and
     * opens the side menu with any other.
     */
    public void setupTitle(int titleRes, int iconRes) {
        TextView title = (TextView) findViewById(R.id.title);
        if (title == null) {
            return;
        }
        // -1 keeps the text already in the layout.
        if (titleRes != -1) {
            title.setText(titleRes);
        }
        // Stored so the click listener compares the icon in force at tap time, not the one at
        // setup.
        titleIconRes = iconRes;
        title.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared with the subclass's home icon, so a screen that returns a different
                // home icon changes what counts as going back.
                if (titleIconRes == getHomeIconRes()) {
                    onBackPressed();
                } else {
                    MyMenu.show(AbsActivity.this);
                }
            }
        });
    }

    public static void setSoftInputVisible(Activity activity, View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // The view takes focus first, so the keyboard has a view to attach to.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses the given view, else the focused one, else the window's decor view, so
            // some window token is always supplied.
            View focus = view != null ? view : activity.getCurrentFocus();
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void setupSearch() {
        EditText search = (EditText) findViewById(R.id.search_edit_text);
        if (search == null) {
            return;
        }
        // One daemon thread per screen, so it does not keep the process alive; onDestroy stops it.
        searchThread = new SearchThread();
        searchThread.setDaemon(true);
        searchThread.start();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                // Every edit sends the whole query, with fresh data from getSearchData;
                // SearchThread does the matching.
                searchThread.search(query, getSearchData(), new SearchThread.OnSearchResult() {
                    @Override
                    public void onResults(final ArrayList<SearchThread.SearchData> results) {
                        // Results arrive off the main thread and are moved onto it here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSearchResult(results);
                            }
                        });
                    }
                });
                // A blank or spaces-only query still goes to the search before the cancel hook
                // runs.
                if (query.trim().isEmpty()) {
                    onSearchCancel();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the platform's own handling of the result.
        onActivityResultReceived(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (isAdEnabled()) {
            // Runs before the platform's back handling, so the ad call comes before the screen
            // finishes.
            AndroidSdk.w("default");
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (searchThread != null) {
            // Ends the search thread along with the screen.
            searchThread.running = false;
            searchThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * The screen's root. While locked (a load under way) it takes no touches; the next layout pass, which
     * shows the loaded content, unlocks it.
     */
    public static class LockableLayout extends FrameLayout {
        /**
         * Set by setLock and cleared by every layout pass.
         */
        private boolean locked;

        public LockableLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Fills its parent, since it is the Activity's content root.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void setLock(boolean locked) {
            this.locked = locked;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Intercepting every touch while locked keeps the children from receiving it.
            return locked || super.onInterceptTouchEvent(ev);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Any layout pass clears the lock, so setLock(true) lasts only until the next layout.
            locked = false;
        }
    }
}
