/*
 * Keeps the Group being edited and a type value, and turns the view's events into changes on that
 * group. Each update method writes one field and calls updateViews so the screen matches the
 * group; initData or restoreInstanceState must set the group before setViews or any update runs.
 * save sends the group through NetWorkHelper, stores any new access token, posts the server's copy
 * as a GroupEvent with ACTION_UPDATE and tells the view to destroy itself.
 */
package com.dalterel.babydating.app.edit;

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

public class EditGroupPresenter implements EditGroupContract.Presenter{
    private EditGroupContract.View mView;
    private Context mContext;

    /**
     * Shared with the view: setViews passes its member list to the fragment's adapter, and every
     * edit changes this object in place.
     */
    private Group mGroup;
    private int mType;

    public EditGroupPresenter(@NonNull EditGroupContract.View view, @Nullable Context context){
        // Registers this presenter with the view so the view can pass clicks and edits back here.
        if (view != null){
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null){
            mContext = context;
        }
    }

    /**
     * Must run before setViews unless saved state supplies the group; type is handed to the view
     * unchanged.
     */
    public void initData(Group group, int type) {
        mGroup = group;
        mType = type;
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
        // These keys must match restoreInstanceState; the group is stored as a Parcelable.
        savedInstanceState.putParcelable("group", mGroup);
        savedInstanceState.putInt("type", mType);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // With no saved state the values from initData are kept.
        if (savedInstanceState != null){
            mGroup = savedInstanceState.getParcelable("group");
            mType = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.edit_title_group));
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
    public void updateCover(String coverPath) {
        // The picker's local path replaces the cover; the view loads it as a file unless it
        // contains "http".
        mGroup.cover = coverPath;
        mView.updateViews(mGroup, mType);
    }

    @Override
    public void updateName(String name) {
        // Called on every keystroke with the whole field text, so the group always holds the
        // latest value.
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
        // Hands the group's own member list to the search screen.
        mView.gotoSearchParentsPage(mGroup.members);
    }

    @Override
    public void save() {
        // onPreExecute shows the progress dialog before the request starts; the outcome is handled
        // only in the Callback methods, not in onPostExecute.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... v) {
                NetWorkHelper.getInstance().editGroup(mGroup, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure hides the dialog and reports STATUS_NETWORK_ERROR
                        // with an empty message.
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // The body is JSON with a status object holding errorCode, where 0
                            // means success, and errorMsg when there is an error.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                            int errorCode = jsonObjectStatus.getInt("errorCode");
                            if (errorCode != 0) {
                                String errorMsg = jsonObjectStatus.getString("errorMsg");
                                mView.showErrorMessage(errorCode, errorMsg);
                            }
                            else {
                                Gson gson = new Gson();
                                JsonParser jsonParser = new JsonParser();
                                // getString returns the data value as JSON text, which JsonParser
                                // reads back into a Gson tree so the "group" member can be mapped
                                // to a Group.
                                JsonObject data = jsonParser.parse(jsonObject.getString("data")).getAsJsonObject();
                                // A token is stored only when the response carries one; otherwise
                                // the current token stays.
                                if (data.has("access_token")) {
                                    String accessToken = data.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(accessToken);
                                }
                                Group group = gson.fromJson(data.get("group").getAsJsonObject(), Group.class);

                                // Subscribers receive the group parsed from the response, not
                                // mGroup.
                                EventBus.getDefault().post(new GroupEvent(group, Constants.ACTION_UPDATE));

                                // destroy moves its work to the UI thread itself, so it can be
                                // called from this callback.
                                mView.destroy();
                            }

                        } catch (JSONException e) {
                            // Missing or malformed fields are reported the same way as a network
                            // failure.
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        }
                        finally {
                            // Runs on every onResponse path, including a JSONException, which
                            // also shows an error. An IOException from reading the body
                            // still reaches this block.
                            mView.hideProgressDialog();
                        }
                    }
                });
                return null;
            }

        }.execute();
    }
}
