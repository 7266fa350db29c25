/*
 * Robolectric tests of the settings screen. The update tests start a small update server in a
 * separate Java process, read its port from the first line it prints and point ServerConfig at it,
 * then tap the update row and poll the main looper until the answer arrives, because the request
 * completes off the main thread. The server is stopped after each test, and some tests stop it
 * early to make a later request fail. The last test walks the other rows: copying an ID, showing
 * the channel and version, keeping the switch state and opening the website in the web view
 * activity.
 */
package gov.obvovik.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gov.obvovik.note.R;
import gov.obvovik.note.ServerConfig;
import gov.obvovik.note.ui.custom.SwitchButton;
import gov.obvovik.note.ui.dialog.UpgradeNoticeDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server process, set only by startServer and stopped after each test.
     */
    private Process server;

    /** Starts the update server of stubs/ as the README does and points the app at it. */
    private void startServer(int versionCode) throws Exception {
        // Uses the java launcher of the JVM running the tests, so no other Java installation is
        // needed.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Besides the version code, the arguments give the version name, message and download link
        // that the upgrade test checks.
        server = new ProcessBuilder(java, "stubs/updateserver/UpdateServer.java", "0", String.valueOf(versionCode),
                "2.0", "faster notes", "http://downloads.example/quill-2.0.apk").start();
        // Blocks until the server prints its first line; the text after "listening on " is the
        // port, so "listening on 8080" gives port 8080 in the update URL.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        ServerConfig.getInstance().checkUpdateUrl = "http://127.0.0.1:" + line.substring("listening on ".length()) + "/";
    }

    @After
    public void stopServer() throws Exception {
        // Waiting for the process to end makes sure the server is gone before the test goes on or
        // the next test starts; nothing happens if no server was started.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    private static SettingAct open() {
        return Robolectric.buildActivity(SettingAct.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    private static boolean waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Checks once before sleeping, then each round sleeps 50 ms of real time for the network
        // thread and advances the looper 50 ms; 20 seconds gives at most 400 rounds.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < seconds * 20 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            met = condition.getAsBoolean();
        }
        return met;
    }

    @Test
    public void aNewerVersionOpensTheUpgradeNoticeWhoseOkOpensTheDownload() throws Exception {
        // The server reports version code 2, above the app's build 1 shown in the last test, so an
        // upgrade notice is expected.
        startServer(2);
        SettingAct activity = open();
        activity.findViewById(R.id.update_rl).performClick();
        Intent[] started = new Intent[1];
        // The lambda stores the intent in a one-slot array because it cannot assign a local
        // variable.
        assertTrue(waitFor(20, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(UpgradeNoticeDialog.class.getName(), started[0].getComponent().getClassName());

        UpgradeNoticeDialog notice = Robolectric.buildActivity(UpgradeNoticeDialog.class, started[0]).setup().get();
        assertEquals("2.0", ((TextView) notice.findViewById(R.id.upgrade_version_name_tv)).getText().toString());
        assertEquals("faster notes", ((TextView) notice.findViewById(R.id.upgrade_mess_tv)).getText().toString());
        // OK opens the download link with ACTION_VIEW and closes the notice.
        notice.findViewById(R.id.ok_bt).performClick();
        Intent download = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://downloads.example/quill-2.0.apk", download.getDataString());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void theSameVersionShowsTheLatestLabelAndASecondTapSendsNothing() throws Exception {
        // The same version code as the app, so the latest-version label appears instead of a
        // notice.
        startServer(1);
        SettingAct activity = open();
        View label = activity.findViewById(R.id.checked_version_tv);
        activity.findViewById(R.id.update_rl).performClick();
        assertTrue(waitFor(20, label::isShown));

        // With the server gone, a second request would fail and toast; no toast and no new
        // activity within 2 seconds show the second tap sends nothing.
        stopServer();
        activity.findViewById(R.id.update_rl).performClick();
        waitFor(2, () -> ShadowToast.getLatestToast() != null);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withNoServerTheUpdateRowToastsTheNetworkFailure() throws Exception {
        // Starting and then stopping the server leaves a URL whose port no longer answers, so the
        // request fails.
        startServer(1);
        stopServer();
        SettingAct activity = open();
        activity.findViewById(R.id.update_rl).performClick();
        assertTrue(waitFor(20, () -> ShadowToast.getLatestToast() != null));
        assertEquals(app.getString(R.string.error_network_fail), ShadowToast.getTextOfLatestToast());
        // After a failure the latest-version label stays hidden.
        assertTrue(!activity.findViewById(R.id.checked_version_tv).isShown());
    }

    @Test
    public void theRowsCopyIdsToastTheChannelShowTheVersionKeepTheSwitchAndOpenTheWebsite() {
        SettingAct activity = open();
        // This row copies an ID to the clipboard and shows a toast whose text begins with that
        // prefix.
        activity.findViewById(R.id.wechat_rl).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("quillworks", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ID已复制"));

        activity.findViewById(R.id.website_logo_iv).performClick();
        assertEquals("来源于:  official", ShadowToast.getTextOfLatestToast());
        assertEquals("For Android V1.0   build 1",
                ((TextView) activity.findViewById(R.id.app_desc_tv)).getText().toString());

        // The switch's state is kept, so a newly opened settings screen shows it checked.
        activity.findViewById(R.id.switch_btn).performClick();
        assertTrue(((SwitchButton) open().findViewById(R.id.switch_btn)).isChecked());

        // The website row opens CustomWebView_Act, which loads the site in its web view.
        activity.findViewById(R.id.offical_website_rl).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebView_Act.class.getName(), page.getComponent().getClassName());
        CustomWebView_Act web = Robolectric.buildActivity(CustomWebView_Act.class, page).setup().get();
        assertEquals("http://www.quillworks.example",
                shadowOf((WebView) web.findViewById(R.id.forum_webview)).getLastLoadedUrl());
        // A volume-up key press must not close the web page.
        web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());
    }
}
