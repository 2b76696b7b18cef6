/*
 * Declares the contract for a paged list of followed parents. The presenter fetches the first
 * page, appends later pages and maps a row position to the parent to open or chat with. The view
 * binds the shared list and refreshes it.
 */
package com.dalterel.babydating.app.parent;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.User;

import java.util.List;

public class ParentFollowingListContract {

    interface View extends BaseView<Presenter> {

        void setViews(String keyword, List<User> parents);

        void notifyRecyclerViewAdapter();

        void gotoParentPage(User parent);

        void gotoChatPage(User parent);

    }

    interface Presenter extends BasePresenter {

        void getParents();

        void loadMoreParents();

        void clickParent(int position);

        void clickHiParent(int position);

    }
}
