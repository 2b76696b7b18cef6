// Stand-in for PhotoView 2.x (com.github.chrisbanes:PhotoView, not served here): an ImageView that
// zooms (pinch or double tap) and pans its image, through its own PhotoViewAttacher.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }

    /** The attacher made last on this view takes its touches and its zoom. */
    void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return attacher.canScrollHorizontally(direction);
    }
}
