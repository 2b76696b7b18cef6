package com.dalterel.babydating.utils.image.transformation;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre of a bitmap to the target's aspect ratio and scales
 * it to exactly width × height.
 */
public class ScaleTransform implements Transformation {

    private int width;
    private int height;

    public ScaleTransform(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }

        // The largest centred part of the source with the target's aspect ratio.
        int cropWidth = source.getWidth();
        int cropHeight = (int) ((long) cropWidth * height / width);
        if (cropHeight > source.getHeight()) {
            cropHeight = source.getHeight();
            cropWidth = (int) ((long) cropHeight * width / height);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2, (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        // Picasso expects the source to be recycled when another bitmap is returned.
        if (cropped != source && cropped != scaled) {
            cropped.recycle();
        }
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    @Override
    public String key() {
        return "scale(" + width + "x" + height + ")";
    }
}
