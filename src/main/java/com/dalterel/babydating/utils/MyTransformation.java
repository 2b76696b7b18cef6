package com.dalterel.babydating.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Shared Picasso transformation that scales down bitmaps larger than 768 wide or 1280 high.
 */
public class MyTransformation implements Transformation {

    private static MyTransformation ourInstance = new MyTransformation();

    public static MyTransformation getInstance() {
        return ourInstance;
    }


    private int maxWidth = 768;
    private int maxHeight = 1280;


    @Override
    public Bitmap transform(Bitmap bitmap) {

        // check the size
        if (bitmap.getHeight() <= maxHeight && bitmap.getWidth() <= maxWidth)
            return bitmap;


        // calculate the ratio
        int width, height;

        // Landscape images are set to 768 wide, others to 1280 high (or 768 wide if that is still
        // too wide), keeping the ratio. For
        // example, 2000×1000 becomes 768×384 and 900×1800 becomes 640×1280.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            width = maxWidth;
            height = (int) (width * ((double) bitmap.getHeight() / (double) bitmap.getWidth()));

        } else {
            height = maxHeight;
            width = (int) (height * ((double) bitmap.getWidth() / (double) bitmap.getHeight()));
            if (width > maxWidth) {
                width = maxWidth;
                height = (int) (width * ((double) bitmap.getHeight() / (double) bitmap.getWidth()));
            }
        }


        // scale it
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Picasso expects the source to be recycled when a new bitmap is returned. The source is
        // kept if scaling returned the same object.
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }

        return scaledBitmap;
    }

    @Override
    public String key() {
        // The cache key depends on the size limits, giving "768x1280".
        return maxWidth + "x" + maxHeight;
    }
}
