/*
 * Holds the photo list and the current index that the activity seeds through initData and the
 * fragment renders through setViews. The state round-trips through saveInstanceState and
 * restoreInstanceState under the "photos" and "position" keys. Page changes and deletions update
 * the index and then call back into the view.
 */
package com.dalterel.babydating.app.viewphoto;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.dalterel.babydating.models.Photo;

import java.util.ArrayList;
import java.util.List;

public class ViewPhotoPresenter implements ViewPhotoContract.Presenter{

    private ViewPhotoContract.View mView;
    private List<Photo> mPhotos;
    private int mPosition;

    public ViewPhotoPresenter(@NonNull ViewPhotoContract.View view) {
        // Registers itself with the view, which is how the fragment obtains its presenter.
        if (view != null){
            this.mView = view;
            this.mView.setPresenter(this);
        }
    }

    public void initData(final List<Photo> photos, final int position){
        this.mPhotos = photos;
        this.mPosition = position;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("photos", (ArrayList<? extends Parcelable>) mPhotos);
        outState.putInt("position", mPosition);
    }

    @Override
    public void restoreInstanceState(Bundle savedState) {
        if (savedState != null){
            mPhotos = savedState.getParcelableArrayList("photos");
            // getInt gives 0 if the key is missing.
            mPosition = savedState.getInt("position");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mPosition, mPhotos.size());
    }
    @Override
    public void setViews() {
        mView.setViews(mPhotos, mPosition);
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public List<Photo> getPhotos() {
        return mPhotos;
    }

    @Override
    public void setPosition(int position) {
        mPosition = position;
        setTitle();
    }

    @Override
    public void deletePhoto(int position) {
        // An index at or past the end is ignored.
        if (position < mPhotos.size()){
            mPhotos.remove(position);
            if (mPhotos.isEmpty()){
                // Removing the last photo closes the screen and returns the now-empty list.
                mView.gotoPreviousPage(mPhotos);
            } else {
                // Keeps the index in range. For example, with 3 photos at index 2 and index 2
                // deleted, the size becomes 2, so the index moves to 1. Deleting index 0 while at
                // 0 keeps 0, which now shows the next photo.
                mPosition -= mPosition >= mPhotos.size() ? 1 : 0;
                mView.notifyRecyclerViewAdapter();
                setTitle();
            }
        }
    }

    @Override
    public void destroy() {
        // Only returns the current list through the view. The view closes the screen.
        mView.gotoPreviousPage(mPhotos);
    }
}
