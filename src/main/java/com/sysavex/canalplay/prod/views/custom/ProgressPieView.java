/*
 * Draws a round progress indicator over a background disc and under an optional outline ring. The
 * indicator is either a pie slice swept from startAngle (draw mode 0) or a filled circle whose
 * radius grows with progress (mode 1). The constructor turns attributes into fields and three
 * paints, and onMeasure fixes the diameter that onDraw uses to place every shape. A max of zero or
 * below hides the view, and neither setter makes it visible again.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sysavex.canalplay.prod.R;

import unnamed.DeviceUtils;

public class ProgressPieView extends View {
    
    private int max = 100;
    private int progress = 0;
    private int startAngle = -90;
    private boolean wrapAround = false;
    private boolean counterClockwise = false;
    private boolean strokeVisible = true;
    /**
     * Base width in dp, converted to pixels in the constructor; an attribute value at index 8
     * replaces it entirely.
     */
    private float strokeWidth = 1.45F;
    private int drawMode = 0;    
    private RectF arcBounds;
    private int diameter;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint strokePaint;

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ProgressPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // For example a density of 2 gives 2.9 px, then 4.35 px on device types other than 1 and
        // 4.
        strokeWidth *= context.getResources().getDisplayMetrics().density;
        if(DeviceUtils.deviceType != 1 && DeviceUtils.deviceType != 4)
            strokeWidth *= 1.5f;
        
        // The numeric indices below are positions in R.styleable.ProgressPieView. They must
        // stay in step with that array's order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressPieView);
        
        Resources resources = getResources();
        
        max = typedArray.getInteger(4, max);
        progress = typedArray.getInteger(3, progress);
        startAngle = typedArray.getInt(5, startAngle);
        wrapAround = typedArray.getBoolean(6, wrapAround);
        counterClockwise = typedArray.getBoolean(7, counterClockwise);
        strokeWidth = typedArray.getDimension(8, strokeWidth);
        strokeVisible = typedArray.getBoolean(12, strokeVisible);        
        int backgroundColor = typedArray.getColor(9, resources.getColor(android.R.color.transparent));
        int progressColor = typedArray.getColor(10, resources.getColor(R.color.cAccent));
        int strokeColor = typedArray.getColor(11, resources.getColor(R.color.cAccent));
        drawMode = typedArray.getInteger(16, drawMode);
        
        typedArray.recycle();
        
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        arcBounds = new RectF();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        // Falls back to 96 px in each direction when the spec leaves the size open; the smaller
        // side becomes the diameter so the disc fits both ways.
        int width = resolveSize(96, widthMeasureSpec);
        int height = resolveSize(96, heightMeasureSpec);
        diameter = Math.min(width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        arcBounds.set(0, 0, diameter, diameter);
        arcBounds.offset((getWidth() - diameter) / 2, (getHeight() - diameter) / 2);
        
        if (strokeVisible) {
            // Shrinks the bounds by half the stroke, rounded, so the outline drawn on the oval
            // edge stays inside the square; a 4.35 px stroke gives an inset of 2.
            int inset = (int) (strokePaint.getStrokeWidth() / 2 + 0.5f);
            arcBounds.inset(inset, inset);
        }
        
        float x = arcBounds.centerX();
        float y = arcBounds.centerY();
        canvas.drawArc(arcBounds, 0, 360, true, backgroundPaint);
        
        switch (drawMode) {
        
            case 1:
                if (max > 0) {
                    // diameter/2 is integer division, so a diameter of 97 gives a full radius of
                    // 48; progress 50 of 100 then draws a 24 px circle.
                    float radius = ((diameter / 2) * ((float) progress / (float) max));
                    canvas.drawCircle(x, y, (strokeVisible ? (radius + 0.5f - strokePaint.getStrokeWidth()) : radius), progressPaint);
                } else {
                    setVisibility(View.GONE);
                }
                break;                
                
            case 0:
                if (max > 0) {
                    // Integer arithmetic: progress 25 of max 100 sweeps 90 degrees, and wrapAround
                    // turns that into -270, the remaining part of the circle drawn the other way.
                    float sweepAngle = (progress * 360 / max);
                    if (wrapAround) sweepAngle -= 360;                    
                    if (counterClockwise) sweepAngle = -sweepAngle;
                    canvas.drawArc(arcBounds, startAngle, sweepAngle, true, progressPaint);
                } else {
                    setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
                
        if (strokeVisible) {
            canvas.drawOval(arcBounds, strokePaint);
        }
    }
    
    public void setMax(int max) {
        // A max that is not positive or is below the current progress resets progress to 0 and
        // stores max as 0, so onDraw treats the view as empty.
        if (max <= 0 || max < progress) {
            this.progress = 0;
            setVisibility(View.GONE);
            max = 0;
        }
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }
    
    public void setProgress(int progress) {
        // Out-of-range progress zeroes max rather than clamping; once max is 0 every positive
        // progress is out of range again, so setMax must restore a positive max first.
        if (progress > max || progress < 0) {
            this.max = 0;
            setVisibility(View.GONE);
            progress = 0;
        }
        this.progress = progress;
        invalidate();
    }
    
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }
    
}
