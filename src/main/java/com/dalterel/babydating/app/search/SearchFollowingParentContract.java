/*
 * Declares the view and presenter for picking among parents. The view shows a follow list and a hi
 * list and opens a chat. The presenter loads, pages, filters and handles taps.
 */
package com.dalterel.babydating.app.search;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.User;

import java.util.List;

public class SearchFollowingParentContract {

    interface View extends BaseView<Presenter> {

        void gotoChatPage(User parent);

        /**
         * Both methods take the follow list first and the hi list second.
         */
        void setViews(List<User> parentFollowList, List<User> parentHiList);
        void updateViews(List<User> parentFollowList, List<User> parentHiList);
        void notifyRecyclerViewAdapter();
    }

    interface Presenter extends BasePresenter {

        void getParents();
        void loadMoreParents();

        void filter(String keyword);

        void clickParent(int position);
        void clickConfirm();
    }
}
