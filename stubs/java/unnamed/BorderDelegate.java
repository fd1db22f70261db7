// Stand-in for the design library's circular border drawable (renamed internals, not public there): a ring whose stroke shades from the top colors to the end colors over the border tint.
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;

public class BorderDelegate extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float borderWidth;
    public int topOuterStrokeColor;
    public int topInnerStrokeColor;
    public int endInnerStrokeColor;
    public int endOuterStrokeColor;
    /** Set when colors or width change; the shader is rebuilt at the next draw. */
    public boolean dirty = true;
    private ColorStateList borderTint;
    private int tintColor;
    private final RectF ring = new RectF();

    public BorderDelegate() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderTint(ColorStateList tint) {
        borderTint = tint;
        if (tint != null) {
            tintColor = tint.getColorForState(getState(), tint.getDefaultColor());
        }
        dirty = true;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A resize keeps the old shader here; the design library rebuilds it.
        if (dirty) {
            int[] colors = {
                    ColorUtils.compositeColors(topOuterStrokeColor, tintColor),
                    ColorUtils.compositeColors(topInnerStrokeColor, tintColor),
                    tintColor,
                    ColorUtils.compositeColors(endInnerStrokeColor, tintColor),
                    ColorUtils.compositeColors(endOuterStrokeColor, tintColor)};
            // Shades spread evenly here; the design library fits the end shades within the border
            // width.
            paint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, colors, null, Shader.TileMode.CLAMP));
            dirty = false;
        }
        float half = paint.getStrokeWidth() / 2f;
        ring.set(bounds);
        ring.inset(half, half);
        canvas.drawOval(ring, paint);
    }

    @Override
    public boolean isStateful() {
        return borderTint != null && borderTint.isStateful() || super.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (borderTint != null) {
            int color = borderTint.getColorForState(state, tintColor);
            if (color != tintColor) {
                tintColor = color;
                dirty = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return borderWidth > 0 ? PixelFormat.TRANSLUCENT : PixelFormat.TRANSPARENT;
    }
}
