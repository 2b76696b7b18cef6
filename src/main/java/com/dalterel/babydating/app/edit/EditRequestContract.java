/*
 * Declares the two sides of the request-editing screen: the presenter takes field edits, photo
 * additions, district and end-time clicks and save, and drives the view through setViews,
 * updateViews, the end-time dialog, the district page and destroy.
 */
package com.dalterel.babydating.app.edit;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.Request;

import java.util.List;

/**
 * Holds no state; it only groups the nested View and Presenter interfaces.
 */
public class EditRequestContract {
    interface View extends BaseView<Presenter>{
        void setViews(Request request);
        void updateViews(Request request);
        void notifyPhotoRecyclerViewAdapter();
        void popUpSelectEndDatetimeDialog(Request request);
        void gotoDistrictPage(Request request);
        void destroy();
    }

    interface Presenter extends BasePresenter{
        void updatePhotos(List<Photo> photos);
        void updateViews();
        void clickType(int type);
        void updateTitle(String title);
        void updateAbout(String about);
        void clickEndDatetime();
        void updateEndDatetime(long endDatetime);
        boolean isEndDatetimeBeforeNow();
        void addPhotos(List<String> paths);
        void clickDistrict();
        void save();
    }
}
