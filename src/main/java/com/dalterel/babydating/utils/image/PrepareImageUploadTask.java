package com.dalterel.babydating.utils.image;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks off the main thread that the picked files are images that can be decoded, then hands the
 * paths of those that are to the callback on the main thread.
 */
public class PrepareImageUploadTask extends AsyncTask<String, Void, List<String>> {

    public interface Callback {
        void onPrepared(List<String> paths);
    }

    private Callback mCallback;

    public PrepareImageUploadTask(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected List<String> doInBackground(String... paths) {
        List<String> images = new ArrayList<>();
        for (String path : paths) {
            // Reads the size only, so no pixels are loaded here.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                images.add(path);
            }
        }
        return images;
    }

    @Override
    protected void onPostExecute(List<String> paths) {
        if (mCallback != null) {
            mCallback.onPrepared(paths);
        }
    }
}
