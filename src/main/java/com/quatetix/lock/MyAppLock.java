/*
 * Runs the main screen of an app locker. It hosts an AppsFragment that lists apps for the active
 * profile, in lock mode or, when the "hide" flag from the intent or saved state is set, in hide
 * mode. In lock mode, initViews also wires a floating menu for adding profiles, switching profiles
 * and toggling the widget, plus a looping card-flip animation that onPause ends and onResume
 * restarts. Each start shows a privacy dialog until "_privacy_" is set, then permission prompts,
 * while initViews picks between an update notice, a rating dialog and a bottom rating banner
 * counted in a private preferences file. onPause saves the profile, and onPostResume reloads it if
 * the stored active profile has changed.
 */
package com.quatetix.lock;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.quatetix.PermissionDialog;
import com.quatetix.api.lib.BaseApp;
import com.quatetix.api.lib.Utils;
import com.quatetix.api.lib.io.SafeDB;
import com.quatetix.lock.admob.AdmobUtil;
import com.quatetix.lock.myview.AppsFragment;
import com.quatetix.lock.myview.Help;
import com.quatetix.lock.myview.MessageBox;
import com.quatetix.lock.myview.MyMenu;
import com.quatetix.lock.utiles.MProfiles;
import com.quatetix.lock.utiles.PreData;
import com.quatetix.lock.utiles.Pref;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.i2p.aurorasl.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.aurorasl.ext.floatingactionbutton.FloatingActionsMenu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hideMode is set only by readIntent and restoreState, and initViews reads it to decide the whole
 * layout, so it must hold its final value before initViews runs.
 */
public class MyAppLock extends ClientActivity {

	/**
	 * Each animator turns pokerImage a quarter turn about Y in 1000 ms, and each one's end
	 * listener starts the next, so the four form an endless 4000 ms loop until animationStopped is
	 * set.
	 */
	private ObjectAnimator flipAnimator1, flipAnimator2, flipAnimator3, flipAnimator4;

	AppsFragment appsFragment;

	/**
	 * Saved under "hide" in onSaveInstanceState and read back in restoreState, so the mode
	 * survives recreation of the activity.
	 */
	boolean hideMode;

	@BindView(R.id.tutorial_slide_bg) View black_bg;
	@BindView(R.id.float_action_menu)public FloatingActionsMenu float_action_menu;
	/**
	 * The array follows the id list: [0] adds a profile, [1] switches profile and [2] toggles the
	 * widget. These fields are null until ButterKnife.bind runs in initViews.
	 */
	@BindViews({R.id.add_profile, R.id.switch_profile, R.id.switch_widget}) FloatingActionButton[] fabs;
	private Dialog dialog; //好评弹出对话框
	private SharedPreferences preferences; //好评弹出次数记录文件
	private int commentCount; //记录弹出卡片次数的计数器
	private boolean hasCommented; //记录是否在顶部card点击过好评，好评了就变为true，不再弹出卡片
	/**
	 * Created in initViews; onDestroy removes all of its pending callbacks and messages.
	 */
	private Handler handler;

	/**
	 * Every flip end listener checks this flag before starting the next quarter turn. onPause and
	 * onDestroy set it to true, and onResume clears it after a pause.
	 */
	boolean animationStopped = false;
	private ImageView pokerImage;
	private View passwordAdView;
	private AnimationDrawable animationDrawable;
	private FrameLayout animationLayout;
	private ImageView animationImage;

	/**
	 * The name of the profile the fragment is showing. It is read from SafeDB in initViews,
	 * changed by the switch dialog and onPostResume, and passed to saveProfile in onPause.
	 */
	private String profileName;
	private boolean paused = false;

	/**
	 * When PermissionDialog.isNeeded is true, it shows that dialog and sends its two callbacks to
	 * the usage access settings (request 102) or the overlay settings (request 101). Otherwise it
	 * requests storage and camera together with request code 1 if any of the three is missing.
	 * onActivityResult here acts on neither code.
	 */
	private void checkPermissions(){
		if (PermissionDialog.isNeeded(this)) {
			PermissionDialog permissionDialog = new PermissionDialog(this);
			permissionDialog.setCallback(new PermissionDialog.IPermissionCallback() {
				@Override
				public void onUsageAccess() {
					Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(intent, 102);
				}

				@Override
				public void onOverlay() {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					// The "package:" URI opens the overlay settings at this app's own entry rather
					// than the full list.
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 101);
				}
			});
			permissionDialog.show();
		}else {
			// All three are requested in one call even when only one is missing; ones already
			// granted come back granted without a prompt.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA}, 1);
			}
		}
	}

	/**
	 * Reads densityDpi of the default display, for example 480 on an xxhdpi phone. It feeds only
	 * the Dpi line of the feedback email.
	 */
	private int getScreenDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	/**
	 * Reached from onStart 1200 ms after each start. When "_privacy_" is false, checkPermissions
	 * runs from the dialog callback whatever isExit is, so the permission step always follows the
	 * privacy step.
	 */
	private void showPrivacyDialog(){
		if (!PreData.getBoolean(this, "_privacy_", false)) {
			PrivacyDialog privacyDialog = new PrivacyDialog(this);
			privacyDialog.setCallback(new ExitDialog.IExitCallback() {
				@Override
				public void onExit(boolean isExit) {
					checkPermissions();
				}

			});
			privacyDialog.show();
		}else {
			checkPermissions();
		}
	}

	// 翻牌动画
	private void startFlipAnimations() {
		// Angles run 0→-90→-180→-270→-360. The face is swapped at -90 and -270, where the card is
		// edge-on, so the swap cannot be seen, and -360 looks the same as 0, so restarting
		// animator 1 causes no jump.
		flipAnimator1 = ObjectAnimator.ofFloat(pokerImage, "rotationY", 0F, -90F);
		flipAnimator2 = ObjectAnimator.ofFloat(pokerImage, "rotationY", -90F, -180F);
		flipAnimator3 = ObjectAnimator.ofFloat(pokerImage, "rotationY", -180F, -270F);
		flipAnimator4 = ObjectAnimator.ofFloat(pokerImage, "rotationY", -270F, -360F);
		flipAnimator1.setDuration(1000);
		flipAnimator2.setDuration(1000);
		flipAnimator3.setDuration(1000);
		flipAnimator4.setDuration(1000);
		// Adding the listener just after start still catches the end, because onAnimationEnd is
		// delivered later on the main thread, not inside start.
		flipAnimator1.start();
		flipAnimator1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At -90 the card is edge-on, so the second face appears as it turns toward the
				// viewer.
				pokerImage.setImageResource(R.drawable.whitelist_poker2);
				if (!animationStopped) {
					flipAnimator2.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		flipAnimator2.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!animationStopped) {
					flipAnimator3.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		flipAnimator3.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The second edge-on point restores the first face before the last quarter turn
				// back to the start.
				pokerImage.setImageResource(R.drawable.whitelist_poker1);
				if (!animationStopped) {
					flipAnimator4.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		flipAnimator4.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!animationStopped) {
					flipAnimator1.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * black_bg is a scrim that is visible only while the menu is expanded: tapping it collapses
	 * the menu, and the update listener hides it again. Each fab tints its icon white and
	 * collapses the menu after acting. The cast requires each fab icon to be a BitmapDrawable,
	 * otherwise a ClassCastException is thrown.
	 */
	private void setupFloatingButtons() {
		black_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float_action_menu.collapse();
			}
		});

		float_action_menu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuCollapsed() {
				black_bg.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onMenuExpanded() {
				black_bg.setVisibility(View.VISIBLE);
			}
		});

		((BitmapDrawable) fabs[0].getIconDrawable()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		fabs[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(getApplicationContext(), AddProfiles.class), 2);
				float_action_menu.collapse();
			}
		});

		((BitmapDrawable) fabs[1].getIconDrawable()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		fabs[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Log.e("chfq", "==getString(R.string.switch_profile_to)==" + getString(R.string.switch_profile_to));
				String[] profileNames = MProfiles.getProfileNames();

				for (int i = 0; i < profileNames.length; i++) {
					Log.e("chfq", "==i==" + i + "==strings==" + profileNames[i]);
				}
				Log.e("chfq", "==profileName==" + profileName);
				Log.e("chfq", "==MProfiles.getActiveProfileIdx(profileName)==" + MProfiles.getActiveProfileIdx(profileName));
				AlertDialog.Builder builder = new AlertDialog.Builder(MyAppLock.this);
				// The checked row is the index of profileName among the names. The click handler
				// relies on getProfileNames() and getProfiles() sharing one order, since which
				// indexes both.
				builder.setSingleChoiceItems(MProfiles.getProfileNames(),
						MProfiles.getActiveProfileIdx(profileName),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("chfq", "==onClick==");
						// The fragment switches before profileName is updated; from then on,
						// onPause saves under the new name.
						appsFragment.switchProfile(
								MProfiles.getProfiles().get(which), serviceClient);
						dialog.dismiss();
						profileName = MProfiles.getProfileNames()[which];
						Toast.makeText(getApplicationContext(),
								getString(R.string.profile_switch_done, profileName),
								Toast.LENGTH_SHORT).show();
					}
				});
				builder.setTitle(getString(R.string.switch_profile_to));
				builder.create().show();
				float_action_menu.collapse();
			}
		});

		((BitmapDrawable) fabs[2].getIconDrawable()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		fabs[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The flag defaults to false, so the first tap turns the widget on. apply runs
					// before updateWidget, so if the service call throws, the stored flag stays
					// flipped, the exception is only printed and no toast appears.
					boolean widget_status = !Application.getPrefs().getBoolean("widget", false);

					Application.getPrefs().edit().putBoolean("widget", widget_status).apply();

					serviceClient.updateWidget();

					Toast.makeText(getApplicationContext(),
							widget_status ? R.string.widget_is_showing : R.string.widget_is_hide,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				float_action_menu.collapse();
			}
		});
	}

	/**
	 * Shows the overlay and starts its frame animation. After 4000 ms it calls AndroidSdk.w with
	 * "default", and 500 ms after that it stops and hides the overlay, about 4.5 s in all.
	 */
	private void playLoadingAnimation() {
		animationLayout.setVisibility(View.VISIBLE);
		animationImage.setBackgroundResource(R.drawable.whitelist_frame_animation_demo);
		// The cast holds only if whitelist_frame_animation_demo is an animation-list drawable.
		animationDrawable = (AnimationDrawable) animationImage.getBackground();

		animationDrawable.start();

		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AndroidSdk.w("default");
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animationDrawable.stop();
						animationLayout.setVisibility(View.GONE);
					}
				}, 500);
			}
		}, 4000);

	}

	/**
	 * Builds a full-screen rating dialog with three buttons. Each button dismisses it and calls
	 * Pref.setRated(); good also calls Share.rateApp, and bad opens the feedback email. The
	 * listeners read the dialog field only when clicked, after the field is assigned.
	 */
	private void showGoodDialog() {
		View v = View.inflate(this, R.layout.dialog_good, null);
		final TextView bad = (TextView)v.findViewById(R.id.main_bad);
		final TextView good = (TextView)v.findViewById(R.id.main_good);
		ImageView close = (ImageView) v.findViewById(R.id.good_close);

		good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Share.rateApp(MyAppLock.this);
				Pref.setRated();
			}
		});

		bad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				sendFeedbackEmail("feedback@mail.example");
				Pref.setRated();
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Pref.setRated();
			}
		});

		// The builder has no content; the view is set after show, once the window has been
		// created, and it replaces the default alert layout.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.add_dialog);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();


		// getRealMetrics includes the system bar areas, so with these sizes and the
		// hide-navigation flags the dialog covers the whole screen.
		DisplayMetrics displayMetrics  = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = displayMetrics.widthPixels;
		params.height = displayMetrics.heightPixels;
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// From KitKat on, IMMERSIVE_STICKY keeps the navigation bar hidden after a swipe briefly
		// reveals it; older versions only get LOW_PROFILE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(v);
	}

	/**
	 * Each call stores the count plus one before anything is shown. After 2000 ms the banner
	 * slides up 200 px into place over 2 s, and the fab menu rises by d104 to make room. Each
	 * banner button stores isHasComment, hides the banner and moves the menu back down by d104.
	 */
	private void showCommentBanner() {
		preferences.edit().putInt("isComment", commentCount + 1).apply();
		final RelativeLayout permanentGood = (RelativeLayout) findViewById(R.id.permanent_good);
		final TextView bad = (TextView)findViewById(R.id.main_bad);
		final TextView good = (TextView)findViewById(R.id.main_good);
		ImageView close = (ImageView) findViewById(R.id.main_good_close);

		new Handler().postDelayed(new Runnable() {
			@Override  public void run() {
				permanentGood.setVisibility(View.VISIBLE);

				// In hide mode the menu stays gone; in lock mode it appears together with the
				// banner rather than earlier in initViews.
				if(!hideMode)
					float_action_menu.setVisibility(View.VISIBLE);
				// The animation starts 200 px below the banner's resting offset and ends at that
				// offset, so the banner rises into place.
				ObjectAnimator animator = ObjectAnimator.ofFloat(permanentGood, "translationY", permanentGood.getTranslationY()+200, permanentGood.getTranslationY());
				ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(float_action_menu, "translationY", float_action_menu.getTranslationY(), float_action_menu.getTranslationY()-getResources().getDimensionPixelSize(R.dimen.d104));
				animator.setInterpolator(new OvershootInterpolator());
				moveAnimator.setInterpolator(new OvershootInterpolator());
				moveAnimator.setDuration(2000);
				animator.setDuration(2000);
				moveAnimator.start();
				animator.start();

			}
		}, 2000);

		//点击差评，进行反馈 true，不再弹出卡片
		bad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so isHasComment is stored before the click
				// returns. initViews reads it on the next launch.
				preferences.edit().putBoolean("isHasComment", true).commit();
				permanentGood.setVisibility(View.GONE);
				// Moves the menu down by the same d104 the banner animation raised it by.
				ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(float_action_menu, "translationY", float_action_menu.getTranslationY(), float_action_menu.getTranslationY()+getResources().getDimensionPixelSize(R.dimen.d104));
				moveAnimator.setDuration(2000);
				moveAnimator.setInterpolator(new BounceInterpolator());
				moveAnimator.start();
				sendFeedbackEmail("feedback@mail.example");
			}
		});

		//关闭好评卡片，true，不再弹出卡片
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preferences.edit().putBoolean("isHasComment", true).commit();
				permanentGood.setVisibility(View.GONE);
				ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(float_action_menu, "translationY", float_action_menu.getTranslationY(), float_action_menu.getTranslationY()+getResources().getDimensionPixelSize(R.dimen.d104));
				moveAnimator.setInterpolator(new BounceInterpolator());
				moveAnimator.setDuration(2000);
				moveAnimator.start();
			}
		});

		//点击好评，进行反馈 true，不再弹出卡片
		good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preferences.edit().putBoolean("isHasComment", true).commit();
				Share.rateApp(MyAppLock.this);
				permanentGood.setVisibility(View.GONE);
				ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(float_action_menu, "translationY", float_action_menu.getTranslationY(), float_action_menu.getTranslationY()+getResources().getDimensionPixelSize(R.dimen.d104));
				moveAnimator.setInterpolator(new BounceInterpolator());
				moveAnimator.setDuration(2000);
				moveAnimator.start();
			}
		});
	}

	@Override
	public List<SearchThread.SearchData> getSearchData() {
		// Before initViews has created the fragment, search data comes from the superclass.
		return appsFragment == null ? super.getSearchData() : appsFragment.getSearchData();
	}

	/**
	 * The two modes show different first two help rows (show/hide or unlock/lock), and the search
	 * row is the same in both.
	 */
	@Override protected boolean showHelp() {
		if (hideMode) {
			Help.bindHelpMenu(shareBar, helpScrollView,
				R.drawable.tutorial_check2, 0, R.string.help_show,
				R.drawable.tutorial_not_check2, 1, R.string.help_hide,
				R.drawable.ic_menu_search, 1, R.string.help_search_app);
		} else {
			Help.bindHelpMenu(shareBar, helpScrollView,
				R.drawable.tutorial_check, 0, R.string.help_unlock,
				R.drawable.tutorial_not_check, 1, R.string.help_lock,
				R.drawable.ic_menu_search, 1, R.string.help_search_app);

		}

		return true;
	}

	@Override protected void onSearchCancel() {
		if (appsFragment != null) appsFragment.onSearchResult(null);
	}

	/**
	 * Order matters: ButterKnife.bind must run before float_action_menu and fabs are used, and
	 * preferences must be loaded before the banner check at the end.
	 */
	@Override public void initViews() {
		setContentView(R.layout.mat_list_v_newest);
		String json = AndroidSdk.f();
		int giftFullSwitch = -1;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// giftFullSwitch stays -1 when the key is absent or the text is not valid JSON, since
			// the exception is only printed.
			giftFullSwitch = jsonObject.getInt("gift_full_switch");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		handler = new Handler();

		pokerImage = (ImageView) findViewById(R.id.password_main_ad);
		passwordAdView = findViewById(R.id.password_main_ad_view);
		animationLayout = (FrameLayout) findViewById(R.id.image_aniation_fl);
		animationImage = (ImageView) findViewById(R.id.image_aniation);
		ButterKnife.bind(this); // Fab menu

		final EditText search = (EditText) findViewById(R.id.search_edit_text);
		if (hideMode) {
			search.setVisibility(View.GONE);
			findViewById(R.id.main_recom).setVisibility(View.GONE);
			findViewById(R.id.main_recom1).setVisibility(View.VISIBLE);
			MyMenu.selected = 6;
			// Tools.isRooted runs on a worker thread; when the device is not rooted, a message
			// that cannot be cancelled is shown.
			new Thread() { @Override public void run() {
				if (!Tools.isRooted()) {
					MessageBox.Data data = new MessageBox.Data();
					data.cancelable = false;
					data.titleResId = -1;
					data.messageResId = R.string.phone_not_root;
					MessageBox.showMessage(MyAppLock.this, data);
				}
			}}.start();
		} else {
			search.setVisibility(View.VISIBLE);
			findViewById(R.id.main_recom).setVisibility(View.VISIBLE);
			findViewById(R.id.main_recom1).setVisibility(View.GONE);
			MyMenu.selected = 0;
		}

		setupTitle(hideMode ? R.string.hide_app : -1, hideMode ? R.drawable.title_back : R.drawable.ic_top_bar_category);

		// If nothing is stored yet, the profile defaults to "Default" with id 1.
		profileName = SafeDB.defaultDB().getString("active_profile", "Default");
		long profileId = SafeDB.defaultDB().getLong("active_profile_id", 1);

		// Looking the fragment up by tag first lets a recreated activity reuse the fragment the
		// FragmentManager restored instead of adding a second one. Arguments are set only on a new
		// fragment, so a restored one keeps the profile it was built with.
		appsFragment = (AppsFragment)getFragmentManager().findFragmentByTag("fragment");
		if (appsFragment == null) {
			appsFragment = new AppsFragment();
			Bundle bundle = new Bundle();
			bundle.putLong("profile_id", profileId);
			bundle.putString("profile_name", profileName);
			bundle.putBoolean("hide", hideMode);
			appsFragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.fragment_container,
				appsFragment, "fragment").commit();
		}

		// The floating menu, the flip loop and the card tap handler exist only in lock mode.
		if (!hideMode) {
			setupFloatingButtons();
			startFlipAnimations();
			passwordAdView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					playLoadingAnimation();
				}
			});
		}
		else
			float_action_menu.setVisibility(View.GONE);

		preferences = getSharedPreferences("permanentGood", Context.MODE_PRIVATE);
		commentCount = preferences.getInt("isComment", 0);
		hasCommented = preferences.getBoolean("isHasComment", false);

		// When usage access passes and storage is granted, at most one dialog appears: the update
		// notice if one is pending, otherwise the rating dialog when due. When neither is shown,
		// the rate counter is bumped instead. Missing storage permission leads to a request with
		// code 1.
		if(checkUsageAccess()){
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				if(Pref.hasUpdate()) {
					MessageBox.Data data = new MessageBox.Data();
					data.buttonMode = 2;
					data.themeResId = R.style.MessageBox;
					data.titleResId = R.string.update_title;
					data.positiveText = R.string.update;
					data.negativeText = R.string.later;
					data.message = Html.fromHtml(Pref.getUpdateMessage());
					// The positive button opens the store page for this package.
					data.positiveListener = (dialog, which) -> Utils.openStoreLink(BaseApp.getAppContext(), getPackageName());
					MessageBox.showMessage(this, data);
				}else {
					if(Pref.shouldShowRate()) {
						showGoodDialog();
					}else {
						Pref.increaseRateCount();
					}
				}
			}else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		}

		// Example: with a stored count of 0, this shows the banner and stores 1. A count of 2
		// shows it and stores 3, and on the next launch 3 fails the < 3 test. So the banner shows
		// on at most three launches, and fewer if isHasComment is set.
		if (commentCount >= 0 && commentCount < 3 && !hasCommented) {
			showCommentBanner();
		} else if(!hideMode){
			// When the banner is shown, the menu's visibility is set in the banner's delayed
			// runnable instead of here.
			float_action_menu.setVisibility(View.VISIBLE);
		}
	}

	@Override public void onSearchResult(ArrayList<SearchThread.SearchData> list) {
		if (appsFragment != null) appsFragment.onSearchResult(list);
	}

	public boolean checkUsageAccess() {
		// Usage access has no settings screen below Lollipop, so the check passes at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}

		if (Utils.hasUsageAccess(this)) {
			Intent usageAccess = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
			List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(usageAccess, 0);
			// This returns false only when usage access is needed and some activity can open the
			// usage access settings. With no such screen the check passes, so the prompts in
			// initViews are not blocked.
			return list.size() <= 0;
		} else return true;
	}

	/**
	 * ACTION_SENDTO with a mailto: URI limits the choice to email apps. The body carries the
	 * package, OS release, model, timezone, dpi and three AndroidSdk.e values. If no app can
	 * handle the intent, startActivity throws and a toast is shown instead.
	 */
	public void sendFeedbackEmail(String p_email){
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + p_email));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "(Android) - Feedback(2.6.3)");

		StringBuilder text = new StringBuilder(64);
		// The timezone uses the short non-daylight name, for example "PST" or "GMT+08:00".
		text.append("I want to suggest / complain that:")
			.append("\n \n \n \n \n \n \n \nThanks for your feedback, we will deal with your feedback as soon as possible.")
			.append("\nThe following informations is a key for us to solve your problem, please do not delete:")
			.append("\n===============================================")
			.append("\nApp = " ).append(getPackageName())
			.append("\nVersionname = 2.6.3")
			.append("\nVersioncode = 127")
			.append("\nAndroid Ver = " ).append(Build.VERSION.RELEASE)
			.append("\nModel = " ).append(Build.MODEL)
			.append("\nScreen size = " ).append(AndroidSdk.e(4)).append("*").append(AndroidSdk.e(5))
			.append("\nTimezone = " ).append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
			.append("\nDpi = " ).append(getScreenDensity())
			.append("\n Language = " ).append(AndroidSdk.e(6));

		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.setting_no_email), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 110 is handled, and only when the rating dialog has been built.
		if (requestCode == 110 && dialog != null) {
			dialog.dismiss();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On each creation this asks for the "default" ad and tracks an event once it is shown.
		AndroidSdk.showAd("default", new AdListener() {
			@Override
			public void onAdShown() {
				super.onAdShown();
				AndroidSdk.trackEvent("inter_unlock_self");
			}
		});
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * animationStopped is set before the animators are ended because end() delivers
	 * onAnimationEnd, and with the flag still false each listener would start the next quarter
	 * turn.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		if(animationDrawable != null) {
			animationDrawable.stop();
		}
		animationStopped = true;
		if(flipAnimator1 != null) {
			flipAnimator1.end();
		}
		if(flipAnimator2 != null) {
			flipAnimator2.end();
		}
		if(flipAnimator3 != null) {
			flipAnimator3.end();
		}
		if(flipAnimator4 != null) {
			flipAnimator4.end();
		}
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	@Override protected void onPause() {
		try {
			// The profile is saved only in lock mode; any exception, such as a missing fragment or
			// service, is printed and the pause goes on.
			if (!hideMode)
				appsFragment.saveProfile(profileName, serviceClient);
		} catch (Exception e) {
			e.printStackTrace();
		}
		paused = true;
		// The flag must be set before the end() calls below for the same reason as in onDestroy.
		// Ending them in order 1 to 4 leaves rotationY at -360 with the first face shown.
		animationStopped = true;
		if(flipAnimator1 != null) {
			flipAnimator1.end();
		}
		if(flipAnimator2 != null) {
			flipAnimator2.end();
		}
		if(flipAnimator3 != null) {
			flipAnimator3.end();
		}
		if(flipAnimator4 != null) {
			flipAnimator4.end();
		}
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// 3000 ms after each resume, this rereads active_profile. If another screen changed it,
		// the fragment switches to that profile and profileName takes the new name; refresh() runs
		// in every case.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				String newProfileName = SafeDB.defaultDB().getString("active_profile", "Default");
				if (!newProfileName.equals(profileName)) {
					appsFragment.switchProfile(
						MProfiles.getProfiles().get(
							MProfiles.getActiveProfileIdx(newProfileName)), serviceClient);
					profileName = newProfileName;
				}

				refresh();
			}
		}, 3000);
	}

	@Override protected void onResume() {
		super.onResume();
		// The first flip loop is started by initViews. Restarting here only after a pause keeps
		// two loops from running on pokerImage. paused is never cleared once set.
		if (paused) {
			animationStopped = false;
			startFlipAnimations();
		}
	}

	@Override protected void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		// restoreState reads this back under the same "hide" key.
		b.putBoolean("hide", hideMode);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		// A sync runs only when MProfiles reports it is needed; failures are printed and the
		// connection stands.
		if (MProfiles.needsSync()) {
			try {
				serviceClient.sync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the privacy check and the permission prompts after it are
		// repeated each time the activity comes to the foreground.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				showPrivacyDialog();
			}
		}, 1200);
		AdmobUtil.getInstance().init(getApplicationContext());
	}

	@Override protected void readIntent(Intent intent) {
		// A missing extra means lock mode.
		hideMode = intent.getBooleanExtra("hide", false);
	}

	@Override protected void restoreState(Bundle bundle) {
		// An absent key also gives false, so lock mode.
		hideMode = bundle.getBoolean("hide");
	}
}
