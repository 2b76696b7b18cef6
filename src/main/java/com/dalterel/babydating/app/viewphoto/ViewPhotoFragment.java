/*
 * Renders the photo pager and toolbar, and forwards user actions to the presenter, which answers
 * through the View methods below. The arguments set whether the delete and download menu items
 * appear and which back icon the toolbar shows. A download checks the write-storage permission,
 * asking for it if needed. Picasso then loads the current photo into downloadTarget, and a
 * background thread writes it as a PNG and adds it to the media store. Home and deleting the last
 * photo both end in gotoPreviousPage, which sets the activity result and finishes.
 */
package com.dalterel.babydating.app.viewphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.ViewPhotoViewPagerAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.HackyViewPager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.PermissionsUtils;

public class ViewPhotoFragment extends BaseFragment<ViewPhotoContract.Presenter> implements ViewPhotoContract.View{

    private static final String KEY_EDIT = "EDIT";
    private static final String KEY_BACK_RES = "backRes";
    private static final String KEY_DOWNLOAD = "download";
    private static final int RES_UNSET = -1;
    /**
     * Matched in onRequestPermissionsResult to continue a download once storage permission is
     * granted.
     */
    private static final int REQUEST_CODE_RUNTIME_PERMISSION = 997;

    private HackyViewPager mViewPager;
    private ViewPhotoViewPagerAdapter mViewPagerAdapter;
    private boolean canEdit;
    private boolean canDownload;
    @DrawableRes
    private int backRes = RES_UNSET;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and a local one
     * could be collected before the bitmap arrives.
     */
    private Target downloadTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Toast.makeText(requireContext(), R.string.photo_downloading, Toast.LENGTH_SHORT).show();
            // Context and activity are taken on the main thread, since
            // requireContext/requireActivity throw once the fragment is detached.
            Context appContext = requireContext().getApplicationContext();
            Activity activity = requireActivity();
            // File writing and media-store insertion run off the main thread.
            new Thread(() -> {
                File pictureFile = Utilities.getOutputMediaFile();
                // When no output file is available, nothing is saved and no "downloaded" toast
                // appears.
                if (pictureFile != null){
                    try {
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        // PNG is lossless, so the quality argument 0 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
                        fos.close();
                        // Adds a copy to the media store, with the file name used as both title
                        // and description.
                        MediaStore.Images.Media.insertImage(appContext.getContentResolver(), pictureFile.getAbsolutePath(), pictureFile.getName(), pictureFile.getName());
                        // Toasts must be shown on the UI thread, hence runOnUiThread from the
                        // worker.
                        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.photo_downloaded, Toast.LENGTH_SHORT).show());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

        // A failed load is ignored, so the user gets no feedback.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    public static ViewPhotoFragment newInstance(boolean canEdit){
        ViewPhotoFragment fragment = new ViewPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_EDIT, canEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ViewPhotoFragment newInstance(boolean canEdit, @DrawableRes int backRes){
        ViewPhotoFragment fragment = new ViewPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_EDIT, canEdit);
        bundle.putInt(KEY_BACK_RES, backRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The shorter overloads leave out the download or back-icon argument, which onCreate then
     * reads as false or -1.
     */
    public static ViewPhotoFragment newInstance(boolean canEdit, @DrawableRes int backRes, boolean canDownload){
        ViewPhotoFragment fragment = new ViewPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_EDIT, canEdit);
        bundle.putBoolean(KEY_DOWNLOAD, canDownload);
        bundle.putInt(KEY_BACK_RES, backRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // getBoolean returns false when the key is absent.
            canEdit = getArguments().getBoolean(KEY_EDIT);
            canDownload = getArguments().getBoolean(KEY_DOWNLOAD,false);
            // -1 equals RES_UNSET, which keeps the default up indicator in onActivityCreated.
            backRes = getArguments().getInt(KEY_BACK_RES, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's presenter has normally been set already. This fallback presenter would
        // have no data until restoreInstanceState supplies some.
        if (mPresenter == null){
            mPresenter = new ViewPhotoPresenter(this);
        }
        // Does nothing on first creation, so the activity's initData values stay. After recreation
        // the saved list and position replace them, which keeps earlier deletions.
        mPresenter.restoreInstanceState(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_view_photo, container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        // Applies the demibold asset font to each TextView directly inside the toolbar, such as
        // the title.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        mViewPager = rootView.findViewById(R.id.view_pager);

        // Must follow the mViewPager assignment, because setViews configures the pager.
        mPresenter.setViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar becomes the activity's action bar, and setTitle later relies on that. The
        // icon is replaced only when a back resource was given.
        if (getActivity() instanceof AppCompatActivity){
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(mToolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (backRes != RES_UNSET){
                activity.getSupportActionBar().setHomeAsUpIndicator(backRes);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the presenter's list and position so that deletions and the current page survive
        // recreation.
        mPresenter.saveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_photo, menu);
        // Hides delete when editing is off and download when downloading is off.
        if (!canEdit){
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        if (!canDownload){
            menu.findItem(R.id.action_download).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // destroy() makes the view call gotoPreviousPage, which sets the result and
                // finishes. The break then falls through to the superclass.
                mPresenter.destroy();
                break;
            case R.id.action_delete:
                popUpDeleteDialog();
                return true;
            case R.id.action_download:
                attemptDownloadImage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void setViews(List<Photo> photos, int position) {
        // The adapter shares the presenter's list, so after a removal notifyDataSetChanged shows
        // the shorter list.
        mViewPagerAdapter = new ViewPhotoViewPagerAdapter(getContext(), photos);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(position);
        // Each page change stores the new index in the presenter, which also refreshes the title.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPresenter.setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void setTitle(int position, int size) {
        if (getActivity() != null){
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null){
                // Position is zero-based and pre-incremented for display. For example, index 2 of
                // 5 formats with 3 and 5. A single photo gives an empty title.
                actionBar.setTitle(size > 1 ? String.format(getString(R.string.number_of_page), ++position, size) : "");
            }
        }
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        mViewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void gotoPreviousPage(List<Photo> photos) {
        Intent intent = new Intent();
        // The literal keys match the activity's KEY_PHOTO and KEY_POSITION, so callers get the
        // same extras either way.
        intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) photos);
        intent.putExtra("position", mPresenter.getPosition());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_RUNTIME_PERMISSION){
            // Downloads only when the first result is granted. A denial or an empty result does
            // nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                downloadCurrentImage();
            }
        }
    }

    private void popUpDeleteDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning),
                getString(R.string.create_event_delete_photo_dialog_title),
                "",
                getString(R.string.cancel),
                getString(R.string.action_delete),
                v -> dialog.dismiss(),
                v -> {
                    dialog.dismiss();
                    // Deletes the pager's current item, which onPageSelected keeps equal to the
                    // presenter's position.
                    mPresenter.deletePhoto(mViewPager.getCurrentItem());
                }
        );
    }

    private void attemptDownloadImage() {
        // Without permission the download resumes in onRequestPermissionsResult after the user
        // grants it.
        if (!PermissionsUtils.checkWriteStoragePermission(this)){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_RUNTIME_PERMISSION);
        } else {
            downloadCurrentImage();
        }
    }

    private void downloadCurrentImage() {
        // Loads the pic of the photo at the presenter's current position, and downloadTarget saves
        // the bitmap.
        Picasso.with(requireContext()).load(mPresenter.getPhotos().get(mPresenter.getPosition()).pic).into(downloadTarget);
    }

}
