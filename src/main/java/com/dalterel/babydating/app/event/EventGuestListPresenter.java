/*
 * Holds the event and its participants for the guest-list screen and turns row actions into
 * NetWorkHelper.updateJoinEvent requests. Data arrives through initData or a saved-state bundle,
 * and setViews pushes it to the view. When a request succeeds, the event parsed from "data.event"
 * is not applied here: it is posted on EventBus as an EventEvent with ACTION_UPDATE. The fragment
 * receives that event and calls updateEvent, which merges it into mEvent and refreshes the view.
 * Both responses also store a new access token when the reply contains one.
 */
package com.dalterel.babydating.app.event;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Participant;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EventGuestListPresenter implements EventGuestListContract.Presenter {

    private Context mContext;
    private EventGuestListContract.View mView;
    private Event mEvent;
    /**
     * Must be an ArrayList, because saveInstanceState casts it to one.
     */
    private List<Participant> mParticipants;

    /**
     * A null view or context leaves the matching field unset.
     */
    public EventGuestListPresenter(@NonNull EventGuestListContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Must be called, or state restored from a non-null bundle, before setViews; otherwise the
     * view gets null data.
     */
    public void initData(Event event, List<Participant> participants) {
        mEvent = event;
        mParticipants = participants;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putParcelable("event", mEvent);
        outState.putParcelableArrayList("participants", (ArrayList<Participant>) mParticipants);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // With a null bundle the values from initData are kept.
        if (savedInstanceState != null) {
            mEvent = savedInstanceState.getParcelable("event");
            mParticipants = savedInstanceState.getParcelableArrayList("participants");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.event_detail_guests_title));
    }

    @Override
    public void setViews() {
        mView.setViews(mEvent, mParticipants);
    }

    @Override
    public void remove(int position) {
        // Removal is sent as a join update for the same user with adults set to 0.
        Participant participant = new Participant(mParticipants.get(position).userId);
        participant.adults = 0;
        mView.showProgressDialog();
        NetWorkHelper.getInstance().updateJoinEvent(mEvent.id, participant, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                // handle failure cases
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The reply holds a "status" object with "errorCode", where 0 means success. A
                    // non-zero code shows "errorMsg" from the server.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // status object
                    JSONObject statusJsonObject = jsonObject.getJSONObject("status");
                    int code = statusJsonObject.getInt("errorCode");
                    if (code != 0) {
                        String message = statusJsonObject.getString("errorMsg");
                        mView.showErrorMessage(code, message);
                    } else {
                        String accessToken;
                        Gson gson = new Gson();
                        // The "data" object is read back as a string and parsed again with Gson so
                        // the event can be mapped with gson.fromJson.
                        JsonObject dataJsonObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();

                        // update access token
                        if (dataJsonObject.has("access_token")) {
                            accessToken = dataJsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonObject eventJsonObject = dataJsonObject.get("event").getAsJsonObject();
                        Event event = gson.fromJson(eventJsonObject, Event.class);
                        // A JSON null for "max_people" marks the event as having no limit.
                        event.noLimit = eventJsonObject.get("max_people").isJsonNull();
                        // This runs on the network callback thread, so the result travels over the
                        // bus to a subscriber that runs on the main thread.
                        EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UPDATE));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    // Hides the progress dialog on every path through onResponse, including server
                    // errors and parse errors.
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void update(int position, int adults, List<Integer> children, int infants) {
        // The edited guest counts are sent for the participant at this position, with children
        // given as their list of ages.
        Participant participant = new Participant(mParticipants.get(position).userId);
        participant.adults = adults;
        participant.children.addAll(children);
        participant.infants = infants;
        mView.showProgressDialog();
        NetWorkHelper.getInstance().updateJoinEvent(mEvent.id, participant, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                // handle failure cases
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // status object
                    JSONObject statusJsonObject = jsonObject.getJSONObject("status");
                    int code = statusJsonObject.getInt("errorCode");
                    if (code != 0) {
                        String message = statusJsonObject.getString("errorMsg");
                        mView.showErrorMessage(code, message);
                    } else {
                        String accessToken;
                        Gson gson = new Gson();
                        JsonObject dataJsonObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();

                        // update access token
                        if (dataJsonObject.has("access_token")) {
                            accessToken = dataJsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonObject eventJsonObject = dataJsonObject.get("event").getAsJsonObject();
                        Event event = gson.fromJson(eventJsonObject, Event.class);
                        event.noLimit = eventJsonObject.get("max_people").isJsonNull();
                        EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UPDATE));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void updateEvent(Event event) {
        // After the merge the participants are taken from the updated event, so the next
        // updateViews call gets that list.
        mEvent.update(event);
        mParticipants = mEvent.participants;
        mView.updateViews(mEvent, mParticipants);
    }

    @Override
    public void clickAvatar(int position) {
        User user = mParticipants.get(position).user;
        // The owner flag is true when the tapped participant is the logged-in user.
        mView.gotoParentPage(user, user.id == ((User) MyApplication.getInstance().getUser_2()).id);
    }
}
