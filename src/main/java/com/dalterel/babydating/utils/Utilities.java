package com.dalterel.babydating.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.LaunchActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.BaseObject;
import com.dalterel.babydating.models.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: dialogs, error handling, option lookups, language and files.
 */
public class Utilities {

    /**
     * Shows a server or network error. Callable from any thread: the dialog is posted to the UI
     * thread of the activity, and nothing is shown once the activity is gone.
     */
    public static void handleErrorStatus(int status, String message, Activity activity) {
        handleErrorStatus(status, message, null, activity);
    }

    /**
     * As above; runnable runs on the UI thread once the message is dismissed. An invalid access
     * token signs the user out and starts the app again.
     */
    public static void handleErrorStatus(int status, String message, Runnable runnable, Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            String text = message;
            if (status == Constants.STATUS_NETWORK_ERROR) {
                text = activity.getString(R.string.error_network);
            } else if (status == Constants.STATUS_FACEBOOK_ERROR && (text == null || text.isEmpty())) {
                text = activity.getString(R.string.error_facebook);
            }
            Dialog dialog = new Dialog(activity, R.style.MyDialogTheme);
            popUpAlertDialog(dialog, null, "", text, activity.getString(R.string.ok), view -> {
                dialog.dismiss();
                if (status == Constants.STATUS_ACCESS_TOKEN_INVALID) {
                    MyApplication.getInstance().setAccessToken("");
                    Intent intent = new Intent(activity, LaunchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                if (runnable != null) {
                    runnable.run();
                }
            });
        });
    }

    /**
     * Fills the dialog with the alert layout (icon, title, message, one button) and shows it.
     */
    public static void popUpAlertDialog(Dialog dialog, Drawable icon, String title, String message,
                                        String button, View.OnClickListener listener) {
        popUpAlertDialog(dialog, icon, title, message, null, button, null, listener);
    }

    /**
     * Fills the dialog with the alert layout and two buttons, and shows it. With no left text
     * only the right button shows.
     */
    public static void popUpAlertDialog(Dialog dialog, Drawable icon, String title, String message,
                                        String leftButton, String rightButton,
                                        View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dialog.setContentView(R.layout.dialog_alert);
        ImageView imageView = dialog.findViewById(R.id.image_view);
        TextView textViewTitle = dialog.findViewById(R.id.text_view_title);
        TextView textViewMessage = dialog.findViewById(R.id.text_view_message);
        Button buttonLeft = dialog.findViewById(R.id.btn_left);
        Button buttonRight = dialog.findViewById(R.id.btn_right);

        imageView.setImageDrawable(icon);
        imageView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        textViewTitle.setText(title);
        textViewTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        textViewMessage.setText(message);
        textViewMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        if (leftButton == null) {
            buttonLeft.setVisibility(View.GONE);
        } else {
            buttonLeft.setText(leftButton);
            buttonLeft.setOnClickListener(leftListener);
        }
        buttonRight.setText(rightButton);
        buttonRight.setOnClickListener(rightListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the item with this id, or an empty Option (name "") when the list has none, so
     * callers can read name and drawable without a check.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseObject> T getObjectById(int id, List<T> list) {
        if (list != null) {
            for (T item : list) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return (T) new Option();
    }

    /**
     * The names of the options with these ids, joined by commas.
     */
    public static String getStringArrayFromIds(List<Integer> ids, List<Option> options) {
        List<String> names = new ArrayList<>();
        if (ids != null && options != null) {
            for (Integer id : ids) {
                for (Option option : options) {
                    if (option.id == id) {
                        names.add(option.name);
                    }
                }
            }
        }
        return StringUtils.implode(", ", names.toArray(new String[0]));
    }

    public static CharSequence[] getStringArrayFromArrayList(List<Option> options) {
        CharSequence[] names = new CharSequence[options.size()];
        for (int i = 0; i < options.size(); i++) {
            names[i] = options.get(i).name;
        }
        return names;
    }

    /**
     * A file path for an image Uri: the path of a file Uri, the media store's path of a content
     * Uri, or else a copy of the content in the cache folder.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * A new image file in the app's folder under Pictures, or null when the folder can't be made.
     */
    public static File getOutputMediaFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BabyDating");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".png");
    }

    /**
     * "tc" when the device speaks Chinese, else "en".
     */
    public static String getDefaultLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? "tc" : "en";
    }

    public static Locale getLocale(String language) {
        return "tc".equals(language) ? Locale.TRADITIONAL_CHINESE : Locale.ENGLISH;
    }

    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
