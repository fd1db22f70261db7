// Stand-in for the video player library's SubtitleLayout (not served here): a view that draws the current cues at the bottom.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CaptionStyle;
import unnamed.SubtitleCue;

public final class SubtitleLayout extends View {

    private static final float BOTTOM_PADDING_FRACTION = 0.08f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<SubtitleCue> cues = Collections.emptyList();
    private CaptionStyle style = CaptionStyle.defaultStyle;
    private float fractionalTextSize = 0.0533f;

    public SubtitleLayout(Context context) {
        super(context);
    }

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCues(List<SubtitleCue> cues) {
        List<SubtitleCue> newCues = cues == null ? Collections.<SubtitleCue>emptyList()
                : new ArrayList<>(cues);
        if (!newCues.equals(this.cues)) {
            this.cues = newCues;
            invalidate();
        }
    }

    public void setStyle(CaptionStyle style) {
        this.style = style == null ? CaptionStyle.defaultStyle : style;
        invalidate();
    }

    /** Sets the text size as a fraction of the view's height. */
    public void setFractionalTextSize(float fractionOfHeight) {
        if (fractionalTextSize != fractionOfHeight) {
            fractionalTextSize = fractionOfHeight;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (cues.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        // All cue texts are joined into one centred block drawn near the bottom, whereas the
        // library's SubtitleLayout paints each cue separately with its own layout.
        StringBuilder text = new StringBuilder();
        for (SubtitleCue cue : cues) {
            if (cue != null && cue.text != null && cue.text.length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(cue.text);
            }
        }
        if (text.length() == 0) {
            return;
        }
        textPaint.setTextSize(Math.max(1f, fractionalTextSize * height));
        textPaint.setTypeface(style.typeface);
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER,
                1f, 0f, true);
        float top = getPaddingTop() + height * (1f - BOTTOM_PADDING_FRACTION) - layout.getHeight();
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        if (Color.alpha(style.backgroundColor) > 0) {
            backgroundPaint.setColor(style.backgroundColor);
            for (int line = 0; line < layout.getLineCount(); line++) {
                canvas.drawRect(layout.getLineLeft(line), layout.getLineTop(line),
                        layout.getLineRight(line), layout.getLineBottom(line), backgroundPaint);
            }
        }
        // Only two edge types are drawn here; any other value gets no edge, while the library also
        // draws raised and depressed edges.
        if (style.edgeType == 1) {
            // Outline: the text drawn thick in the edge colour, then filled on top.
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(textPaint.getTextSize() / 8f);
            textPaint.setColor(style.edgeColor);
            layout.draw(canvas);
            textPaint.setStyle(Paint.Style.FILL);
        } else if (style.edgeType == 2) {
            textPaint.setShadowLayer(textPaint.getTextSize() / 8f, 2f, 2f, style.edgeColor);
        } else {
            textPaint.clearShadowLayer();
        }
        textPaint.setColor(style.foregroundColor);
        layout.draw(canvas);
        canvas.restore();
    }
}
