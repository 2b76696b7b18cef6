/*
 * Runs a chat screen over a Socket.IO connection opened for either one user or a group. It turns
 * room entry, history pages and new messages into view updates. The message list is shared with
 * the view, so socket handlers post each change to it through the main-looper handler. Newer
 * messages sit at index 0 and older pages are appended at the end. Either initData or
 * restoreInstanceState must run before connectServer, since both create the list and reset the
 * paging flags.
 */
package com.dalterel.babydating.app.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.SimpleSectionedRecyclerViewAdapter;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Message;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.NetWorkHelper;
import com.dalterel.babydating.utils.image.BitmapBase64Encoder;
import com.dalterel.babydating.utils.image.PrepareImageUploadTask;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter implements ChatContract.Presenter {

    /**
     * Text sent automatically as soon as the room has been entered; null or empty sends nothing.
     */
    private String mContent;
    private User mOther;
    private Group mGroup;
    private Socket mSocket;
    private List<Message> mMessages;
    /**
     * mIsLoading blocks overlapping history requests; mIsStop is set once a page comes back empty,
     * which ends paging.
     */
    private boolean mIsLoading, mIsStop;
    private ChatContract.View mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ChatPresenter(@NonNull ChatContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
    }

    public void initData(@Nullable String content, @Nullable User other, @Nullable Group group) {
        mContent = content;
        mOther = other;
        mGroup = group;
        mMessages = new ArrayList<>();
        mIsLoading = true;
        mIsStop = false;
    }

    /**
     * Only the user and group are saved; pending text and loaded messages are not.
     */
    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putParcelable("other", mOther);
        outState.putParcelable("group", mGroup);
    }

    /**
     * Rebuilds the state that initData would set, so history starts again from an empty list.
     */
    @Override
    public void restoreInstanceState(Bundle inState) {
        if (inState != null) {
            mOther = inState.getParcelable("other");
            mGroup = inState.getParcelable("group");
            mMessages = new ArrayList<>();
            mIsLoading = true;
            mIsStop = false;
        }
    }

    /**
     * When both a user and a group are set, the user's name wins because it is applied last.
     */
    @Override
    public void setTitle() {
        if (mGroup != null) {
            switch (mGroup.type) {
                case "one_to_one":
                    if (mGroup.members.size() > 1) {
                        // Picks the first member whose id differs from the signed-in user,
                        // otherwise the second member.
                        User other = mGroup.members.get(0).id != MyApplication.getInstance().getUser_2().id ? mGroup.members.get(0) : mGroup.members.get(1);
                        mView.setTitle(other.name);
                    }
                    break;
                case "group_chat":
                    mView.setTitle(mGroup.name);
                    break;
            }
        }
        if (mOther != null) {
            mView.setTitle(mOther.name);
        }
    }

    @Override
    public void setViews() {
        mView.setViews(mGroup, mMessages);
        updateSections();
    }

    @Override
    public boolean isMine() {
        // True when the group's userId equals the signed-in user's id; false without a group.
        if (mGroup == null) return false;
        return mGroup.userId == MyApplication.getInstance().getUser_2().id;
    }

    @Override
    public void connectServer() {
        mView.showProgressDialog();
        // The socket is built only once; later calls register the listeners again on the same
        // socket and reconnect it.
        if (mSocket == null) {
            try {
                IO.Options options = new IO.Options();
                options.path = "/api/chat";
                if (mOther != null) {
                    options.query = "access_token=" + MyApplication.getInstance().getAccessToken() + "&user_id=" + mOther.id;
                }
                // The group query is assigned after the user query, so when both are set the
                // connection uses group_id.
                if (mGroup != null) {
                    options.query = "access_token=" + MyApplication.getInstance().getAccessToken() + "&group_id=" + mGroup.id;
                }
                mSocket = IO.socket(NetWorkHelper.getInstance().getHost(), options);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                mView.destroy();
            } finally {
                mView.hideProgressDialog();
            }
        }

        mSocket.on(Socket.EVENT_CONNECT, args -> {
            // Do nothing for successful connection
        }).on(Socket.EVENT_DISCONNECT, args -> {
            mView.hideProgressDialog();
            mView.destroy();
        }).on("enterRoom", args -> {
            mView.hideProgressDialog();
            mIsStop = false;
            try {
                JSONObject responJsonObject = (JSONObject) args[0];

                JSONObject jStatus = responJsonObject.getJSONObject("status");
                int errorCode = jStatus.getInt("errorCode");
                if (errorCode != 0) {
                    String errorMsg = jStatus.getString("errorMsg");
                    mView.showErrorMessage(errorCode, errorMsg);
                } else {
                    Gson gson = new Gson();
                    // The "data" field holds JSON as a string, so it is parsed again with Gson
                    // rather than read as an object.
                    JsonElement jElement = new JsonParser().parse(responJsonObject.getString("data"));
                    JsonObject jData = jElement.getAsJsonObject();
                    // A refreshed access token in the reply replaces the stored one.
                    if (jData.has("access_token")) {
                        String access_token = jData.get("access_token").getAsString();
                        MyApplication.getInstance().setAccessToken(access_token);
                    }
                    mGroup = gson.fromJson(jData.get("group").getAsJsonObject(), Group.class);
                    mMainHandler.post(() -> {
                        mMessages.addAll(mGroup.messages);
                        mView.updateViews(mGroup, mMessages);
                        updateSections();
                    });

                    // Pending text is sent only after the room has been entered, so the message
                    // goes to that room.
                    if (mContent != null && !mContent.isEmpty()) {
                        sendMessage(mContent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                mView.hideProgressDialog();
                // Clearing the flag here, even on failure, lets loadMessage start paging.
                mIsLoading = false;
            }
        }).on("messageSuccess", args -> {
            JSONObject responJsonObject = (JSONObject) args[0];
        }).on("loadMessageSuccess", args -> {
            try {
                JSONObject responJsonObject = (JSONObject) args[0];

                // A non-zero errorCode means failure; only then is errorMsg read and shown.
                JSONObject jStatus = responJsonObject.getJSONObject("status");
                int errorCode = jStatus.getInt("errorCode");
                if (errorCode != 0) {
                    String errorMsg = jStatus.getString("errorMsg");
                    mView.showErrorMessage(errorCode, errorMsg);
                    mMainHandler.post(() -> mIsLoading = false);
                } else {
                    Gson gson = new Gson();
                    JsonElement jElement = new JsonParser().parse(responJsonObject.getString("data"));
                    JsonObject jData = jElement.getAsJsonObject();
                    if (jData.has("access_token")) {
                        String access_token = jData.get("access_token").getAsString();
                        MyApplication.getInstance().setAccessToken(access_token);
                    }
                    JsonArray jArr = jData.get("chat_messages").getAsJsonArray();
                    List<Message> result = new ArrayList<>();
                    for (int i = 0, size = jArr.size(); i < size; i++) {
                        result.add(gson.fromJson(jArr.get(i).getAsJsonObject(), Message.class));
                    }
                    // The list is the adapter's, so it changes on the main thread, as it is drawn.
                    mMainHandler.post(() -> {
                        mMessages.addAll(result);
                        // An empty page means no older messages remain, so later loadMessage calls
                        // return early.
                        mIsStop = jArr.size() == 0;
                        mIsLoading = false;

                        updateSections();
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mMainHandler.post(() -> mIsLoading = false);
            } finally {
                mView.hideProgressDialog();
            }
        }).on("newMessage", args -> {
            try {
                JSONObject responJsonObject = (JSONObject) args[0];
                JsonElement jElement = new JsonParser().parse(responJsonObject.getString("message"));
                JsonObject jObject = jElement.getAsJsonObject();
                Gson gson = new Gson();
                Message message = gson.fromJson(jObject, Message.class);
                mMainHandler.post(() -> {
                    // Incoming messages go to the front of the list, ahead of the older history
                    // appended at the end.
                    mMessages.add(0, message);
                    updateSections();
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                mView.hideProgressDialog();
            }
        });
        mSocket.connect();
    }

    @Override
    public void disconnectServer() {
        // Calls disconnect only when a socket exists and is connected, so it is harmless before
        // connectServer.
        if (mSocket != null && mSocket.connected()) {
            mSocket.disconnect();
        }
    }

    @Override
    public void sendMessage(String content) {
        try {
            JSONObject params = new JSONObject();
            params.put("message", content);
            mSocket.emit("message", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendPhoto(final List<String> absolutePaths) {
        mView.showProgressDialog();
        PrepareImageUploadTask.Callback callback = result -> {
            try {
                JSONObject params = new JSONObject();
                // The image sent is decoded from the first path and posted as a Base64 string
                // under "image".
                params.put("image", BitmapBase64Encoder.encode(BitmapFactory.decodeFile(absolutePaths.get(0))));
                mSocket.emit("message", params);
                mView.hideProgressDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        new PrepareImageUploadTask(callback).execute(absolutePaths.toArray(new String[absolutePaths.size()]));
    }

    @Override
    public void loadMessage() {
        // Skips the request while one is pending or after the last page; the success and error
        // handlers clear mIsLoading.
        if (mIsStop || mIsLoading) return;
        mIsLoading = true;
        try {
            JSONObject params = new JSONObject();
            // Timestamp 0 asks for the first page; otherwise the createdAt of the last, oldest
            // message marks where the next page starts.
            if (mMessages.isEmpty()) {
                params.put("timestamp", 0);
            } else {
                params.put("timestamp", mMessages.get(mMessages.size() - 1).createdAt);
            }
            mSocket.emit("loadMessage", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickHeader() {
        switch (mGroup.type) {
            case "one_to_one":
                User other = getOther();
                if (other != null) {
                    mView.gotoParentPage(other.id);
                }
                break;
            case "group_chat":
                mView.gotoGroupPage(mGroup);
                break;
        }
    }

    @Override
    public void clickUser(int userId) {
        mView.gotoParentPage(userId);
    }

    @Override
    public void report() {
        mView.gotoReportPage(mGroup.id);
    }

    /**
     * Prefers the user passed in; otherwise picks, from the group members, the first one whose id
     * is not the signed-in user's.
     */
    private User getOther() {
        if (mOther != null) {
            return mOther;
        } else if (mGroup.members.size() > 0) {
            return mGroup.members.get(0).id != MyApplication.getInstance().getUser_2().id ? mGroup.members.get(0) : mGroup.members.get(1);
        }
        return null;
    }

    /**
     * Walks the list and adds a section at each index where the day changes, labelled with the day
     * of the run just finished, then one more at the end. For example, messages from today, today
     * and yesterday give sections at 2 (today) and 3 (yesterday).
     */
    private void updateSections() {
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        Calendar preDate = null;
        for (int i = 0, size = mMessages.size(); i < size; i++) {
            Message message = mMessages.get(i);
            Calendar date = Calendar.getInstance();
            // createdAt is in seconds; the cast to long before multiplying keeps values such as
            // 1,500,000,000 × 1000 from overflowing int.
            date.setTimeInMillis(((long) message.createdAt) * 1000);
            if (preDate != null) {
                // Dates are compared through their formatted medium-style day strings, so times on
                // the same calendar day match.
                if (!formatDate(preDate).equals(formatDate(date))) {
                    sections.add(new SimpleSectionedRecyclerViewAdapter.Section(i, getRelativeDate(preDate)));
                }
            }
            preDate = date;
        }
        if (preDate != null) {
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(mMessages.size(), getRelativeDate(preDate)));
        }
        mView.updateSectionedRecyclerViewAdapter(sections);
    }

    private String formatDate(Calendar calendar) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
    }

    private String getRelativeDate(Calendar calendar) {
        if (isTodayOrYesterday(calendar)) {
            Calendar now = Calendar.getInstance();
            // With a one-day minimum resolution, DateUtils gives a relative day phrase instead of
            // hours or minutes.
            return DateUtils.getRelativeTimeSpanString(calendar.getTimeInMillis(), now.getTimeInMillis(), 1000 * 60 * 60 * 24).toString();
        }
        return DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime());
    }

    private boolean isTodayOrYesterday(Calendar calendar) {
        // Adding one day to a time from yesterday moves it into today, so the second isToday check
        // matches yesterday.
        return DateUtils.isToday(calendar.getTimeInMillis()) || DateUtils.isToday(calendar.getTimeInMillis() + 1000 * 60 * 60 * 24);
    }

}
