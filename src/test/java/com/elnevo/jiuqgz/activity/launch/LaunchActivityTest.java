/*
 * Drives the launch screen against a mock version server. It covers the privacy dialog on first
 * run, its three buttons, going home when no update is offered, staying put when one is, and the
 * home address built from saved preferences. Each launch queues one server answer and points the
 * version_url preference at the server before the activity starts.
 */
package com.elnevo.jiuqgz.activity.launch;

import android.content.Intent;
import android.widget.CheckBox;

import com.elnevo.jiuqgz.R;
import com.elnevo.jiuqgz.activity.home.HomeActivity;
import com.elnevo.jiuqgz.activity.webview.EditWebViewActivity;
import com.elnevo.jiuqgz.utils.SharedPreferencesUtil;
import com.elnevo.jiuqgz.view.PrivacyAgreeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static android.os.Looper.getMainLooper;
import static com.elnevo.jiuqgz.Pages.await;
import static com.elnevo.jiuqgz.Pages.lastLoadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * One mock server per test instance, shut down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    private LaunchActivity launch(int newestVersionCode) {
        // Builds the version answer; the tests use 1 for no update and 2 for an update.
        return launch("{\"versionCode\":" + newestVersionCode + ",\"url\":\"https://h5.example.com/app.apk\"}");
    }

    private LaunchActivity launch(String versionAnswer) {
        server.enqueue(new MockResponse().setBody(versionAnswer));
        // Written before the activity is built, so its version check goes to the mock server.
        SharedPreferencesUtil.putString("app", "version_url", server.url("/version").toString());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Runs main-thread work posted during setup, such as showing the dialog.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static PrivacyAgreeDialog privacyDialog() {
        // Casts the most recent dialog, so it is only valid while the privacy dialog is the latest
        // one shown.
        return (PrivacyAgreeDialog) ShadowDialog.getLatestDialog();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void firstRunAsksForAgreementThenGoesHomeAfterTwoSeconds() throws Exception {
        LaunchActivity activity = launch(1);
        PrivacyAgreeDialog dialog = privacyDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.right).performClick();
        // Without the box ticked, agreeing shows a toast and keeps the dialog up.
        assertEquals("需同意该隐私政策", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((CheckBox) dialog.findViewById(R.id.agree)).setChecked(true);
        dialog.findViewById(R.id.right).performClick();
        assertFalse(dialog.isShowing());
        // Agreement is stored, so a later launch skips the dialog.
        assertTrue(SharedPreferencesUtil.getBoolean("app", "isAgree", false));

        // Each round advances the main looper by 500 ms of fake time so the delayed move home can
        // happen; await gives up after 100 rounds.
        await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.isFinishing();
        });
        // Exactly one version request was made for the launch.
        assertEquals(1, server.getRequestCount());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeCloses() {
        LaunchActivity activity = launch(1);
        privacyDialog().findViewById(R.id.left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readLinkOpensThePrivacyPageWithItsBar() {
        LaunchActivity activity = launch(1);
        privacyDialog().findViewById(R.id.read).performClick();
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditWebViewActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(activity.getString(R.string.privary_url), it.getStringExtra("url"));
        assertFalse(it.getBooleanExtra("isNavgationBarHidden", true));
    }

    @Test
    public void laterRunSkipsTheDialogAndANewerVersionKeepsTheLaunchScreen() throws Exception {
        SharedPreferencesUtil.putBoolean("app", "isAgree", true);
        LaunchActivity activity = launch(2);
        // Other dialogs may have been shown; only the privacy dialog must be absent.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof PrivacyAgreeDialog));

        // The update dialog follows the network callback thread, so the test waits for it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Three seconds of fake time pass without the activity finishing or starting anything, so
        // the update dialog holds the launch screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBadVersionAnswerGoesOnHome() throws Exception {
        SharedPreferencesUtil.putBoolean("app", "isAgree", true);
        // A non-JSON body counts as no update.
        LaunchActivity activity = launch("<html>维护中</html>");
        await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.isFinishing();
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeLoadsTheSavedAreaAtTheGivenTab() {
        SharedPreferencesUtil.putString("app", "area_pinyin_name", "huaxi");
        // Builds HomeActivity directly with tab 3 and checks that the loaded address carries both
        // the saved area and that tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("menuIndex", 3)).setup().get();
        assertEquals("https://h5.example.com/jiuqgz/huaxi/index.html#/?menuIndex=3", lastLoadedUrl(home));
    }
}
