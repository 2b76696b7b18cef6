/*
 * Declares the view and presenter pair for the chat screen. ChatFragment implements View to render
 * a group's messages and date sections and to open the report, group and parent screens. The
 * Presenter handles the server connection, paging, taps, reporting, and sending text or photos.
 */
package com.dalterel.babydating.app.chat;

import com.dalterel.babydating.app.adapters.SimpleSectionedRecyclerViewAdapter;
import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Message;

import java.util.List;

public class ChatContract {

    interface View extends BaseView<Presenter> {

        void setViews(Group group, List<Message> messages);

        void updateViews(Group group, List<Message> messages);

        /**
         * The sections replace the header list of the sectioned adapter that wraps the message
         * adapter.
         */
        void updateSectionedRecyclerViewAdapter(List<SimpleSectionedRecyclerViewAdapter.Section> sections);

        void gotoReportPage(int id);

        void gotoGroupPage(Group group);

        void gotoParentPage(int id);

        void destroy();

    }

    interface Presenter extends BasePresenter {

        void connectServer();

        void disconnectServer();

        void loadMessage();

        void clickHeader();

        void clickUser(int position);

        /**
         * The fragment inflates the report menu only when this returns false.
         */
        boolean isMine();

        void report();

        void sendMessage(String content);

        /**
         * Receives the file paths the photo picker returned.
         */
        void sendPhoto(List<String> paths);

    }

}
