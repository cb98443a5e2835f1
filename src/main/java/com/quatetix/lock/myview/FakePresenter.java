/*
 * Shows full-screen fake lock screens in a shared, static WidgetContainer, and switches which of
 * four activity components is enabled. showScreen builds either a fingerprint-scan screen or a
 * force-close message. It wires a hidden gesture to onLongPress, and a back press or plain tap to
 * onCancel; dismissDialog detaches the container afterwards. getEnabledIndex and setActivityOrder
 * use the same index order for the four activities, so a value set by one is read back by the
 * other. All state is static, so every caller shares one container, one inflated view per screen
 * type and one pair of tap timestamps.
 */
package com.quatetix.lock.myview;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.lib.myview.WidgetContainer;
import com.quatetix.lock.Fakes1Activity;
import com.quatetix.lock.Fakes2Activity;
import com.quatetix.lock.Fakes3Activity;
import com.quatetix.lock.FristPatternActivity;
import com.quatetix.lock.R;
import com.quatetix.lock.utiles.Pref;

public class FakePresenter {
	//伪装锁
	public static final int FAKE_DISABLE = -1;
	public static final int FAKE_CLOSE = 1;
	public static final int FAKE_SCAN = 2;
	private static WidgetContainer container;
	private static Animation fadeAnimation;
	private static Animation scanAnimation;
	/**
	 * lastTapTime holds the latest single tap. doubleTapTime holds the time a second tap landed
	 * within a second of it, or 0 when no pair is pending.
	 */
	private static long lastTapTime, doubleTapTime;
	private static View close, fingerprint;
	private static AlertDialog dialog;
	
	public static int getEnabledIndex() {
		Class[] classes = new Class[] {
				FristPatternActivity.class,
				Fakes1Activity.class,
				Fakes2Activity.class,
				Fakes3Activity.class
		};
		// Returns the position of the first component explicitly set to enabled; a component left
		// in its default state does not match, and the result is 0 if none matches.
		int idx = 0;
		for (Class c : classes) {
			if (BaseApp.getAppContext().getPackageManager().getComponentEnabledSetting(
					new ComponentName(BaseApp.getAppContext(), c)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				return idx;
			}
			idx++;
		}
		return 0;
	}
	
	public static void setActivityOrder(int order) {
		// Each case enables the activity at getEnabledIndex position order and disables the other
		// three; any other value changes nothing.
		switch (order) {
		case 0:
			applyComponentStates(
					FristPatternActivity.class,
					Fakes3Activity.class,
					Fakes2Activity.class,
					Fakes1Activity.class);

			break;
		case 1:
			applyComponentStates(
					Fakes1Activity.class,
					Fakes2Activity.class,
					Fakes3Activity.class,
					FristPatternActivity.class);
			break;
		case 2:
			applyComponentStates(
					Fakes2Activity.class,
					Fakes1Activity.class,
					Fakes3Activity.class,
					FristPatternActivity.class);
			break;
		case 3:
			applyComponentStates(
					Fakes3Activity.class,
					FristPatternActivity.class,
					Fakes2Activity.class,
					Fakes1Activity.class);
			break;
		}
	}
	
	// Enables the first component and disables the rest
	private static void applyComponentStates(Class... order) {
		if (order.length > 0) {
			// DONT_KILL_APP keeps the app's process running while component states change.
			BaseApp.getAppContext().getPackageManager().setComponentEnabledSetting(
					new ComponentName(BaseApp.getAppContext(), order[0]),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			for (int i = 1; i < order.length; i++) {
				BaseApp.getAppContext().getPackageManager().setComponentEnabledSetting(
						new ComponentName(BaseApp.getAppContext(), order[i]),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
			}
		}
	}
	
	public static boolean isLockEnabled() {
		// Mode 0, which is also the default passed in, means the fake lock is off.
		return Pref.getFakeMode(0) != 0;
	}

	public static boolean isContainerShown() {
        return container != null && container.isShown();
    }

	public static void dismissDialog() {
	    // container is created only in showScreen, so this must not run before the first
	    // showScreen call.
	    container.detach();
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}
	
	public static void showScreen(final Context ctx, int type, final CharSequence appname,
                                  final Runnable onLongPress, final Runnable onCancel) {
		// Created once from the application context and reused by later calls, so it does not keep
		// the calling Context.
		if (container == null) {
            container = new WidgetContainer(ctx.getApplicationContext(), Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
			container.setBackgroundColor(ctx.getResources().getColor(R.color.background_bg));
		}
		container.attach();
		// Types other than the three constants leave the attached container as it was.
		switch (type) {
			case FakePresenter.FAKE_SCAN:
			case FAKE_DISABLE:
				Log.e("chfq","=====FAKE_SCAN2====");
				container.removeAllViews();
				if (fingerprint == null) {
					fingerprint = LayoutInflater.from(ctx.getApplicationContext()).inflate(R.layout.fingerprint, null, false);
					container.addView(fingerprint);
				}
				if (!fingerprint.isShown()) {
					container.addView(fingerprint);
				}
				fadeAnimation = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.fade_yoyo);
				scanAnimation = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.scan_line);
				fingerprint.findViewById(R.id.fingerprint2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long now = System.currentTimeMillis();
						// A tap within 1000 ms of the previous one arms the gesture. Any other
						// tap, including a third quick tap, starts a new pair.
						if (doubleTapTime == 0 && (now - lastTapTime) <= 1000) {
							doubleTapTime = now;
						} else {
							lastTapTime = now;
							doubleTapTime = 0;
						}
					}
				});
				// FAKE_DISABLE uses the same scan screen but also shows the tip text.
				if (type == FAKE_DISABLE)
					fingerprint.findViewById(R.id.tip).setVisibility(View.VISIBLE);
				else
					fingerprint.findViewById(R.id.tip).setVisibility(View.GONE);
				fingerprint.findViewById(R.id.bg_alpha_anim_target).startAnimation(fadeAnimation);
				fingerprint.findViewById(R.id.scan_line_anim_target).startAnimation(scanAnimation);
				View view = fingerprint.findViewById(R.id.fingerprint2);
				container.setWidgetListener(new WidgetContainer.IWidgetListener() {
					@Override
					public boolean onBackPressed() {
						// Back stops both animations before handing control to onCancel, and
						// returns true to consume the key.
						fadeAnimation.cancel();
						scanAnimation.cancel();
						onCancel.run();
						return true;
					}

					@Override
					public void onWidgetClicked() {
					}

					@Override
					public boolean onMenuPressed() {
						return false;
					}
				});
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Runs onLongPress only if the long press is reported within 1000 ms of
						// the second tap. For example, with taps at 0 and 500 ms and a long press
						// reported at 1200 ms, the gap is 700 ms and it passes. The gesture is
						// cleared either way.
						if (System.currentTimeMillis() - doubleTapTime <= 1000) {//长按事件
							fadeAnimation.cancel();
							scanAnimation.cancel();
							onLongPress.run();
						}
						doubleTapTime = 0;
						return true;
					}
				});
				break;

			case FakePresenter.FAKE_CLOSE:
				container.removeAllViews();
				if (close == null) {
					close = LayoutInflater.from(ctx.getApplicationContext()).inflate(R.layout.dialog_close2, null, false);
					container.addView(close);
				}
				if (!close.isShown()) {
					Log.e("chfq", "isShown");
					container.addView(close);
				}
				TextView msg = close.findViewById(R.id.close_tips);
				// The message string is formatted with the app name passed in.
				msg.setText(ctx.getString(R.string.fake_force_close, appname));
				container.setWidgetListener(new WidgetContainer.IWidgetListener() {
					@Override
					public boolean onBackPressed() {
						onCancel.run();
						return true;
					}

					@Override
					public void onWidgetClicked() {
					}

					@Override
					public boolean onMenuPressed() {
						return false;
					}
				});
				close.findViewById(R.id.exit_queren).setOnTouchListener(new View.OnTouchListener() {
					int downX = 0;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.setPressed(true);
								downX = (int)event.getX();
								break;
							case MotionEvent.ACTION_UP:
								// Only a horizontal drag of more than half the button's width runs
								// onLongPress. On a 200 px button, releasing 120 px from the down
								// point passes. A plain tap runs onCancel and is passed on to the
								// view's normal handling.
								if (v.isPressed() && (Math.abs(event.getX() - downX) > v.getWidth() * 0.5f)) {
                                    onLongPress.run();
                                    v.setPressed(false);
                                    break;
								}
								onCancel.run();
								return v.onTouchEvent(event);
							case MotionEvent.ACTION_CANCEL:
								v.setPressed(false);
								break;
							default:
								// Moves and other actions go to the view's own touch handling.
								return v.onTouchEvent(event);
						}
						return true;
					}
				});
				return;
		}
	}

}
