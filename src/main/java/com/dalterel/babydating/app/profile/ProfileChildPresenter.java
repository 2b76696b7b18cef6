/*
 * Edits a single child on a profile screen, holding the parent user and the child being changed.
 * Each update method writes one field of mChild in place and then calls updateViews, so mChild is
 * always the state that add or save will send. The pair comes from initData, or from the bundle
 * that saveInstanceState writes and restoreInstanceState reads. add, save and delete each show a
 * progress dialog, send the request through NetWorkHelper, and, when the server returns errorCode
 * 0, store the returned user app-wide and post it on EventBus as a UserEvent with ACTION_UPDATE.
 * add and save then close the view through destroy.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.UserEvent;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileChildPresenter implements ProfileChildContract.Presenter {

    private ProfileChildContract.View mView;

    private Context mContext;

    private User mParent;

    /**
     * Every edit mutates this object directly, so the view and the network requests always see the
     * same instance.
     */
    private Child mChild;

    public ProfileChildPresenter(@NonNull ProfileChildContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * This must run, or a restore must supply both values, before setViews or any update method,
     * since those dereference mParent and mChild.
     */
    public void initData(User parent, Child child) {
        mParent = parent;
        mChild = child;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The keys "parent" and "child" must match the ones read in restoreInstanceState.
        outState.putParcelable("parent", mParent);
        outState.putParcelable("child", mChild);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // With a null bundle the values from initData are kept.
            mParent = savedInstanceState.getParcelable("parent");
            mChild = savedInstanceState.getParcelable("child");
        }
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void setViews() {
        // The first draw uses the application's stored user, while every later updateViews call
        // passes mParent.
        mView.setViews(MyApplication.getInstance().getUser_2(), mChild);
    }

    @Override
    public void updateParent(User parent) {
        // mParent must be non-null here; the incoming user is merged into the existing object
        // rather than replacing it.
        mParent.update(parent);
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void addChild() {
        mView.gotoAddChildPage(mParent);
    }

    @Override
    public void clickAvatar() {
        mView.selectAvatar();
    }

    @Override
    public void updateAvatar(String filePath) {
        mChild.pic = filePath;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void updateName(String name) {
        mChild.name = name;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void clickChild(int position) {
        // The position indexes the application's gender options, and the child stores that
        // option's id, so position 1 stores the id of the second option, whatever that id is.
        mChild.gender = ((Option) (MyApplication.getInstance().getGenders().get(position))).id;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void clickBirthday() {
        mView.popUpSelectBirthdayDialog(mChild);
    }

    @Override
    public void updateBirthday(long birthday) {
        mChild.birthday = birthday;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void clickInterests() {
        // The child's own interests list is passed to the view, not a copy.
        mView.gotoInterestsPage(mChild.interests);

    }

    @Override
    public void updateInterests(List<Integer> ids) {
        // The contents are replaced in place, so the list object the child holds stays the same.
        mChild.interests.clear();
        mChild.interests.addAll(ids);
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void updateAbout(String about) {
        mChild.about = about;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void add() {
        // onPreExecute runs on the UI thread and shows the dialog. doInBackground hands the
        // request and a callback to NetWorkHelper and returns null, so the outcome arrives later
        // in the callback, which calls the view without switching threads.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The whole mChild, with every edit applied so far, is what gets sent.
                NetWorkHelper.getInstance().addKid(mChild, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a transport failure the dialog is hidden, a generic network-error
                        // status is shown, and the view stays open.
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Parsing mirrors the events request: a status object whose errorCode
                            // of 0 means success, then a "data" string that is parsed again as
                            // JSON.
                            JSONObject responseJsonObject = new JSONObject(response.body().string());

                            JSONObject statusJsonObject = responseJsonObject.getJSONObject("status");
                            int errorCode = statusJsonObject.getInt("errorCode");
                            if (errorCode != 0) {
                                String errorMsg = statusJsonObject.getString("errorMsg");
                                // A server-side error shows the server's message and keeps the
                                // screen open with the edits intact.
                                mView.showErrorMessage(errorCode, errorMsg);
                            } else {
                                Gson gson = new Gson();
                                JsonObject jsonObject = new JsonParser().parse(responseJsonObject.getString("data")).getAsJsonObject();

                                if (jsonObject.has("access_token")) {
                                    String accessToken = jsonObject.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(accessToken);
                                }

                                // The server answers with the whole updated user, which replaces
                                // the application's stored user, rather than with the child alone.
                                JsonObject userJsonObject = jsonObject.get("user").getAsJsonObject();

                                User user = new Gson().fromJson(userJsonObject.toString(), User.class);
                                MyApplication.getInstance().setUser(user);

                                mView.hideProgressDialog();

                                // The event is posted after setUser, so subscribers such as
                                // ProfileChildrenFragment see the new user both in the event and
                                // in the application.
                                EventBus.getDefault().post(new UserEvent(user, Constants.ACTION_UPDATE));

                                // The view is closed only on success, after the broadcast.
                                mView.destroy();
                            }
                        } catch (JSONException e) {
                            // A malformed response is reported as a network error.
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            // This runs on every path, so on success the dialog is hidden twice,
                            // once at the earlier call and once here.
                            mView.hideProgressDialog();
                        }
                    }
                });
                return null;
            }

        };
        task.execute();
    }

    @Override
    public void save() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Same flow as add, but the request goes through editKid with the edited child.
                NetWorkHelper.getInstance().editKid(mChild, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject responseJsonObject = new JSONObject(response.body().string());

                            JSONObject statusJsonObject = responseJsonObject.getJSONObject("status");
                            int errorCode = statusJsonObject.getInt("errorCode");
                            if (errorCode != 0) {
                                String errorMsg = statusJsonObject.getString("errorMsg");
                                mView.showErrorMessage(errorCode, errorMsg);
                            } else {
                                Gson gson = new Gson();
                                JsonObject jsonObject = new JsonParser().parse(responseJsonObject.getString("data")).getAsJsonObject();

                                if (jsonObject.has("access_token")) {
                                    String accessToken = jsonObject.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(accessToken);
                                }

                                JsonObject userJsonObject = jsonObject.get("user").getAsJsonObject();

                                User user = new Gson().fromJson(userJsonObject.toString(), User.class);
                                MyApplication.getInstance().setUser(user);

                                mView.hideProgressDialog();

                                EventBus.getDefault().post(new UserEvent(user, Constants.ACTION_UPDATE));

                                // As with add, the screen closes only after a successful save.
                                mView.destroy();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            mView.hideProgressDialog();
                        }
                    }
                });
                return null;
            }

        };
        task.execute();
    }

    @Override
    public void delete() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Only the child's id is sent, so edits made on the screen do not matter for a
                // delete.
                NetWorkHelper.getInstance().deleteKid(mChild.id, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject responseJsonObject = new JSONObject(response.body().string());

                            JSONObject statusJsonObject = responseJsonObject.getJSONObject("status");
                            int errorCode = statusJsonObject.getInt("errorCode");
                            if (errorCode != 0) {
                                String errorMsg = statusJsonObject.getString("errorMsg");
                                mView.showErrorMessage(errorCode, errorMsg);
                            } else {
                                Gson gson = new Gson();
                                JsonObject jsonObject = new JsonParser().parse(responseJsonObject.getString("data")).getAsJsonObject();

                                if (jsonObject.has("access_token")) {
                                    String accessToken = jsonObject.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(accessToken);
                                }

                                JsonObject userJsonObject = jsonObject.get("user").getAsJsonObject();

                                User user = new Gson().fromJson(userJsonObject.toString(), User.class);
                                MyApplication.getInstance().setUser(user);

                                mView.hideProgressDialog();

                                // Unlike add and save, no destroy follows, so the view stays open
                                // after a successful delete.
                                EventBus.getDefault().post(new UserEvent(user, Constants.ACTION_UPDATE));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            mView.hideProgressDialog();
                        }
                    }
                });
                return null;
            }

        };
        task.execute();
    }
}
