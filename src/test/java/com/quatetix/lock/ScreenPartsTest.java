/*
 * Robolectric checks of smaller screen parts: the help panel's rate, share and support buttons,
 * the side menu on the main screen, and the privacy consent dialog. Each test starts from
 * TestApp.fresh and mounted storage. The activities that were started are popped one at a time
 * from the application's shadow, so the checks must follow the order of the clicks.
 */
package com.quatetix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.quatetix.lock.utiles.PreData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class ScreenPartsTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.mountStorage();
    }

    private static Intent nextStarted() {
        // Each call removes the oldest started activity, so it must be called once per click, in
        // the order of the clicks.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theHelpPanelsButtonsRateShareAndMail() {
        Activity screen = Robolectric.buildActivity(ExploresCommonFolder.class).setup().get();
        View panel = screen.findViewById(R.id.help_scroll_view);
        // The panel stays hidden until the help button is pressed.
        assertEquals(View.GONE, panel.getVisibility());
        screen.findViewById(R.id.help).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        screen.findViewById(R.id.rate).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link points at this app's store page by its package name.
        assertTrue(rate.getDataString().endsWith("details?id=" + screen.getPackageName()));

        screen.findViewById(R.id.share).performClick();
        // Sharing goes through a chooser, whose EXTRA_INTENT carries the actual ACTION_SEND
        // intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(screen.getPackageName()));

        screen.findViewById(R.id.support).performClick();
        Intent mail = nextStarted();
        assertEquals("mailto:" + screen.getString(R.string.support_email), mail.getDataString());
    }

    @Test
    public void theSideMenuOpensTheScreenOfAnEntry() {
        // With the choreographer paused, frame callbacks only run as the main looper's clock
        // advances, so the screen's delayed work happens only when the test moves time.
        ShadowChoreographer.setPaused(true);
        MyAppLock main = Robolectric.buildActivity(MyAppLock.class).setup().get();
        main.findViewById(R.id.title).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 4, the fifth in the menu, is expected to open ThemesActivity.
        menu.getListView().performItemClick(null, 4, 4);

        assertEquals(ThemesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void agreeingToThePrivacyDialogStoresConsent() {
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(MyAppLock.class).setup();
        // The privacy dialog appears after a delay, and 1500 ms of clock in 10 ms steps is enough
        // to show it.
        TestApp.elapse(1500);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        // Consent is stored under "_privacy_" only when the user agrees, so it is still false
        // here.
        assertFalse(PreData.getBoolean(RuntimeEnvironment.getApplication(), "_privacy_", false));

        privacy.findViewById(R.id.agree).performClick();
        assertTrue(PreData.getBoolean(RuntimeEnvironment.getApplication(), "_privacy_", false));
        assertFalse(privacy.isShowing());
    }
}
