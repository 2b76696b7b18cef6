/*
 * Pairs the photo viewer's presenter with its view. The presenter owns the list and current index
 * and tells the view to render pages, update the title, refresh after a deletion, or close with
 * the list.
 */
package com.dalterel.babydating.app.viewphoto;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Photo;

import java.util.List;

public class ViewPhotoContract {

    interface Presenter extends BasePresenter{

        void destroy();

        int getPosition();

        void setPosition(int position);

        void deletePhoto(int currentItem);

        List<Photo> getPhotos();
    }

    interface View extends BaseView<Presenter> {

        void setViews(List<Photo> photos, int position);

        void setTitle(int position, int size);

        void notifyRecyclerViewAdapter();

        void gotoPreviousPage(List<Photo> photos);

    }
}
