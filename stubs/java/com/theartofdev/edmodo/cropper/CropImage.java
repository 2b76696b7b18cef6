// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper, not served here):
// activity() builds the request that starts the stand-in's CropImageActivity for a result under
// CROP_IMAGE_ACTIVITY_REQUEST_CODE; getActivityResult(data).getUri() is the cropped image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** A request with no image: the crop screen lets the user pick one. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result that CropImageActivity returned, or null when the data holds none. */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data == null ? null : data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT);
        return uri == null ? null : new ActivityResult(uri);
    }

    public static final class ActivityBuilder {
        private ActivityBuilder() {
        }

        /** The stand-in always crops to a centred square. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            return this;
        }

        /** The stand-in neither flips nor rotates. */
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        /** Starts the crop screen; its result goes to the fragment's onActivityResult. */
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(new Intent(context, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** A file Uri of the cropped image. */
        public Uri getUri() {
            return uri;
        }
    }
}
