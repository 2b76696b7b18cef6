/*
 * Pairs a presenter that receives loaded page titles with a view that loads a given URL.
 */
package com.dalterel.babydating.app.webview;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class WebviewContract {

    interface Presenter extends BasePresenter {

        void setTitle(String title);
    }

    interface View extends BaseView<Presenter> {

        void setViews(String url);
    }
}
