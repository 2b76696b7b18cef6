/*
 * Pairs the guest-list View, which renders an event with its participants and opens a parent's
 * page, with the Presenter actions on participants: updating, removing and avatar taps by list
 * position.
 */
package com.dalterel.babydating.app.event;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Participant;
import com.dalterel.babydating.models.User;

import java.util.List;

public class EventGuestListContract {
    interface View extends BaseView<Presenter> {
        void setViews(Event event, List<Participant> participants);

        void updateViews(Event event, List<Participant> participants);

        void gotoParentPage(User user, boolean isMine);
    }

    interface Presenter extends BasePresenter {
        void updateEvent(Event event);

        void update(int participantId, int eventId, List<Integer> childrenIds, int attendanceLessThan6);

        void remove(int participantId);

        void clickAvatar(int position);
    }
}
