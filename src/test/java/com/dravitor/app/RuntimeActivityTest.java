/*
 * Robolectric tests that drive RuntimeActivity through touches on its full-screen scene view and
 * check what that view draws. Each test launches the activity, then taps at fixed fractions of the
 * view's size: one spot opens the duration picker and one starts or pauses the countdown. Time
 * moves only when the main looper is idled, so each countdown tick the tests expect comes from a
 * seconds() call. Each check renders a fresh frame and compares the strings drawn, in order, with
 * the timer label first and then any button word.
 */
package com.dravitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RuntimeActivityTest {
    /**
     * Drawn as the button word only while the countdown runs; the lists below lack it when idle,
     * paused or finished.
     */
    private static final String PAUSE = "Ⅱ  Pause";

    private ActivityController<RuntimeActivity> controller;
    private View view;

    /** Records the words the view draws: the timer label and the button's word. */
    private static final class TextCanvas extends Canvas {
        /**
         * Kept in drawText call order, so expected lists read label first, then button word.
         */
        final List<String> texts = new ArrayList<>();
        final Bitmap bitmap;

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            // Still drawn so the bitmap's pixels can be checked too.
            super.drawText(text, x, y, paint);
        }
    }

    @Before
    public void launch() {
        // setup() runs the activity to resumed and lays the view out, so its width and height are
        // non-zero for frame() and tap().
        controller = Robolectric.buildActivity(RuntimeActivity.class).setup();
        view = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private TextCanvas frame() {
        // A new bitmap each call keeps earlier frames from leaking pixels or texts into this one.
        final TextCanvas canvas = new TextCanvas(
            Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    private List<String> texts() {
        return frame().texts;
    }

    private void tap(float x, float y) {
        final long now = SystemClock.uptimeMillis();
        final float px = x * view.getWidth();
        final float py = y * view.getHeight();
        // Down and up at one instant and point, so the view sees a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
    }

    private void tapPanel() {
        tap(0.5f, 0.65f);
    }

    private void tapButton() {
        tap(0.5f, 0.75f);
    }

    private static void seconds(long n) {
        // Advances the looper clock by n seconds and runs the tasks that fall due, which is what
        // makes the countdown tick.
        ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS);
    }

    private void pick(int item) {
        tapPanel();
        // Item indices follow the picker list: 1 gives 15 minutes, 2 gives 30.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void launchFillsTheScreenWithTheFishingScene() {
        final View content = controller.get().findViewById(android.R.id.content);
        assertEquals("FishingView", view.getClass().getSimpleName());
        assertEquals(content.getWidth(), view.getWidth());
        assertEquals(content.getHeight(), view.getHeight());
        // Every frame, not just the first, shows the placeholder background in full; the default
        // state draws no panel of its own.
        for (int i = 0; i < 2; i++) {
            final TextCanvas canvas = frame();
            // A pixel near the top-left corner, where no label or button is drawn.
            assertEquals(Color.rgb(38, 92, 88), canvas.bitmap.getPixel(2, 2));
            assertTrue(canvas.texts.isEmpty());
        }
    }

    @Test
    public void panelTapOpensThePickerAndAChoiceSetsTheTime() {
        tapPanel();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pilih Focus Time", shadowOf(dialog).getTitle().toString());
        final CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals(5, items.length);
        assertEquals("5 menit · Quick Focus", items[0].toString());
        assertEquals("120 menit · Extreme Focus", items[4].toString());
        // Cancelling picks nothing, so the next frame still draws no label.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(texts().isEmpty());

        pick(1);
        assertEquals(List.of("15.00"), texts());
    }

    @Test
    public void buttonTapStartsTheCountdown() {
        pick(1);
        tapButton();
        seconds(61);
        // 15 minutes is 900 s; 900 − 61 = 839 s, which reads 13.59.
        assertEquals(List.of("13.59", PAUSE), texts());
    }

    @Test
    public void pauseKeepsTheRemainderAndTheNextTapResumes() {
        tapButton();
        seconds(10);
        tapPanel();
        // While the countdown runs, a panel tap opens no picker.
        assertNull(ShadowDialog.getLatestDialog());
        tapButton();
        seconds(30);
        // Without a pick the timer starts from 5 minutes, so 10 s gives 04.50 and the 30 s pause
        // changes nothing.
        assertEquals(List.of("04.50"), texts());

        tapButton();
        seconds(10);
        assertEquals(List.of("04.40", PAUSE), texts());
    }

    @Test
    public void leavingTheScreenCancelsTheCountdown() {
        tapButton();
        seconds(10);
        controller.pause().stop().destroy();
        seconds(30);
        // Ticks stop once the activity is destroyed, yet the running state remains, so the pause
        // word is still drawn.
        assertEquals(List.of("04.50", PAUSE), texts());
    }

    @Test
    public void countdownFinishesAtZeroAndTheNextStartReloads() {
        pick(2);
        tapButton();
        // One second past the 30 minutes checks that the label stops at 00.00 and doesn't go below
        // it.
        seconds(30 * 60 + 1);
        assertEquals(List.of("00.00"), texts());
        // A start at zero reloads the chosen 30 minutes, so one second later it reads 29.59.
        tapButton();
        seconds(1);
        assertEquals(List.of("29.59", PAUSE), texts());
    }
}
