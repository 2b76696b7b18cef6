/*
 * Declares the two sides of the request-creation screen. The presenter takes user input and edits
 * a Request, and the view redraws from that Request, refreshes the photo list, opens the end-time
 * dialog, or moves to the district page or the finished request's page.
 */
package com.dalterel.babydating.app.create;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.Request;

import java.util.List;

public class CreateRequestContract {

    interface View extends BaseView<Presenter> {

        void setViews(Request request);

        void updateViews(Request request);

        void notifyPhotoRecyclerViewAdapter();

        void popUpSelectEndDatetimeDialog(Request request);

        void gotoDistrictPage(Request request);

        void gotoRequestPage(Request request);
    }

    interface Presenter extends BasePresenter {

        void updateViews();

        void updateTitle(String name);

        void clickEndDatetime();

        void updateEndDatetime(long timestamp);

        boolean isEndDatetimeBeforeNow();

        void clickDistrict();

        void clickType(int position);

        void updateAbout(String about);

        /**
         * Takes file names, while updatePhotos replaces the whole list with Photo objects.
         */
        void addPhotos(List<String> pictureFiles);

        void updatePhotos(List<Photo> photos);

        void create();
    }
}
