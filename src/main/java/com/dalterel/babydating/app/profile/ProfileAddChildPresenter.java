/*
 * Presenter for the screen that fills in a new child and submits it for a parent. The view reports
 * each edit (avatar, name, gender pick, birthday, interests, about); the presenter writes it into
 * the held Child and asks the view to redraw with parent and child. Either initData or
 * restoreInstanceState must supply the Child before any edit method runs, because every update
 * changes fields on mChild. add() sends the child through NetWorkHelper and, on success, stores
 * the returned user (and token, when present) in MyApplication, broadcasts a UserEvent and closes
 * the view.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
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

public class ProfileAddChildPresenter implements ProfileAddChildContract.Presenter {

    private Context mContext;

    private ProfileAddChildContract.View mView;

    private User mParent;

    private Child mChild;

    /**
     * Registers itself with the view through setPresenter so the view can call back; a null view
     * or context leaves that field unset, and the methods that use it assume it is set.
     */
    public ProfileAddChildPresenter(@NonNull ProfileAddChildContract.View view,
                                    @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Keeps references, not copies, so every update below edits the caller's Child object in
     * place.
     */
    public void initData(User parent, Child child) {
        mParent = parent;
        mChild = child;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The keys "parent" and "child" must match the ones restoreInstanceState reads.
        outState.putParcelable("parent", mParent);
        outState.putParcelable("child", mChild);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle, as on first creation, keeps whatever initData set.
        if (savedInstanceState != null) {
            mParent = savedInstanceState.getParcelable("parent");
            mChild  = savedInstanceState.getParcelable("child");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.profile_add_kid_title));
    }

    @Override
    public void setViews() {
        // The first render takes the parent from MyApplication's getUser_2, while later redraws
        // pass mParent.
        mView.setViews(MyApplication.getInstance().getUser_2(), mChild);
    }

    @Override
    public void clickAvatar() {
        mView.selectAvatar();
    }

    @Override
    public void updateAvatar(String avatar) {
        mChild.pic = avatar;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void updateName(String name) {
        mChild.name = name;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void clickChild(int genderPosition) {
        // genderPosition indexes the application's gender list, and the Option found there
        // supplies the stored id; position 1 stores the id of the second option.
        mChild.gender = ((Option) MyApplication.getInstance().getGenders().get(genderPosition)).id;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void clickBirthday() {
        mView.popUpSelectBirthdayDialog(mChild);
    }

    @Override
    public void updateBirthday(long timestamp) {
        mChild.birthday = timestamp;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void clickInterests() {
        mView.gotoInterestsPage(mChild.interests);
    }

    @Override
    public void updateInterests(List<Integer> interestIds) {
        // Clearing and refilling keeps the same list object on the child instead of swapping in
        // the caller's list.
        mChild.interests.clear();
        mChild.interests.addAll(interestIds);
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void updateAbout(String about) {
        mChild.about = about;
        mView.updateViews(mParent, mChild);
    }

    @Override
    public void add() {
        // onPreExecute shows the progress dialog; doInBackground hands mChild and a callback to
        // addKid and returns null right after, so all outcomes are handled in the callback, not in
        // onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                NetWorkHelper.getInstance().addKid(mChild, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure is shown as STATUS_NETWORK_ERROR with an empty
                        // message.
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONObject jsonStatus = jsonObject.getJSONObject("status");
                            int errorCode = jsonStatus.getInt("errorCode");
                            // errorCode 0 under "status" means success; any other code is shown
                            // with the server's "errorMsg".
                            if (errorCode == 0) {
                                Gson gson = new Gson();
                                // "data" is read as a string and reparsed with Gson's parser so
                                // its "user" object can be mapped to a User.
                                JsonElement jsonElement = new JsonParser().parse(jsonObject.getString("data"));
                                JsonObject dataJsonObject = jsonElement.getAsJsonObject();
                                // The token is optional in the reply; when present it replaces the
                                // stored one before the user is saved.
                                if (dataJsonObject.has("access_token")) {
                                    String AUTHORIZATION = dataJsonObject.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(AUTHORIZATION);
                                }
                                JsonElement userElement = dataJsonObject.get("user");
                                JsonObject userJsonObject = userElement.getAsJsonObject();
                                User user = gson.fromJson(userJsonObject.toString(), User.class);
                                MyApplication.getInstance().setUser(user);
                                // Subscribers to UserEvent receive the returned user with
                                // ACTION_UPDATE; only after that is the view closed.
                                EventBus.getDefault().post(new UserEvent(user, Constants.ACTION_UPDATE));
                                mView.destroy();
                            } else {
                                String errorMsg = jsonStatus.getString("errorMsg");
                                mView.showErrorMessage(errorCode, errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            // Runs after success, server errors and parse errors alike, so the
                            // dialog is hidden once a response arrives.
                            mView.hideProgressDialog();
                        }
                    }
                });
                return null;
            }
        }.execute();
    }
}
