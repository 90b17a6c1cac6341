package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for waveformSeekBar's WaveformSeekBar (com.github.massoudss:waveformSeekBar, not served by
 * any registry): a seek bar drawn as the samples' bars, the part up to the progress in the progress
 * colour. Touching or dragging seeks and reports (this, progress, true); setProgress reports
 * (this, progress, false). Progress runs from 0 to the maximum progress (100 unless set).
 */
public class WaveformSeekBar extends View {
    private static final int WAVE_BACKGROUND_COLOR = Color.LTGRAY;
    private static final int WAVE_PROGRESS_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float waveWidth;
    private final float waveGap;
    private final float waveCornerRadius;
    private int[] sample;
    private float progress;
    private float maxProgress = 100f;
    private SeekBarOnProgressChanged onProgressChanged;

    /**
     * The attributes are passed only to View; bar width, gap, corner radius and colours are fixed
     * here, while the library's view reads them from XML attributes.
     */
    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        waveWidth = 5 * density;
        waveGap = 2 * density;
        waveCornerRadius = 2 * density;
    }

    public void setSampleFrom(int[] samples) {
        sample = samples == null ? null : samples.clone();
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    public void setOnProgressChanged(SeekBarOnProgressChanged listener) {
        onProgressChanged = listener;
    }

    private void setProgress(float value, boolean fromUser) {
        progress = Math.max(0f, Math.min(maxProgress, value));
        invalidate();
        if (onProgressChanged != null)
            onProgressChanged.onProgressChanged(this, progress, fromUser);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() <= getPaddingLeft() + getPaddingRight())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float width = getWidth() - getPaddingLeft() - getPaddingRight();
                setProgress((event.getX() - getPaddingLeft()) / width * maxProgress, true);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        int bars = (int) ((width + waveGap) / (waveWidth + waveGap));
        if (sample == null || sample.length == 0 || bars <= 0 || height <= 0)
            return;
        int max = 1;
        for (int s : sample)
            max = Math.max(max, Math.abs(s));
        float progressX = left + (maxProgress > 0 ? width * progress / maxProgress : 0);
        for (int i = 0; i < bars; i++) {
            int value = Math.abs(sample[(int) ((long) i * sample.length / bars)]);
            float barHeight = Math.max(waveWidth, height * value / max);
            float x = left + i * (waveWidth + waveGap);
            float top = getPaddingTop() + (height - barHeight) / 2;
            bar.set(x, top, x + waveWidth, top + barHeight);
            paint.setColor(WAVE_BACKGROUND_COLOR);
            canvas.drawRoundRect(bar, waveCornerRadius, waveCornerRadius, paint);
            if (x < progressX) {
                // The bar under the progress edge is coloured only up to the edge.
                canvas.save();
                canvas.clipRect(x, top, progressX, top + barHeight);
                paint.setColor(WAVE_PROGRESS_COLOR);
                canvas.drawRoundRect(bar, waveCornerRadius, waveCornerRadius, paint);
                canvas.restore();
            }
        }
    }
}
