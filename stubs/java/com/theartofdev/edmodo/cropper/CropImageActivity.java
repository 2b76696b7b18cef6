// Stand-in for the Android Image Cropper library (not served here): lists the images in the
// device's Pictures folder; tapping one crops it to its centred square, saves that as a JPEG in the
// app's cache folder and returns its file Uri. Built in code, so it needs no resources of its own.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Lists the Pictures images sorted by path; a tap on a row or its name calls crop, which ends the
 * activity with the saved file or with RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        File[] images = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpg|jpeg|png)"));
        // listFiles gives null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (images != null) {
            Arrays.sort(images);
            for (File image : images) {
                LinearLayout row = new LinearLayout(this);
                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
                row.addView(imageView, new LinearLayout.LayoutParams(200, 200));
                TextView name = new TextView(this);
                name.setText(image.getName());
                row.addView(name);
                row.setOnClickListener(v -> crop(image));
                name.setOnClickListener(v -> crop(image));
                list.addView(row);
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);
    }

    private void crop(File image) {
        Bitmap source = BitmapFactory.decodeFile(image.getAbsolutePath());
        // A file that cannot be decoded is ignored, and the screen stays open.
        if (source == null) {
            return;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // For a 400 × 300 image, side is 300 and the square starts at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            // No result data is set, so CropImage.getActivityResult gives null.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(out)));
        finish();
    }
}
