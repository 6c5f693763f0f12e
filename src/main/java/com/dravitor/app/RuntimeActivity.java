/*
 * A full-screen Android activity that shows a fishing-scene focus timer. The activity hides the
 * status bar and installs one custom view that paints a background image, drifting water lines,
 * ripples, a bobbing buoy and a fishing line, then asks for the next frame at the end of each
 * draw. Taps on the lower part of the view either open a duration picker or start and pause a
 * CountDownTimer. The timer callbacks, the picker and onDraw share the remaining-time and running
 * fields, and the view paints its own timer panel only when that state differs from the
 * five-minute default.
 */
package com.dravitor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.Locale;

public final class RuntimeActivity extends Activity {
    private FishingView fishingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content to the window,
        // so this call sits between super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fishingView = new FishingView();
        setContentView(fishingView);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.rgb(23, 57, 47));
        // API 30 and later hide the status bar through the insets controller; older versions fall
        // back to the system UI visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    private final class FishingView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Bitmap background;
        /**
         * Base of the animation clock: onDraw turns the time since the view was created into
         * seconds, and every sine-driven motion reads that value.
         */
        private long startedAt = System.currentTimeMillis();
        private int selectedMinutes = 5;
        /**
         * Kept in milliseconds and matched to selectedMinutes: 5 * 60 * 1000 = 300000.
         */
        private long remainingMillis = 5 * 60 * 1000L;
        private boolean running = false;
        private CountDownTimer timer;

        FishingView() {
            super(RuntimeActivity.this);
            setLayerType(LAYER_TYPE_HARDWARE, null);
            background = BitmapFactory.decodeResource(getResources(), R.drawable.focus_fishing_reference);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            final float width = getWidth();
            final float height = getHeight();
            paint.setAlpha(255);
            // A null source rectangle with a full-view destination stretches the whole bitmap to
            // the view, so its aspect ratio is not kept.
            canvas.drawBitmap(background, null, new RectF(0, 0, width, height), paint);

            final float t = (System.currentTimeMillis() - startedAt) / 1000f;
            final float buoyX = 0.765f * width;
            // The buoy bobs by plus or minus 0.18% of the height, about 3.6 px on a 2000 px view,
            // and the sine runs at 1.8 rad/s instead of 0.8 while the timer runs.
            final float buoyY = 0.438f * height + (float) Math.sin((running ? 1.8f : 0.8f) * t) * height * 0.0018f;

            // Eight faint lines spaced 3% of the height apart, starting at 27%; the right end
            // moves only 40% as far as the left, so each line tilts as it sways.
            for (int i = 0; i < 8; i++) {
                final float y = height * (0.27f + i * 0.030f);
                final float offset = (float) Math.sin(t * 0.55f + i * 0.75f) * width * 0.045f;
                paint.setColor(Color.argb(running ? 28 : 18, 220, 248, 255));
                paint.setStrokeWidth(i % 2 == 0 ? 2.5f : 1.5f);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(0.12f * width + offset, y, 0.82f * width + offset * 0.4f, y, paint);
            }

            // The shared paint is switched to stroke for the rings and must go back to fill
            // afterwards, because later shapes rely on the fill style.
            paint.setStyle(Paint.Style.STROKE);
            for (int i = 0; i < 3; i++) {
                // The three rings are a third of a cycle apart and each loops about every 2.4 s (1
                // / 0.42). Alpha falls from 80 to 0 as a ring grows: at t = 1, ring 1 has progress
                // 0.753 and alpha 19.
                final float progress = (t * 0.42f + i / 3f) % 1f;
                paint.setColor(Color.argb((int) (80 * (1f - progress)), 190, 240, 255));
                paint.setStrokeWidth(2f);
                final float rx = 0.075f * width * progress;
                final float ry = 0.009f * height * progress;
                canvas.drawOval(new RectF(buoyX - rx, buoyY - ry, buoyX + rx, buoyY + ry), paint);
            }
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.rgb(242, 244, 238));
            final float buoyRx = 0.010f * width;
            final float buoyRy = 0.006f * height;
            canvas.drawOval(new RectF(buoyX - buoyRx, buoyY - buoyRy, buoyX + buoyRx, buoyY + buoyRy), paint);
            paint.setColor(Color.rgb(218, 42, 34));
            // The red cap spans only the upper half, from above the white oval down to its centre
            // line.
            canvas.drawOval(new RectF(buoyX - 0.009f * width, buoyY - 0.010f * height, buoyX + 0.009f * width, buoyY), paint);

            final Path line = new Path();
            final float rodX = 0.690f * width;
            final float rodY = 0.286f * height;
            final float sag = (float) Math.sin(t) * 0.003f;
            line.moveTo(rodX, rodY);
            // A quadratic curve runs from the rod tip to just above the buoy, and its control
            // point sways sideways with sin(t) so the line seems to sag.
            line.quadTo((0.735f + sag) * width, 0.340f * height, buoyX, buoyY - 0.012f * height);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.6f);
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);

            // The default 5-minute state is already shown by the background image.
            if (running || selectedMinutes != 5 || remainingMillis != 5 * 60 * 1000L) {
                drawDynamicControls(canvas, width, height);
            }
            // Asking for another frame on every draw keeps the scene animating all the time,
            // whether the timer runs or not.
            postInvalidateOnAnimation();
        }

        private void drawDynamicControls(Canvas canvas, float width, float height) {
            paint.setColor(Color.argb(243, 102, 95, 83));
            final RectF panel = new RectF(0.110f * width, 0.607f * height, 0.890f * width, 0.690f * height);
            canvas.drawRoundRect(panel, 0.080f * width, 0.080f * width, paint);
            // Integer division drops the partial second, so 299400 ms shows as "04.59"; Math.max
            // keeps a negative value from producing a negative label.
            final long totalSeconds = Math.max(0, remainingMillis / 1000);
            final String label = String.format(Locale.US, "%02d.%02d", totalSeconds / 60, totalSeconds % 60);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(0.145f * width);
            textPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            canvas.drawText(label, 0.500f * width, 0.674f * height, textPaint);

            if (running) {
                paint.setColor(Color.rgb(87, 83, 245));
                final RectF pause = new RectF(0.275f * width, 0.722f * height, 0.725f * width, 0.775f * height);
                canvas.drawRoundRect(pause, 0.070f * width, 0.070f * width, paint);
                textPaint.setTextSize(0.060f * width);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText("Ⅱ  Pause", 0.500f * width, 0.758f * height, textPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // All events are consumed so that the view still receives the release, and only
            // ACTION_UP acts, so each tap counts once.
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            // Hit zones are in fractions of the view size: timer panel, then start/pause button.
            final float x = event.getX() / getWidth();
            final float y = event.getY() / getHeight();
            // The panel zone spans the full width and opens the picker only while stopped. The
            // button zone, from 25% to 75% of the width, lies below it and does not overlap it.
            if (y >= 0.600f && y <= 0.700f && !running) {
                showDurationPicker();
            } else if (x >= 0.250f && x <= 0.750f && y >= 0.715f && y <= 0.790f) {
                if (running) pauseTimer(); else startTimer();
            }
            return true;
        }

        private void showDurationPicker() {
            final String[] labels = {
                "5 menit · Quick Focus",
                "15 menit · Short Focus",
                "30 menit · Focus",
                "60 menit · Deep Focus",
                "120 menit · Extreme Focus"
            };
            final int[] minutes = {5, 15, 30, 60, 120};
            new AlertDialog.Builder(RuntimeActivity.this)
                .setTitle("Pilih Focus Time")
                .setItems(labels, (dialog, which) -> {
                    selectedMinutes = minutes[which];
                    remainingMillis = selectedMinutes * 60 * 1000L;
                    invalidate();
                })
                .setNegativeButton("Batal", null)
                .show();
        }

        private void startTimer() {
            // A finished countdown leaves remainingMillis at 0, so the next start begins again
            // from the selected duration.
            if (remainingMillis <= 0) remainingMillis = selectedMinutes * 60 * 1000L;
            running = true;
            // Each start builds a new timer from the current remainingMillis, so resuming after a
            // pause carries on from the last tick value.
            timer = new CountDownTimer(remainingMillis, 1000L) {
                @Override public void onTick(long millisUntilFinished) {
                    remainingMillis = millisUntilFinished;
                    invalidate();
                }
                @Override public void onFinish() {
                    remainingMillis = 0;
                    running = false;
                    invalidate();
                }
            }.start();
        }

        private void pauseTimer() {
            running = false;
            // Cancelling stops further ticks, and remainingMillis keeps the last tick value for
            // the next start.
            if (timer != null) timer.cancel();
            invalidate();
        }

        @Override
        protected void onDetachedFromWindow() {
            // The timer is cancelled when the view leaves the window, so its callbacks stop
            // updating a view that is no longer shown.
            if (timer != null) timer.cancel();
            super.onDetachedFromWindow();
        }
    }
}
