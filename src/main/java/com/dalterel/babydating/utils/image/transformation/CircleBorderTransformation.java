package com.dalterel.babydating.utils.image.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts the centred circle out of a bitmap and rings it with a border of
 * the given width and colour, drawn inside the circle's edge.
 */
public class CircleBorderTransformation implements Transformation {

    private int borderWidth;
    private int borderColor;

    public CircleBorderTransformation(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = size / 2f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(radius, radius, radius, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }

        // Picasso expects the source to be recycled when another bitmap is returned.
        if (squared != source) {
            squared.recycle();
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle_border(" + borderWidth + "," + borderColor + ")";
    }
}
