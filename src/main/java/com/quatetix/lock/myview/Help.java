/*
 * Builds the help menu: one shared click listener handles the rate, share, support and daily-app
 * buttons, and a vertical list of icon-and-text rows is inflated from resource triples.
 * refreshApps rebuilds a shuffled pool of recommended apps, at most once every 30 minutes.
 * bindHelpMenu then shows the next app in that pool on each call. refreshApps must have run at
 * least once before bindHelpMenu, because an empty pool makes helpApps.get(0) throw.
 */
package com.quatetix.lock.myview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.lock.Application;
import com.quatetix.lock.MyTracker;
import com.quatetix.lock.R;
import com.quatetix.lock.Share;
import com.quatetix.api.lib.Utils;
import com.quatetix.lock.async.ImageManager;
import com.quatetix.lock.utiles.HelpApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * 帮助页面
 */
public class Help {
	/**
	 * Seconds since the epoch at the last rebuild; starting at 0 makes the first refreshApps call
	 * always rebuild.
	 */
	static int lastRefreshTime = 0;
	static String dailyAppPackage = "";
	/**
	 * A single stateless instance is shared by every button and chooses the action by view id.
	 */
	static final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context ctx = v.getContext();
			switch (v.getId()) {
			case R.id.rate:
				Share.rateApp(ctx);
				MyTracker.trackEvent("帮助", "评分", "评分", 1);
				break;
			case R.id.share:
				Resources re = ctx.getResources();
				Share.shareText(ctx, re.getString(R.string.share_title),
						re.getString(R.string.share_msg,
								"https://play.google.com/store/apps/details?id=" + ctx.getPackageName()));
				MyTracker.trackEvent("帮助", "分享", "分享", 1);
				break;
			case R.id.support:
				Uri uri = Uri.parse("mailto:" + ctx.getString(R.string.support_email));
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(uri);
				// Opening a mailto link can fail when no app handles it, so the error message is
				// shown as a toast instead of crashing.
				try {
					ctx.startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
				// The event is tracked whether or not the mail app opened.
				MyTracker.trackEvent("帮助", "邮箱链接", "邮箱链接", 1);
				break;
			case R.id.daily_app:
				Utils.openStoreLink(ctx, dailyAppPackage);
				MyTracker.trackEvent("帮助", "每日推荐", dailyAppPackage, 1);
				break;
			}
		}
	};

	public static void bindHelpMenu(LinearLayout helpMenu,
			LinearLayout helpItemsLL, int... menuItems) {
		Context ctx = helpItemsLL.getContext();

		View button = helpMenu.findViewById(R.id.support);
		button.setOnClickListener(clickListener);
		button = helpMenu.findViewById(R.id.share);
		button.setOnClickListener(clickListener);
		button = helpMenu.findViewById(R.id.rate);
		button.setOnClickListener(clickListener);

		button = helpItemsLL.findViewById(R.id.daily_app);
		button.setOnClickListener(clickListener);
		ImageView appIco = (ImageView) button.findViewById(R.id.app_icon);
		int len = helpApps.size();
		// The index advances before use and wraps around, so each bind shows a different app. For
		// example, with 3 apps and index 2 it becomes 3, wraps to 0, and helpApps.get(0) is shown.
		currentIndex++;
		if (currentIndex >= len) {
			currentIndex = 0;
		}
		HelpApp item = helpApps.get(currentIndex);
		item.loadIcon(appIco);
		// ids carry a 5-character "help." prefix before the package name
		dailyAppPackage = item.id.substring(5);

		LayoutInflater inflater = LayoutInflater.from(ctx);
		int selectedColor = ctx.getResources().getColor(
				R.color.navdrawer_icon_tint_selected);
		// menuItems holds triples: icon resource, tint flag, text resource
		for (int i = 0; i < menuItems.length;) {
			View row = inflater.inflate(R.layout.help_it, helpItemsLL, false);
			((TextView) row.findViewById(R.id.text)).setText(menuItems[i + 2]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(menuItems[i]);
			if (menuItems[i + 1] == 1) {
				icon.setColorFilter(selectedColor);
			}
			helpItemsLL.addView(row);
			if ((i += 3) < menuItems.length) {
				helpItemsLL
						.addView(inflater.inflate(R.layout.mat_menu_seperator,
								helpItemsLL, false));
			}
		}
	}

	static final ArrayList<HelpApp> helpApps = new ArrayList<HelpApp>();

	static byte currentIndex = 0;

	public static void refreshApps(Context context) {
		int ts = (int) (System.currentTimeMillis() / 1000L);
		// 1800 seconds, so repeated calls within 30 minutes keep the current pool and its order.
		if(ts - lastRefreshTime > 1800){
			lastRefreshTime = ts;
			helpApps.clear();
			HelpApp app = new HelpApp();
			app.id = "help.com.privacylock.christmas";
			app.iconRes = R.drawable.help_daily_app;
			helpApps.add(app);
			Set<String> pkgs = Application.getPrefs().getStringSet("help", null);
			if (pkgs != null) {
				for (String pkg : pkgs) {
					// Only packages whose icon is already cached are offered, so the help row
					// never waits for an icon download.
					if (ImageManager.isCached(pkg)) {
						app = new HelpApp();
						app.id = pkg;
						helpApps.add(app);
					}
				}
			}
			int len = helpApps.size();
			Collections.shuffle(helpApps);
			// The start is random in [0, len). Because bindHelpMenu increments first, the first
			// app shown is the one after it.
			currentIndex = (byte) (Math.random() * len);
		}
	}
}
