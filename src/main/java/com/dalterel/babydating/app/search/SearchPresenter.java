/*
 * Runs a keyword search against the server and holds at most three events, requests, parents and
 * groups for the search view. filter and refresh do the request on an AsyncTask worker thread,
 * read the status and data envelope, store any new access token on the application, then post to
 * the main looper to refill the four shared lists and pass them to the view through updateViews.
 * The lists come from initData or restoreInstanceState and must exist before clear, filter,
 * setViews or a click method runs. The click methods index into those lists by row position, so a
 * position refers to whatever was last posted. resendVerifyEmail uses an OkHttp Callback instead
 * of an AsyncTask.
 */
package com.dalterel.babydating.app.search;

import android.content.Context;
import android.os.AsyncTask;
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
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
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

public class SearchPresenter implements SearchContract.Presenter
{
    // Maximum number of items shown per result section
    private static final int ITEM_LIMIT = 3;

    private Context mContext;
    private SearchContract.View mView;

    /**
     * Last text passed to filter. It is read when the request runs and again when its result is
     * posted, so a later filter call changes what a running request sees.
     */
    private String mKeyword;
    /**
     * After creation these lists are cleared and refilled in place by clear, filter, refresh and
     * showFilterFailure; only initData and restoreInstanceState swap in new list objects.
     */
    private List<Event> mEvents;
    private List<Request> mRequests;
    private List<User> mParents;
    private List<Group> mGroups;

    /**
     * Registers this presenter with the view so the view can call back into it. A null context
     * leaves mContext null.
     */
    public SearchPresenter(@NonNull SearchContract.View view, @Nullable Context context)
    {
        if (view != null)
        {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null)
        {
            mContext = context;
        }
    }

    /**
     * Starts with an empty keyword and empty sections; must run before any method that touches the
     * lists, or they are null.
     */
    public void initData()
    {
        mKeyword = "";
        mEvents = new ArrayList<>();
        mRequests = new ArrayList<>();
        mParents = new ArrayList<>();
        mGroups = new ArrayList<>();
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState)
    {
        // Nothing is read from the bundle (saveInstanceState writes nothing), so a recreated
        // screen starts with no keyword and no results. With a null bundle the fields keep their
        // current values, so initData must already have run.
        if (savedInstanceState != null)
        {
            mKeyword = "";
            mEvents = new ArrayList<>();
            mRequests = new ArrayList<>();
            mParents = new ArrayList<>();
            mGroups = new ArrayList<>();
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {}

    @Override
    public void setTitle()
    {
        // Passes null rather than a string resource as the title.
        mView.setTitle(null);
    }

    @Override
    public void setViews()
    {
        mView.setViews(mKeyword, mEvents, mRequests, mParents, mGroups);
    }

    @Override
    public void clear()
    {
        // Resets state synchronously on the caller's thread and redraws straight away, with no
        // network call.
        mKeyword = "";
        mEvents.clear();
        mRequests.clear();
        mGroups.clear();
        mParents.clear();
        mView.updateViews(mKeyword, mEvents, mRequests, mParents, mGroups);
    }

    @Override
    public void filter(String keyword)
    {
        // The keyword is stored before the task starts. The worker and the posted block read the
        // field when they run, so if the user types "ab" and then clears the box before the
        // response arrives, the posted block sees an empty keyword and leaves every section empty.
        mKeyword = keyword;
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    // Blocking call, allowed here because doInBackground runs off the main thread;
                    // the body is read once into a string.
                    Response response = NetWorkHelper.getInstance().getAll(mKeyword);
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject statusJsonObject = jsonObject.getJSONObject("status");
                    int errorCode = statusJsonObject.getInt("errorCode");
                    // errorCode 0 marks success. Any other code shows the server's errorMsg and
                    // leaves the current lists as they were.
                    if (errorCode != 0)
                    {
                        String errorMessage = statusJsonObject.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    }
                    else
                    {
                        Gson gson = new Gson();
                        // The "data" value is taken in its string form and parsed again with
                        // Gson's parser so its arrays can be mapped to model classes.
                        JsonObject _jsonObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        // A token in the response replaces the one held by the application, for
                        // later requests.
                        if (_jsonObject.has("access_token"))
                        {
                            String accessToken = _jsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        // The four arrays are read without a has check, so the response has to
                        // contain each of them.
                        JsonArray eventsJsonArray = _jsonObject.get("events").getAsJsonArray();
                        List<Event> events = new ArrayList<>();
                        // Caps the section at ITEM_LIMIT: 5 events give 3, 2 give 2, and an empty
                        // array gives 0, so the loop does not run.
                        int itemCount = Math.min(ITEM_LIMIT, eventsJsonArray.size());
                        for (int index = 0; index < itemCount; index ++)
                        {
                            JsonObject eventJsonObject = eventsJsonArray.get(index).getAsJsonObject();
                            Event event = gson.fromJson(eventJsonObject, Event.class);
                            events.add(event);
                        }

                        JsonArray requestsJsonArray = _jsonObject.get("requests").getAsJsonArray();
                        List<Request> requests = new ArrayList<>();
                        itemCount = Math.min(ITEM_LIMIT, requestsJsonArray.size());
                        for (int index = 0; index < itemCount; index ++)
                        {
                            JsonObject requestJsonObject = requestsJsonArray.get(index).getAsJsonObject();
                            Request request = gson.fromJson(requestJsonObject, Request.class);
                            requests.add(request);
                        }

                        // The "users" array fills the parents section.
                        JsonArray usersJsonArray = _jsonObject.get("users").getAsJsonArray();
                        List<User> users = new ArrayList<>();
                        itemCount = Math.min(ITEM_LIMIT, usersJsonArray.size());
                        for (int index = 0; index < itemCount; index ++)
                        {
                            JsonObject userJsonObject = usersJsonArray.get(index).getAsJsonObject();
                            User user = gson.fromJson(userJsonObject, User.class);
                            users.add(user);
                        }

                        JsonArray groupsJsonArray = _jsonObject.get("groups").getAsJsonArray();
                        List<Group> groups = new ArrayList<>();
                        itemCount = Math.min(ITEM_LIMIT, groupsJsonArray.size());
                        for (int index = 0; index < itemCount; index ++)
                        {
                            JsonObject groupJsonObject = groupsJsonArray.get(index).getAsJsonObject();
                            Group group = gson.fromJson(groupJsonObject, Group.class);
                            groups.add(group);
                        }

                        // Old results are dropped first, even when the new keyword is empty. The
                        // lists change on the main thread, so that no layout pass sees them half
                        // done.
                        new Handler(Looper.getMainLooper()).post(() ->
                        {
                            mEvents.clear();
                            mRequests.clear();
                            mParents.clear();
                            mGroups.clear();
                            // The check uses the keyword as it is when this block runs, not the
                            // one the request was sent with.
                            if (!mKeyword.isEmpty())
                            {
                                mEvents.addAll(events);
                                mRequests.addAll(requests);
                                mGroups.addAll(groups);
                                mParents.addAll(users);
                            }
                            mView.updateViews(mKeyword, mEvents, mRequests, mParents, mGroups);
                        });
                    }
                }
                catch (JSONException e)
                {
                    // Parse and network errors are logged, the sections are emptied and the view
                    // gets an error message.
                    e.printStackTrace();
                    // A malformed body or a missing status or data field lands here; a missing
                    // array does not, since it fails outside org.json.
                    showFilterFailure();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    showFilterFailure();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Empties every section and reports a network error. The clearing is posted to the main
     * thread, but the error call runs at once on the calling thread, so the message can appear
     * before the lists are emptied.
     */
    private void showFilterFailure()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            mEvents.clear();
            mRequests.clear();
            mParents.clear();
            mGroups.clear();
            mView.updateViews(mKeyword, mEvents, mRequests, mParents, mGroups);
        });
        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
    }

    @Override
    public void refresh()
    {
        // With no keyword there is nothing to reload, so the spinner is stopped and no request is
        // made.
        if (mKeyword.isEmpty())
        {
            mView.stopRefreshingSwipeRefreshLayout();
        }
        else
        {
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    // onPreExecute runs on the main thread, so the spinner starts before the
                    // worker begins.
                    mView.startRefreshingSwipeRefreshLayout();
                }

                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        // Same request and parsing as filter, but the posted block below refills
                        // the lists without checking the keyword, and a failure leaves the old
                        // results in place.
                        Response response = NetWorkHelper.getInstance().getAll(mKeyword);
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject statusJsonObject = jsonObject.getJSONObject("status");
                        int errorCode = statusJsonObject.getInt("errorCode");
                        if (errorCode != 0)
                        {
                            String errorMessage = statusJsonObject.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMessage);
                        }
                        else
                        {
                            Gson gson = new Gson();
                            JsonObject _jsonObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                            if (_jsonObject.has("access_token"))
                            {
                                String accessToken = _jsonObject.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }

                            JsonArray eventsJsonArray = _jsonObject.get("events").getAsJsonArray();
                            List<Event> events = new ArrayList<>();
                            int itemCount = Math.min(ITEM_LIMIT, eventsJsonArray.size());
                            for (int index = 0; index < itemCount; index ++)
                            {
                                JsonObject eventJsonObject = eventsJsonArray.get(index).getAsJsonObject();
                                Event event = gson.fromJson(eventJsonObject, Event.class);
                                events.add(event);
                            }

                            JsonArray requestsJsonArray = _jsonObject.get("requests").getAsJsonArray();
                            List<Request> requests = new ArrayList<>();
                            itemCount = Math.min(ITEM_LIMIT, requestsJsonArray.size());
                            for (int index = 0; index < itemCount; index ++)
                            {
                                JsonObject requestJsonObject = requestsJsonArray.get(index).getAsJsonObject();
                                Request request = gson.fromJson(requestJsonObject, Request.class);
                                requests.add(request);
                            }

                            JsonArray usersJsonArray = _jsonObject.get("users").getAsJsonArray();
                            List<User> users = new ArrayList<>();
                            itemCount = Math.min(ITEM_LIMIT, usersJsonArray.size());
                            for (int index = 0; index < itemCount; index ++)
                            {
                                JsonObject userJsonObject = usersJsonArray.get(index).getAsJsonObject();
                                User user = gson.fromJson(userJsonObject, User.class);
                                users.add(user);
                            }

                            JsonArray groupsJsonArray = _jsonObject.get("groups").getAsJsonArray();
                            List<Group> groups = new ArrayList<>();
                            itemCount = Math.min(ITEM_LIMIT, groupsJsonArray.size());
                            for (int index = 0; index < itemCount; index ++)
                            {
                                JsonObject groupJsonObject = groupsJsonArray.get(index).getAsJsonObject();
                                Group group = gson.fromJson(groupJsonObject, Group.class);
                                groups.add(group);
                            }

                            new Handler(Looper.getMainLooper()).post(() ->
                            {
                                mEvents.clear();
                                mRequests.clear();
                                mParents.clear();
                                mGroups.clear();
                                mEvents.addAll(events);
                                mRequests.addAll(requests);
                                mGroups.addAll(groups);
                                mParents.addAll(users);

                                mView.updateViews(mKeyword, mEvents, mRequests, mParents, mGroups);
                            });
                        }
                    }
                    catch (JSONException e)
                    {
                        // Unlike filter, parse and network errors here are only logged; the view
                        // gets no error message and keeps its old sections.
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Runs after success, after a server error code and after a caught
                        // exception. The refill is posted to the main thread, so it can reach the
                        // view after the spinner has stopped.
                        mView.stopRefreshingSwipeRefreshLayout();
                    }

                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void clickAllEvents()
    {
        // The keyword is passed as both arguments, so the full list page opens filtered by the
        // same text.
        mView.gotoEventsPage(mKeyword, mKeyword);
    }

    @Override
    public void clickAllRequests()
    {
        mView.gotoRequestsPage(mKeyword, mKeyword);
    }

    @Override
    public void clickAllParents()
    {
        mView.gotoParentsPage(mKeyword, mKeyword);
    }

    @Override
    public void clickAllGroups()
    {
        mView.gotoGroupsPage(mKeyword, mKeyword);
    }

    @Override
    public void clickEvent(int position)
    {
        // The position must lie within the current list, or get throws. Only the id goes to the
        // view, so the full Event is first saved in the application's cache for Event objects.
        Event event = mEvents.get(position);
        MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);
        mView.gotoEventPage(event.id);
    }

    @Override
    public void clickRequest(int position)
    {
        mView.gotoRequestPage(mRequests.get(position));
    }

    @Override
    public void clickParent(int position)
    {
        mView.gotoParentPage(mParents.get(position));
    }

    @Override
    public void clickHiParent(int position)
    {
        // Opens a chat with the same parent that clickParent would open as a profile.
        mView.gotoChatPage(mParents.get(position));
    }

    @Override
    public void clickGroup(int position)
    {
        mView.gotoGroupPage(mGroups.get(position));
    }

    @Override
    public void clickRegister()
    {
        mView.gotoLoginRegisterPage();
    }

    @Override
    public void resendVerifyEmail()
    {
        // The dialog is shown before the request and hidden on failure or, through finally, after
        // any response.
        mView.showProgressDialog();
        NetWorkHelper.getInstance().resendVerifyEmail(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject statusJsonObject = jsonObject.getJSONObject("status");
                    int errorCode = statusJsonObject.getInt("errorCode");
                    // Same status envelope as the search response: 0 is success, anything else
                    // shows errorMsg.
                    if (errorCode != 0)
                    {
                        String errorMessage = statusJsonObject.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    }
                    else
                    {
                        // On success the user is asked to check the e-mail address stored on the
                        // application's current user.
                        mView.popUpCheckEmailDialog(MyApplication.getInstance().getUser_2().email);
                    }
                }
                catch (JSONException e)
                {
                    // A body that is not valid JSON is only logged; finally still hides the
                    // dialog.
                    e.printStackTrace();
                }
                finally
                {
                    mView.hideProgressDialog();
                }
            }
        });
    }
}
