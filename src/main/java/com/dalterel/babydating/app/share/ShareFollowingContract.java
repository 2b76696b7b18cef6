/*
 * Declares the two sides of the following-parents picker: the presenter loads, pages, filters and
 * toggles parents by position, and the view shows the parents with the selected users and passes
 * the selection on.
 */
package com.dalterel.babydating.app.share;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.User;

import java.util.List;

public class ShareFollowingContract {

    interface Presenter extends BasePresenter {

        void filter(String keyword);

        void getParents();

        void loadMoreParents();

        void clickParent(int position);

    }

    public interface View extends BaseView<Presenter> {

        void setViews(List<User> parent, List<User> select);

        void updateViews(List<User> parent, List<User> select);

        void notifyRecyclerViewAdapter();

        void updateUserIds(List<User> selected);

    }

}
