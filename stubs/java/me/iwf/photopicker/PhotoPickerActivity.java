// Stand-in for the PhotoPicker library (not served here): lists the images in the device's Pictures
// folder; tapping one ticks it (up to the count asked for) and Done returns their paths under
// "SELECTED_PHOTOS". Built in code, so it needs no resources of its own.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects the ticked images' paths in selected, in the order they were ticked, and Done returns
 * that list even when it is empty.
 */
public class PhotoPickerActivity extends Activity {
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A start without a count allows 9.
        int maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected));
            finish();
        });
        list.addView(done);

        File[] images = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpg|jpeg|png)"));
        if (images != null) {
            Arrays.sort(images);
            for (File image : images) {
                LinearLayout row = new LinearLayout(this);
                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
                row.addView(imageView, new LinearLayout.LayoutParams(200, 200));
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(image.getName());
                checkBox.setOnCheckedChangeListener((view, checked) -> {
                    // A tick beyond maxCount is undone at once. Unchecking it fires this listener
                    // again with checked false, and remove then finds no path to take out.
                    if (checked && selected.size() >= maxCount) {
                        view.setChecked(false);
                    } else if (checked) {
                        selected.add(image.getAbsolutePath());
                    } else {
                        selected.remove(image.getAbsolutePath());
                    }
                });
                row.addView(checkBox);
                list.addView(row);
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);
    }
}
