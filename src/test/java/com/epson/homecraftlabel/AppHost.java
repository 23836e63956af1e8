package com.epson.homecraftlabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.epson.homecraftlabel.services.PrinterService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part that Robolectric leaves out, and no more: it starts the app from its
 * launcher intent, launches each activity the app starts (keeping a back stack), resumes the one
 * below when the top finishes, and creates PrinterService so that the app's bindService gets its
 * binder. Intents for other apps are kept, unlaunched, in {@link #outsideIntents()}.
 */
public class AppHost {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Intent> mOutsideIntents = new ArrayList<>();
    private ServiceController<PrinterService> mService;
    private File mScreenshotDir;
    private int mScreenshotCount;

    /** Starts the app the way a tap on its launcher icon does. */
    public static AppHost start() {
        // A new process: the app's static "already running" flag starts clear.
        BaseApplication.clearAlreadyRunning();
        AppHost host = new AppHost();
        host.providePrinterService();
        Intent launch = host.mApp.getPackageManager().getLaunchIntentForPackage(host.mApp.getPackageName());
        host.launch(launch);
        host.settle();
        return host;
    }

    private void providePrinterService() {
        Intent intent = new Intent(mApp, PrinterService.class);
        mService = Robolectric.buildService(PrinterService.class, intent).create();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(mApp, PrinterService.class), mService.get().onBind(intent));
    }

    public PrinterService printerService() {
        return mService.get();
    }

    /** The resumed activity. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T current() {
        return mStack.isEmpty() ? null : (T) mStack.get(mStack.size() - 1).get();
    }

    /** The activities that are alive, bottom first. */
    public List<Activity> stack() {
        List<Activity> activities = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : mStack) {
            activities.add(controller.get());
        }
        return activities;
    }

    public List<Intent> outsideIntents() {
        return mOutsideIntents;
    }

    /** The Back key on the resumed activity. */
    public void pressBack() {
        current().onBackPressed();
        settle();
    }

    /** Taps a view and lets what it starts run. */
    public void click(View view) {
        view.performClick();
        settle();
    }

    public void click(int viewId) {
        View view = current().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("no view " + mApp.getResources().getResourceEntryName(viewId)
                    + " on " + current().getClass().getSimpleName());
        }
        click(view);
    }

    /** The dialog showing on top, or null. */
    public Dialog topDialog() {
        List<Dialog> dialogs = showingDialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog showing on top. */
    public void clickDialogButton(int which) {
        Dialog dialog = topDialog();
        if (!(dialog instanceof AlertDialog)) {
            throw new AssertionError("no alert dialog shows, top dialog: " + dialog);
        }
        click(((AlertDialog) dialog).getButton(which));
    }

    /**
     * Lets the splash pass and answers the first-run dialogs as a person does: the licence (OK),
     * the usage-data question (OK when consenting, else Cancel) and the service-end notice (OK).
     */
    public void passFirstRun(boolean consent) {
        advance(Duration.ofMillis(2100));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(consent ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        if (topDialog() != null) {
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** Writes the printer list the SDK stand-in reads (its default place under the files folder). */
    public static void writePrinters(String json) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lwprint/printers.json");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a broadcast the way the system does: each receiver registered for it gets it with the
     * context it registered from (Robolectric hands it the sender's context).
     */
    public void systemBroadcast(Intent intent) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(mApp).getRegisteredReceivers()) {
            if (wrapper.intentFilter.matchAction(intent.getAction())) {
                Context context = wrapper.context instanceof ContextWrapper ? wrapper.context
                        : ReflectionHelpers.callInstanceMethod(wrapper.context, "getOuterContext");
                wrapper.broadcastReceiver.onReceive(context, intent);
            }
        }
        settle();
    }

    /** A double tap at the middle of a view, as a finger does it. */
    public void doubleTap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 150, t + i / 2 * 150 + i % 2 * 50, actions[i], x, y, 0));
        }
        settle();
    }

    /** The first view of the type in a view tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper and the app's worker threads run until nothing more happens. */
    public void settle() {
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 5; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= handleStartedActivities();
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
                sleep(10);
            }
        }
    }

    /** Lets time pass on the main looper (delayed posts run), settling on the way. */
    public void advance(Duration duration) {
        long step = 100;
        for (long passed = 0; passed < duration.toMillis(); passed += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, duration.toMillis() - passed)));
            settle();
        }
    }

    /** Settles until the condition holds, letting up to the given time pass on the main looper. */
    public void waitFor(BooleanSupplier condition, Duration limit) {
        for (long passed = 0; !condition.getAsBoolean(); passed += 100) {
            if (passed > limit.toMillis()) {
                throw new AssertionError("condition not met within " + limit);
            }
            sleep(20);
            advance(Duration.ofMillis(100));
        }
    }

    /** The person leaves the app (the screen is paused and stopped) until the condition holds, then comes back. */
    public void leaveUntil(BooleanSupplier condition, Duration limit) {
        ActivityController<? extends Activity> top = mStack.get(mStack.size() - 1);
        top.pause().stop();
        waitFor(condition, limit);
        top.restart().resume();
        settle();
    }

    private boolean handleStartedActivities() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent() != null ? next.getComponent()
                    : next.resolveActivity(mApp.getPackageManager());
            if (component != null && component.getPackageName().equals(mApp.getPackageName())) {
                launch(next.setComponent(component));
            } else {
                mOutsideIntents.add(next);
            }
            changed = true;
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mStack.get(i);
            if (controller.get().isFinishing()) {
                // One below the top was paused and stopped when the next one came over it.
                if (i == mStack.size() - 1) {
                    controller.pause();
                    if (i > 0) {
                        mStack.get(i - 1).restart().start().resume().topActivityResumed(true);
                    }
                    controller.stop();
                }
                mStack.remove(i);
                controller.destroy();
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Class<? extends Activity> activityClass;
        try {
            activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        mStack.add(controller);
        controller.setup();
        if (below != null) {
            below.stop();
        }
    }

    // ----- what a person sees: screenshots and the texts shown -----

    /** Where screenshots go; the system property start.screens, else target/screens. */
    private File screenshotDir() {
        if (mScreenshotDir == null) {
            mScreenshotDir = new File(System.getProperty("start.screens", "target/screens"));
            mScreenshotDir.mkdirs();
        }
        return mScreenshotDir;
    }

    /** Writes a PNG of the resumed screen and of each dialog showing over it; returns the files. */
    public List<File> screenshot(String name) {
        List<File> files = new ArrayList<>();
        files.add(writePng(current().getWindow().getDecorView(), name));
        for (Dialog dialog : showingDialogs()) {
            files.add(writePng(dialog.getWindow().getDecorView(), name + "-dialog"));
        }
        return files;
    }

    public List<Dialog> showingDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog shown twice (by its fragment and by itself) is listed twice.
            if (dialog.isShowing() && !dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private File writePng(View view, String name) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(screenshotDir(), String.format("%02d-%s.png", ++mScreenshotCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The texts of the visible text views of the resumed screen and its dialogs. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(current().getWindow().getDecorView(), texts);
        for (Dialog dialog : showingDialogs()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Fails unless the laid-out view shows its whole text: every line fits its width, all lines its height. */
    public static void assertShowsWhole(TextView view) {
        Layout layout = view.getLayout();
        int width = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
        int height = view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom();
        String shown = "\"" + view.getText() + "\" in " + view.getWidth() + " x " + view.getHeight() + " px, "
                + (layout == null ? "not laid out" : layout.getLineCount() + " lines");
        if (layout == null || layout.getHeight() > height) {
            throw new AssertionError(shown);
        }
        for (int line = 0; line < layout.getLineCount(); line++) {
            if (layout.getLineWidth(line) > width) {
                throw new AssertionError(shown);
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
