/*
 * Pairs the notification list's presenter with its view. The presenter loads pages of Notification
 * items and handles taps. The view updates the list and the refresh spinner and opens screens for
 * an event id, a Request, a Group or a chat.
 */
package com.dalterel.babydating.app.message;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Notification;
import com.dalterel.babydating.models.Request;

import java.util.List;

public class MessageNotificationsContract {

    interface Presenter extends BasePresenter {

        void getNotifications();

        /**
         * It pairs with getNotifications as the paging call, in the same shape as the chat
         * contract's getChats and loadMoreChats.
         */
        void loadMoreNotifications();

        void clickNotification(int position);

    }

    public interface View extends BaseView<Presenter> {

        void setViews(List<Notification> notifications);

        void startRefreshingSwipeRefreshLayout();

        void stopRefreshingSwipeRefreshLayout();

        void updateViews(List<Notification> notifications);

        void notifyRecyclerViewAdapter();

        void gotoEventPage(int eventId);

        void gotoRequestPage(Request request);

        void gotoGroupPage(Group group);

        void gotoChatPage(Group group);

    }

}
