/*
 * Robolectric tests drive the app from launch through the splash to the top category screen, and
 * through the first-run dialogs: licence, usage-data question and service-end notice. Each test
 * starts the app through AppHost, moves the clock with advance, and answers dialogs by their
 * buttons. The tests then check what each answer leaves in the app's preferences and what shows
 * next. Helpers read and write those preferences, restart the app after finishing every activity,
 * probe analytics by logging an event and reading the log, and dispatch raw touch sequences.
 */
package com.epson.homecraftlabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.epson.homecraftlabel.catalog.CatalogInfo;
import com.epson.homecraftlabel.common.FileReadManager;
import com.epson.homecraftlabel.printlog.PrintlogContainer;
import com.epson.homecraftlabel.printlog.PrintlogTaskManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The start and its first-run gates: splash, licence, usage-data consent, service-end notice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Milliseconds in one day, 86,400,000; it places the stored notice time just inside or just
     * outside the 14-day window.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The Robolectric application; every preference read and the print log queue go through it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void splashThenTopScreenWithPanelsAndSlideshowFromTheShippedCatalog() {
        // The splash is still current at 1800 ms and gone by 2100 ms, so its delay lies between
        // 1.8 and 2.1 s of clock time.
        AppHost host = AppHost.start();
        assertTrue(host.current() instanceof SplashScreenActivity);
        host.advance(Duration.ofMillis(1800));
        assertTrue(host.current() instanceof SplashScreenActivity);
        host.advance(Duration.ofMillis(300));
        Activity top = host.current();
        assertTrue(top instanceof TopCategoryActivity);
        // Only the top screen remains, so the splash finished instead of staying beneath it.
        assertEquals(1, host.stack().size());

        List<Object> names = new ArrayList<>();
        // Each top category is a map whose "Category" entry is its identifier; four are expected,
        // in this order.
        for (Map<String, Object> category : BaseApplication.getInstance().getTopCategories()) {
            names.add(category.get("Category"));
        }
        assertEquals(Arrays.asList("Main_Recommendation", "Main_Home_organizing", "Main_Name_labels",
                "Main_Shop_and_decoration"), names);
        CatalogInfo catalog = BaseApplication.getInstance().getCatalogInfo();
        int templates = 0;
        // The template count is summed over every read manager of the catalog, ten in all for the
        // shipped catalog.
        for (FileReadManager manager : catalog.getCatalogReadManager()) {
            templates += manager.getFileCount();
        }
        assertEquals(10, templates);
        // Cell row0_col0 holds the slideshow pager, so only the other three cells carry category
        // labels.
        assertEquals("Home organizing", text(top, R.id.text_row0_col1));
        assertEquals("Name labels", text(top, R.id.text_row1_col0));
        assertEquals("Shop and decoration", text(top, R.id.text_row1_col1));

        // The slideshow: the four featured templates and a copy of the first, moving every 3 s.
        host.passFirstRun(true);
        ViewPager pager = top.findViewById(R.id.image_row0_col0);
        assertEquals(5, pager.getAdapter().getCount());
        // The 5-second limit leaves room for one 3-second step and fails if the pager never moves
        // off item 0.
        host.waitFor(() -> pager.getCurrentItem() == 1, Duration.ofSeconds(5));
    }

    @Test
    public void licenceOkSavesTheAgreementAndAsksAboutUsageData() {
        AppHost host = AppHost.start();
        // 2100 ms passes the splash, and the licence dialog is then the only one showing.
        host.advance(Duration.ofMillis(2100));
        assertEquals(1, host.showingDialogs().size());
        assertTrue(host.visibleTexts().contains("License agreement"));
        assertTrue(String.join("\n", host.visibleTexts()).contains("Licence agreement (placeholder)"));

        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings().getBoolean("license_is_agreed", false));
        // The stored id is 36 characters of uppercase hex digits and hyphens, the string form of a
        // UUID.
        assertTrue(settings().getString("uuid", "").matches("[0-9A-F-]{36}"));
        assertTrue(host.visibleTexts().contains("Send usage data"));
    }

    @Test
    public void licenceCancelClosesTheTopScreenAndTheNextStartAsksAgain() {
        AppHost host = AppHost.start();
        host.advance(Duration.ofMillis(2100));
        // Cancel finishes the top screen and stores no agreement, so the start at 109 shows the
        // licence again.
        host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.stack().isEmpty());
        assertFalse(settings().getBoolean("license_is_agreed", false));

        host = AppHost.start();
        host.advance(Duration.ofMillis(2100));
        assertTrue(host.visibleTexts().contains("License agreement"));
    }

    @Test
    public void usageDataCancelStoresTheRefusalAndStopsAnalytics() {
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        assertFalse(settings().getBoolean("allow_usage_survey", true));
        // This flag is true after either answer to the usage question, as this test and the one
        // below both check.
        assertTrue(settings().getBoolean("LocalConnotationContents", false));
        assertFalse(analyticsCollects());
    }

    @Test
    public void informationSwitchOffStopsAnalyticsAndEmptiesThePrintLogQueue() {
        // One online, error-free printer with 12 mm tape, so a current device can be found within
        // 8 s.
        AppHost.writePrinters("[{\"name\": \"LW-600P\", \"Serial Number\": \"P1\", \"usbmdl\": \"LW-600P\","
                + " \"resolution\": 180, \"tapeWidthMM\": 12, \"online\": true, \"error\": 0, \"jobError\": 0}]");
        AppHost host = AppHost.start();
        host.passFirstRun(true);
        assertTrue(settings().getBoolean("allow_usage_survey", false));
        assertTrue(settings().getBoolean("LocalConnotationContents", false));
        host.waitFor(() -> BaseApplication.getInstance().getCurrentDeviceInfo() != null, Duration.ofSeconds(8));
        PrintlogTaskManager queue = new PrintlogTaskManager(mApp);
        // An entry is queued so that turning usage off can be seen emptying the queue, from 1 to
        // 0.
        queue.addContainer(new PrintlogContainer(50));
        assertEquals(1, queue.selectCount());

        host.click(R.id.image_view_information);
        SwitchCompat usage = host.current().findViewById(R.id.usage_survey_switch);
        assertTrue(usage.isChecked());
        // A slide of 0 is a plain tap, which flips the switch off at once without asking.
        touch(host, usage, 0);
        assertFalse(usage.isChecked());
        assertFalse(settings().getBoolean("allow_usage_survey", true));
        assertFalse(analyticsCollects());
        assertEquals(0, queue.selectCount());

        // On again asks first: Cancel leaves it off, OK turns it on.
        touch(host, usage, 0);
        assertTrue(host.visibleTexts().contains("Send usage data"));
        host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(usage.isChecked());
        assertFalse(settings().getBoolean("allow_usage_survey", true));
        touch(host, usage, 0);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(usage.isChecked());
        assertTrue(settings().getBoolean("allow_usage_survey", false));
        assertTrue(analyticsCollects());

        // A touch that slides off the switch changes nothing and blocks nothing: the privacy row
        // still opens, and the screen opened again asks nothing.
        touch(host, usage, 400);
        // The slide ends off the view, so the switch stays on.
        assertTrue(usage.isChecked());
        host.click(R.id.privacy_statement);
        // The privacy row opens something outside the app, recorded as one outside intent.
        assertEquals(1, host.outsideIntents().size());
        host.pressBack();
        host.click(R.id.image_view_information);
        // With usage already on, opening the information screen again shows no dialog.
        assertNull(host.topDialog());
    }

    @Test
    public void serviceEndNoticeShowsOnceEveryFourteenDays() {
        AppHost host = AppHost.start();
        host.advance(Duration.ofMillis(2100));
        // The first OK agrees to the licence; the second answers yes to the usage question, after
        // which the notice shows.
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        long shown = noticeShownAt();
        // The notice time is stored as the current clock, within 60 s of now.
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60_000);
        assertTrue(noticeText(host).contains("Service notice (placeholder)"));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(host.topDialog());

        // A later start within 14 days shows nothing but asks for the printer permissions; one after
        // 14 days shows the notice again.
        assertTrue(host.outsideIntents().isEmpty());
        host = startAgainAfterSplash(host);
        assertNull(host.topDialog());
        // The permission request intent names its permissions in this extra, and BLUETOOTH_SCAN
        // must be among them.
        assertTrue(Arrays.asList(host.outsideIntents().get(0).getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.BLUETOOTH_SCAN));
        // Shown 14 days minus one minute ago is still inside the window, so no notice appears.
        setNoticeShownAt(System.currentTimeMillis() - 14 * DAY + 60_000);
        host = startAgainAfterSplash(host);
        assertNull(host.topDialog());
        // Shown 14 days plus one minute ago is outside it, so the notice shows and its time is
        // stored again (193).
        setNoticeShownAt(System.currentTimeMillis() - 14 * DAY - 60_000);
        host = startAgainAfterSplash(host);
        assertTrue(noticeText(host).contains("Service notice (placeholder)"));
        assertTrue(noticeShownAt() > System.currentTimeMillis() - 60_000);
    }

    @Test
    public void anUnansweredUsageQuestionComesBackBeforeTheNotice() {
        AppHost host = AppHost.start();
        host.advance(Duration.ofMillis(2100));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The question may be cancelled (Back) without an answer: it is asked again at the next start.
        host.topDialog().cancel();
        // Settle lets the cancel's follow-up work run before the checks.
        host.settle();
        assertNull(host.topDialog());
        // The notice does not show while the usage question is unanswered.
        assertNull(noticeText(host));

        host = startAgainAfterSplash(host);
        assertTrue(host.visibleTexts().contains("Send usage data"));
        assertFalse(host.visibleTexts().contains("License agreement"));
        // Cancelling stores nothing, not even false, which is why the question comes back.
        assertFalse(settings().contains("allow_usage_survey"));
    }

    // ----- helpers -----

    private SharedPreferences settings() {
        // The app's own preference file, separate from the default preferences that hold the
        // notice time.
        return mApp.getSharedPreferences("homecraftlabel_user_settings", Context.MODE_PRIVATE);
    }

    private long noticeShownAt() {
        // Returns 0 when no time has been stored.
        return PreferenceManager.getDefaultSharedPreferences(mApp).getLong("ShowDiscontinuationNoticeDateTime", 0);
    }

    private void setNoticeShownAt(long time) {
        // commit writes synchronously, so the next start already reads the new time.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putLong("ShowDiscontinuationNoticeDateTime", time).commit();
    }

    /** The app's task ends (its activities finish) and the launcher starts it again. */
    private static AppHost startAgain(AppHost host) {
        // Finishing every activity ends the task; settle lets the finishes complete before the new
        // start.
        for (Activity activity : host.stack()) {
            activity.finish();
        }
        host.settle();
        return AppHost.start();
    }

    private static AppHost startAgainAfterSplash(AppHost host) {
        AppHost next = startAgain(host);
        // 2100 ms passes the splash; the check makes sure callers inspect dialogs on the top
        // screen.
        next.advance(Duration.ofMillis(2100));
        assertTrue(next.current() instanceof TopCategoryActivity);
        return next;
    }

    /** Whether the analytics stand-in logs an event now. */
    private boolean analyticsCollects() {
        // The log is cleared first, so only the probe's own entries count.
        ShadowLog.clear();
        FirebaseAnalytics.getInstance(mApp).logEvent("probe", null);
        return !ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty();
    }

    /** The text of the page the showing dialog's WebView loaded, or null when none shows. */
    private static String noticeText(AppHost host) {
        // The instanceof check is also false when no dialog shows at all.
        if (!(host.topDialog() instanceof AlertDialog)) {
            return null;
        }
        WebView webView = AppHost.find(host.topDialog().getWindow().getDecorView(), WebView.class);
        // Reads the data of the WebView's last loadDataWithBaseURL call through its Robolectric
        // shadow.
        return webView == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A finger put down in the middle of the view that moves down by slide pixels before it lifts:
     * 0 is a tap, and a slide past the view's edge leaves it.
     */
    private static void touch(AppHost host, View view, float slide) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // DOWN is at the centre; MOVE and UP are at y + slide, 25 ms apart. For example, a
            // slide of 400 from the centre passes the bottom edge of any view shorter than 800 px.
            MotionEvent event = MotionEvent.obtain(now, now + i * 25, actions[i], x, i == 0 ? y : y + slide, 0);
            view.dispatchTouchEvent(event);
            // Each event goes back to the pool once it has been dispatched.
            event.recycle();
        }
        // Settle runs the work posted by the touch before the caller's assertions.
        host.settle();
    }
}
