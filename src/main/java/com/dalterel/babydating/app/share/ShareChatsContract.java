/*
 * Declares the two sides of the chat picker: the presenter loads, pages, filters and toggles chats
 * by position, and the view shows the groups with the selected ids, refreshes the list and passes
 * the current selection onward.
 */
package com.dalterel.babydating.app.share;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Group;

import java.util.List;

public class ShareChatsContract {

    interface Presenter extends BasePresenter {

        void filter(String keyword);

        void getChats();

        void loadMoreChats();

        void clickChat(int position);

    }

    public interface View extends BaseView<Presenter> {

        void setViews(List<Group> groups, List<Integer> selects);

        void updateViews(List<Group> groups, List<Integer> selects);

        void notifyRecyclerViewAdapter();

        void updateGroupIds(List<Integer> groupIds);

    }

}
