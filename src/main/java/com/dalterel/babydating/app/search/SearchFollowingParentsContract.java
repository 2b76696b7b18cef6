/*
 * Declares the contract for the followed-parents search page: a Presenter that fetches, pages and
 * filters users and toggles which one is selected, and a View that binds a selected list and a
 * full list and later refreshes them.
 */
package com.dalterel.babydating.app.search;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.User;

import java.util.List;

public class SearchFollowingParentsContract {

    interface Presenter extends BasePresenter {
        void filter(String filterString);

        void getParents();

        void loadMoreParents();

        /**
         * position indexes the loaded list of users.
         */
        void clickParent(int position);

        /**
         * Removes a chip's user from the selection, whether or not the loaded list holds them.
         */
        void removeParent(User parent);

        void clickConfirm();
    }

    public interface View extends BaseView<Presenter> {
        void setViews(List<User> selectedParents, List<User> parents);

        void updateViews(List<User> selectedParents, List<User> parents);

        void gotoPreviousPage();

        void notifyRecyclerViewAdapter();
    }
}
