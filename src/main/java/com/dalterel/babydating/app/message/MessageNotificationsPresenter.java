/*
 * Keeps the notification list and paging state for the notifications view, and fetches pages
 * through NetWorkHelper. It reads the status with org.json and the items with Gson.
 * getNotifications reloads page one and replaces the list contents; loadMoreNotifications asks for
 * the next page when no request is running and the end has not been reached, and appends the
 * result. mRefreshCount counts reloads: each load-more captures it, and if a reload has started in
 * the meantime, the load-more result is dropped. The list changes only in runnables posted to the
 * main looper, while the page and flags are updated on the callback thread. clickNotification
 * turns the action of the tapped item into a navigation call on the view.
 */
package com.dalterel.babydating.app.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Notification;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNotificationsPresenter implements MessageNotificationsContract.Presenter {

    private Context mContext;
    private MessageNotificationsContract.View mView;

    /**
     * The last page requested; it is raised before a load-more request and lowered again when that
     * request fails or returns an error.
     */
    private int mPage;
    /**
     * Starts true, so no load-more can run before the first reload finishes, whether it succeeds
     * or fails.
     */
    private boolean mIsLoading;
    /**
     * Set when a page comes back empty; it stops further load-more calls until the next reload
     * clears it.
     */
    private boolean mIsStop;
    /**
     * Only compared for equality, so only its change matters, not its value.
     */
    private int mRefreshCount;

    private List<Notification> mNotifications;

    public MessageNotificationsPresenter(@NonNull MessageNotificationsContract.View mView, @Nullable Context mContext) {
        if (mView != null){
            this.mView = mView;
            // The presenter registers itself with the view here; a null view leaves mView null and
            // skips the registration.
            this.mView.setPresenter(this);
        }

        if (mContext != null){
            this.mContext = mContext;
        }

        initData();
    }

    public void initData() {
        mNotifications = new ArrayList<>();

        mPage = 1;
        // The flag is cleared when the first getNotifications finishes, in its finally block or in
        // onFailure.
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void setViews() {
        mView.setViews(mNotifications);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // Nothing is read from the bundle, and saveInstanceState writes nothing; after recreation
        // the state is reset as in initData and the list is fetched again.
        if (savedInstanceState != null){
            mNotifications = new ArrayList<>();

            mPage = 1;
            mIsLoading = true;
            mIsStop = false;
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {

    }

    @Override
    public void getNotifications() {
        // The mIsLoading flag is not checked, so a reload can overlap a running load-more; raising
        // mRefreshCount makes that load-more's result be ignored.
        mView.startRefreshingSwipeRefreshLayout();
        mIsStop = false;
        mPage = 1;
        mRefreshCount++;
        // The page is always 1 here, in line with mPage being reset just above.
        NetWorkHelper.getInstance().getNotifications(1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.stopRefreshingSwipeRefreshLayout();
                mIsLoading = false;
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                    int errorCode = jsonObjectStatus.getInt("errorCode");

                    // On a server error the message is shown and the current list is left as it
                    // is.
                    if (errorCode != 0){
                        String errorMsg = jsonObjectStatus.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    }else {
                        Gson gson = new Gson();
                        // The data field is read as text and parsed again with Gson's parser, so
                        // the items can be mapped to Notification.
                        JsonObject jsonObjectData = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        // A response may carry a new access token, which is stored app-wide before
                        // the items are read.
                        if (jsonObjectData.has("access_token")){
                            String accessToken = jsonObjectData.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonArray jsonArrayNotification = jsonObjectData.get("notifications").getAsJsonArray();

                        List<Notification> notificationList = new ArrayList<>();
                        int size = jsonArrayNotification.size();
                        for (int i = 0; i < size; i++){
                            notificationList.add(gson.fromJson(jsonArrayNotification.get(i).getAsJsonObject(), Notification.class));
                        }

                        // The list is replaced in place rather than reassigned, so the adapter's
                        // reference stays valid. It changes on the main thread, so that no layout
                        // pass sees it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mNotifications.clear();
                            mNotifications.addAll(notificationList);

                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed; the finally block still stops the spinner and
                    // clears the loading flag.
                    e.printStackTrace();
                }finally {
                    mView.stopRefreshingSwipeRefreshLayout();
                    mIsLoading = false;
                }
            }
        });

    }

    @Override
    public void loadMoreNotifications() {
        if (!mIsStop && !mIsLoading){
            mIsLoading = true;
            // Example: a load-more for page 2 starts with the count at 3. The user pulls to
            // refresh, which raises it to 4. The page 2 response sees 3 and 4 differ and is
            // ignored, because the reload has already reset the page.
            final int refreshCount = mRefreshCount;
            // With mPage at 1 this asks for page 2.
            NetWorkHelper.getInstance().getNotifications(++mPage, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Rolls back the page and clears the flag only if no reload has happened
                    // since; otherwise the reload owns those fields.
                    if (refreshCount == mRefreshCount){
                        mPage--;
                        mIsLoading = false;
                    }
                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (refreshCount != mRefreshCount){
                        // The body is closed without being read, since the response is discarded.
                        response.body().close();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                        int errorCode = jsonObjectStatus.getInt("errorCode");

                        if (errorCode != 0){
                            // Lowering the page lets the next scroll ask for the same page again.
                            mPage--;
                            String errorMsg = jsonObjectStatus.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                        }else {
                            Gson gson = new Gson();
                            JsonObject jsonObjectData = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                            if (jsonObjectData.has("access_token")){
                                String accessToken = jsonObjectData.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }

                            JsonArray jsonArrayNotification = jsonObjectData.get("notifications").getAsJsonArray();

                            List<Notification> notificationList = new ArrayList<>();
                            int size= jsonArrayNotification.size();
                            for (int i = 0; i < size; i++){
                                notificationList.add(gson.fromJson(jsonArrayNotification.get(i).getAsJsonObject(), Notification.class));
                            }

                            // An empty page means there is nothing more to load
                            mIsStop = jsonArrayNotification.size() == 0;

                            // Appends the new page after the items already shown, on the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Checked again on the main thread, since a reload may have
                                // started between the background check and this runnable.
                                if (refreshCount != mRefreshCount)
                                    return;
                                mNotifications.addAll(notificationList);

                                mView.notifyRecyclerViewAdapter();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        mView.stopRefreshingSwipeRefreshLayout();
                        mIsLoading = false;
                    }

                }
            });
        }
    }

    @Override
    public void clickNotification(int position) {
        // The position indexes the presenter's own list, the one given to the adapter.
        Notification notification = mNotifications.get(position);
        // An action other than the four listed does nothing.
        switch (notification.action){
            case "event":
                mView.gotoEventPage(notification.itemId);
                break;
            case "group":
                // A group notification opens the chat, while group_detail opens the group page;
                // both build a Group from the item id alone.
                mView.gotoChatPage(new Group(notification.itemId));
                break;
            case "request":
                mView.gotoRequestPage(new Request(notification.itemId));
                break;
            case "group_detail":
                mView.gotoGroupPage(new Group(notification.itemId));
                break;
        }
    }
}
