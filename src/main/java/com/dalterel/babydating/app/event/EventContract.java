/*
 * Declares the two sides of the event screen: View lists what the screen can render or navigate
 * to, and Presenter lists the user actions and data requests the screen forwards.
 * BaseView<Presenter> ties a view to its presenter type, and both nested interfaces are
 * package-private, so only classes in this package implement them.
 */
package com.dalterel.babydating.app.event;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Participant;
import com.dalterel.babydating.models.User;

import java.util.List;

public class EventContract {
    interface View extends BaseView<Presenter> {
        void setViews(Event event);

        void updateViews(Event event);

        void updateMap(Event event);

        void checkPermission();

        void destroy();

        void share(String text);

        void gotoLoginRegisterPage();

        void popUpShareDialog();

        void gotoCalendarPage(Event event);

        void gotoChatPage(String message, User sender);

        void gotoEditEventPage(Event event);

        void gotoReportPage(int reportType);

        void popUpSelectEditDialog(Participant participant);

        void popUpCheckEmailDialog(String email);

        void gotoParentPage(User user);

        void popUpSelectShareDialog();

        void gotoSharePage(int requestCode);

        void gotoGuestListPage(Event event, List<Participant> participants);
    }

    interface Presenter extends BasePresenter {
        void updateViews();

        void getEvent();

        boolean isMine();

        /**
         * Takes an attendance value, the selected children ids and a separate attendanceLessThan6
         * count; the update overload below adds the participant id to change.
         */
        void join(int attendance, List<Integer> childrenIds, int attendanceLessThan6);

        void update(int attendance, int myParticipantId, List<Integer> childrenIds, int attendanceLessThan6);

        /**
         * Overload that takes a whole Event rather than attendance figures.
         */
        void update(Event event);

        void resendVerifyEmail();

        void addEventToCalendar();

        void clickRegister();

        void share();

        void shareOutApp();

        void shareInApp();

        void bookmark();

        void clickHost();

        void onMapReady();

        void edit();

        void report();

        void editParticipant();

        void removeParticipant();

        void delete();

        void clickContact();

        void clickGuests();
    }
}
