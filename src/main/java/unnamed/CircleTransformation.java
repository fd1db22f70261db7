package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Image loader transformation that crops a bitmap to a circle: the largest centred square of the
 * source, drawn as a disc on a transparent background (used for the profile avatars).
 */
public final class CircleTransformation implements ImageRequest.Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        final int size = Math.min(source.getWidth(), source.getHeight());
        // These offsets centre the square: a 300x200 source gives size 200, x 50 and y 0.
        final int x = (source.getWidth() - size) / 2;
        final int y = (source.getHeight() - size) / 2;

        final Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        final float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);

        // createBitmap can hand back the source itself when the crop covers the whole bitmap.
        // Recycling it then would destroy the caller's bitmap.
        if (squared != source) {
            squared.recycle();
        }
        return result;
    }
}
