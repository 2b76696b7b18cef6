/*
 * Pairs the chat list screen's presenter with its view. The presenter loads and edits the list of
 * Group chats and reacts to taps. The view redraws that list, drives the refresh spinner and opens
 * the next screen.
 */
package com.dalterel.babydating.app.message;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Group;

import java.util.List;

public class MessageChatsContract {

    interface Presenter extends BasePresenter {

        void getChats();

        void loadMoreChats();

        void add();

        void delete(int position);

        void delete(Group group);

        /**
         * The position indexes the presenter's own group list, so a caller must first remove any
         * header row offset.
         */
        void clickChat(int position);

        void clickOneToOne();

        void clickGroupChat();

    }

    public interface View extends BaseView<Presenter> {

        void setViews(List<Group> groups);

        void startRefreshingSwipeRefreshLayout();

        void stopRefreshingSwipeRefreshLayout();

        void updateViews(List<Group> groups);

        void notifyRecyclerViewAdapter();

        void popUpSelectChatDialog();

        void gotoSearchFollowingParentPage();

        void gotoCreateGroupPage();

        void gotoChatPage(Group group);

    }

}
