/*
 * Pairs the report presenter and view: the view passes edited text and submit taps, the presenter
 * sets the hint and shows success.
 */
package com.dalterel.babydating.app.report;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class ReportContract {

    interface Presenter extends BasePresenter {

        void updateContent(String content);

        void submit();
    }

    interface View extends BaseView<Presenter> {

        void setViews(int type, String content);

        void popUpReportDialog();
    }
}
