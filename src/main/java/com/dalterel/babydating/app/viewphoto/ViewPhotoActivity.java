/*
 * Shows a list of photos full-screen, one per page, and hands the possibly shortened list and the
 * last viewed position back to the caller as its result. Callers build the launch Intent with
 * makeIntent or IntentBuilder, and both write the extras that onCreate reads back. onCreate reuses
 * or creates the fragment, wraps it in a new presenter and seeds that presenter with the photos
 * and start position. Back with an empty fragment back stack returns the presenter's current list
 * and position through setResult.
 */
package com.dalterel.babydating.app.viewphoto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.utils.MyContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ViewPhotoActivity extends AppCompatActivity{

    /**
     * The same "photos" and "position" strings are used for the result extras here and in the
     * fragment, and as saved-state keys in the presenter, so callers read the result with these
     * names.
     */
    private static final String KEY_PHOTO = "photos";
    private static final String KEY_POSITION = "position";
    private static final String KEY_EDIT = "edit";
    private static final String KEY_BACK_ICON = "backIcon";
    private static final String KEY_DOWNLOAD = "download";
    /**
     * Default when no back-icon extra is present, as with makeIntent, so the fragment keeps the
     * toolbar's default up indicator.
     */
    private static final int RES_UNSET = -1;

    private List<Photo> mPhotos;
    private int mPosition;
    private boolean mCanEdit;
    @DrawableRes
    private int mBackIcon;
    private boolean mCanDownload;

    private ViewPhotoPresenter presenter;

    /**
     * Opens at the first photo with deleting allowed.
     */
    public static Intent makeIntent(@NonNull Context context, @NonNull List<Photo> photos) {
        return makeIntent(context, photos, 0, true);
    }

    public static Intent makeIntent(@NonNull Context context, @NonNull List<Photo> photos, int position) {
        return makeIntent(context, photos, position, true);
    }

    /**
     * Writes no download or back-icon extra, so onCreate falls back to download off and RES_UNSET.
     * An ArrayList is passed as is, and any other List is copied because the extra needs an
     * ArrayList.
     */
    @Deprecated
    public static Intent makeIntent(@NonNull Context context, @NonNull List<Photo> photos, int position, boolean canEdit) {
        Intent intent = new Intent(context, ViewPhotoActivity.class);
        if (photos instanceof ArrayList){
            intent.putParcelableArrayListExtra(KEY_PHOTO, (ArrayList<? extends Parcelable>) photos);
        } else {
            intent.putParcelableArrayListExtra(KEY_PHOTO, new ArrayList<>(photos));
        }
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_EDIT, canEdit);
        return intent;
    }

    /**
     * Unlike makeIntent, buildIntent always writes the download and back-icon extras, so the
     * default back icon here is ic_back rather than the toolbar default.
     */
    public static class IntentBuilder {

        private Context fromContext;
        private ArrayList<Photo> photos;
        private int position = 0;
        private boolean canEdit = true;
        private boolean canDownload = false;
        @DrawableRes
        private int backIcon = R.drawable.ic_back;

        public IntentBuilder(Context fromContext) {
            this.fromContext = fromContext;
        }

        public IntentBuilder photos(List<Photo> photos){
            // An ArrayList is kept as the same instance, and other lists are copied.
            if (photos instanceof ArrayList){
                this.photos = (ArrayList<Photo>) photos;
            } else {
                this.photos = new ArrayList<>(photos);
            }
            return this;
        }
        public IntentBuilder position(int position){
            this.position = position;
            return this;
        }
        public IntentBuilder backIcon(@DrawableRes int backIcon){
            this.backIcon = backIcon;
            return this;
        }
        public IntentBuilder canEdit(boolean canEdit){
            this.canEdit = canEdit;
            return this;
        }
        public IntentBuilder canDownload(boolean canDownload){
            this.canDownload = canDownload;
            return this;
        }
        public Intent buildIntent(){
            Intent intent = new Intent(fromContext, ViewPhotoActivity.class);
            intent.putParcelableArrayListExtra(KEY_PHOTO, photos);
            intent.putExtra(KEY_POSITION, position);
            intent.putExtra(KEY_EDIT, canEdit);
            intent.putExtra(KEY_DOWNLOAD, canDownload);
            intent.putExtra(KEY_BACK_ICON, backIcon);
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);
        // Missing extras fall back to position 0, editing on, no custom icon and no download.
        if (getIntent() != null){
            mPhotos = getIntent().getParcelableArrayListExtra(KEY_PHOTO);
            mPosition = getIntent().getIntExtra(KEY_POSITION, 0);
            mCanEdit = getIntent().getBooleanExtra(KEY_EDIT, true);
            mBackIcon = getIntent().getIntExtra(KEY_BACK_ICON, RES_UNSET);
            mCanDownload = getIntent().getBooleanExtra(KEY_DOWNLOAD, false);
        }

        // After recreation the fragment manager has already restored the tagged fragment, so a new
        // one is only made on first creation.
        ViewPhotoFragment fragment = (ViewPhotoFragment) getSupportFragmentManager().findFragmentByTag("view_photo_fragment");
        if (fragment == null) {
            fragment = ViewPhotoFragment.newInstance(mCanEdit, mBackIcon, mCanDownload);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, "view_photo_fragment")
                    .commit();
        }
        // The presenter constructor hands itself to the fragment through setPresenter, so the
        // restored fragment also gets this new presenter.
        presenter = new ViewPhotoPresenter(fragment);
        // commit() is asynchronous, so the fragment's onCreateView, which calls setViews, runs
        // after this data is in place.
        presenter.initData(mPhotos, mPosition);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen language, so resources resolve in that
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    public void onBackPressed() {
        // Fragment back stack entries are popped first, and only then is the result set and the
        // activity finished.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(KEY_PHOTO, (ArrayList<? extends Parcelable>) presenter.getPhotos());
            intent.putExtra(KEY_POSITION, presenter.getPosition());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
