/*
 * Contract between the group list view and its presenter. The presenter loads and pages groups,
 * applies updates, additions and deletions, and resolves a clicked position to a group. The view
 * draws the list, refreshes it, opens a group and shows the refresh spinner.
 */
package com.dalterel.babydating.app.group;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Group;

import java.util.List;

public class GroupListContract {

    public interface View extends BaseView<GroupListContract.Presenter> {
        void setViews(String title, List<Group> groups);

        void notifyRecyclerViewAdapter();

        void gotoGroupPage(Group group);

        void startRefreshingSwipeRefreshLayout();

        void stopRefreshingSwipeRefreshLayout();
    }

    interface Presenter extends BasePresenter {

        void getGroups();

        void loadMoreGroups();

        void updateGroup(Group groupEvent);

        void addGroup(Group groupEvent);

        void deleteGroup(Group groupEvent);

        void clickGroup(int position);
    }
}
