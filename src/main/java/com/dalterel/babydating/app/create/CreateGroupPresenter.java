/*
 * Holds the Group being created and the screen type, and copies each edit from the view into that
 * Group before asking the view to redraw. create() sends the Group through the network helper and
 * reads the reply. A non-zero errorCode shows the server's message; otherwise it stores any
 * returned access token, posts the new group on the EventBus and sends the view to the group page.
 * initData, or restoreInstanceState with a saved bundle, must run before setViews, since they are
 * the only places here that build mGroup.
 */
package com.dalterel.babydating.app.create;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupPresenter implements CreateGroupContract.Presenter {

    private CreateGroupContract.View mView;
    private Group mGroup;
    private int mType;
    private Context mContext;

    /**
     * A non-null view gets this presenter through setPresenter. A null context leaves mContext
     * unset, and setTitle depends on it.
     */
    public CreateGroupPresenter(@NonNull CreateGroupContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Every new group starts with the current user as its only member.
     */
    public void initData(int type) {
        mGroup = new Group();
        mGroup.members.add(MyApplication.getInstance().getUser_2());
        mType = type;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Only the type is saved. The Group's name, about, cover and members are rebuilt from
        // scratch on restore.
        outState.putInt("type", mType);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mGroup = new Group();
            mGroup.members.add(MyApplication.getInstance().getUser_2());
            mType = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.create_title_group));
    }

    @Override
    public void setViews() {
        mView.setViews(mGroup, mType);
    }

    @Override
    public void updateViews() {
        mView.updateViews(mGroup, mType);
    }

    @Override
    public void clickCover() {
        mView.selectCover();
    }

    @Override
    public void updateCover(String cover) {
        // Each update method below follows the same pattern: write one field on the shared Group,
        // then redraw through updateViews.
        mGroup.cover = cover;
        mView.updateViews(mGroup, mType);
    }

    @Override
    public void updateName(String name) {
        mGroup.name = name;
        mView.updateViews(mGroup, mType);
    }

    @Override
    public void updateAbout(String about) {
        mGroup.about = about;
        mView.updateViews(mGroup, mType);
    }

    @Override
    public void updateIsPrivate(int isPrivate) {
        mGroup.isPrivate = isPrivate;
        mView.updateViews(mGroup, mType);
    }

    @Override
    public void clickAddMembers() {
        mView.gotoSearchParentsPage(mGroup.members);
    }

    @Override
    public void create() {
        // onPreExecute shows the progress dialog before the background step hands the Group to the
        // network helper. The reply is handled in the Callback below, not through this task's
        // result.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                NetWorkHelper.getInstance().createGroup(mGroup, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure hides the dialog and reports a network error with an
                        // empty message.
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        try {
                            JSONObject jsonResObj = new JSONObject(response.body().string());
                            JSONObject jsonStatusObj = jsonResObj.getJSONObject("status");
                            int errorCode = jsonStatusObj.getInt("errorCode");
                            // An errorCode of 0 means success. Any other value is shown to the
                            // user along with the server's errorMsg.
                            if (errorCode != 0) {
                                String errorMsg = jsonStatusObj.getString("errorMsg");
                                mView.showErrorMessage(errorCode, errorMsg);
                            } else {
                                Gson gson = new Gson();

                                // The data field is read as a string and parsed again with Gson,
                                // so the group can be mapped straight onto the Group model.
                                JsonObject jsonDataObj = new JsonParser().parse(jsonResObj.getString("data")).getAsJsonObject();

                                // The token is stored only when the reply includes one. Otherwise
                                // the current token is kept.
                                if (jsonDataObj.has("access_token")) {
                                    String accessToken = jsonDataObj.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(accessToken);
                                }

                                Group group = gson.fromJson(jsonDataObj.get("group").getAsJsonObject(), Group.class);
                                // Listeners elsewhere learn of the new group as an add action
                                // before this screen navigates away.
                                EventBus.getDefault().post(new GroupEvent(group, Constants.ACTION_ADD));

                                mView.gotoGroupPage(group);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is reported as a network error instead of
                            // crashing.
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            // Hides the dialog on both the success and error paths, including a
                            // JSON parse failure.
                            mView.hideProgressDialog();
                        }
                    }
                });
                return null;
            }
        }.execute();
    }
}
